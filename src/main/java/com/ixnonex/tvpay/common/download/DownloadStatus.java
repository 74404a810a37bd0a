package com.ixnonex.tvpay.common.download;

import com.android.common.download.DownloadManager;

/**
 * State of a download; the status code is the download manager's public value.
 */
public enum DownloadStatus {
	STATUS_PENDING(DownloadManager.STATUS_PENDING), STATUS_RUNNING(DownloadManager.STATUS_RUNNING),
	STATUS_PAUSED(DownloadManager.STATUS_PAUSED), STATUS_SUCCESSFUL(DownloadManager.STATUS_SUCCESSFUL),
	STATUS_FAILED(DownloadManager.STATUS_FAILED);

	private final int mStatusCode;

	private DownloadStatus(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
