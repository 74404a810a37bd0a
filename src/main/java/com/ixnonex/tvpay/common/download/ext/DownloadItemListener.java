package com.ixnonex.tvpay.common.download.ext;

import com.ixnonex.tvpay.common.download.DownloadConfiguration;

/**
 * Hears of one download, on the main thread.
 */
public interface DownloadItemListener {
	/** The download's new state; null when its record is gone. */
	void onDownloadProcessing(DownloadAppItem item);

	/** The download could not be started. */
	void onFailToStart(DownloadAppItem item, DownloadConfiguration.LocalFailReason reason);
}
