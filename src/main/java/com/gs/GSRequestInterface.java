/*
 * Callbacks for one server request: onRequestStart returns its URL, and the others receive the
 * outcome.
 */
package com.gs;

public interface GSRequestInterface {
	public String onRequestStart();

	public void onRequestFinish(Object data);

	public void onRequestFailed(String message);

	public boolean getActivityRunnable();
}
