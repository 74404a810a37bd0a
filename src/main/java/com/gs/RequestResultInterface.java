/*
 * Callbacks for a result check: success, failure, and whether the caller still accepts them.
 */
package com.gs;

public interface RequestResultInterface {
	public void onResult();

	public void onFailed();

	public boolean getActivityRunnable();
}
