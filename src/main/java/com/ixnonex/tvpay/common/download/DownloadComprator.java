package com.ixnonex.tvpay.common.download;

/**
 * Tells whether a download record belongs to a key (an app id, for example).
 */
public interface DownloadComprator {
	boolean compare(String key, DownloadOutputItem item);
}
