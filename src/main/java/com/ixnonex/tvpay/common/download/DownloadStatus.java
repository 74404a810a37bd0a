package com.ixnonex.tvpay.common.download;

/**
 * State of a download; the status code is the download manager's public value.
 */
public enum DownloadStatus {
	STATUS_PENDING(1), STATUS_RUNNING(2), STATUS_PAUSED(4), STATUS_SUCCESSFUL(8), STATUS_FAILED(16);

	private final int mStatusCode;

	private DownloadStatus(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
