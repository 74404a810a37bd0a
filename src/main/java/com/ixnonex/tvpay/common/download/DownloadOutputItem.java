/*
 * Holds one immutable snapshot of a provider row, built by DownloadUtility.query through
 * extractData. Every field is final and set once in the constructor, so seeing a changed download
 * takes a fresh query rather than an update.
 */
package com.ixnonex.tvpay.common.download;

/**
 * One download record as the provider holds it. dest is the file's uri string.
 */
public class DownloadOutputItem {
	private final long mDownloadId;
	private final String mUrl;
	private final String mTitle;
	/**
	 * Empty, not null, when the provider row has no file path, since query puts an empty string
	 * there in that case.
	 */
	private final String mDest;
	private final String mDesc;
	private final long mTotalBytes;
	private final long mCurrentBytes;
	/**
	 * Already folded from the provider's many raw codes into the five enum states by toStatus.
	 */
	private final DownloadStatus mStatus;

	public DownloadOutputItem(long downloadId, String url, String title, String dest, String desc,
			long totalBytes, long currentBytes, DownloadStatus status) {
		mDownloadId = downloadId;
		mUrl = url;
		mTitle = title;
		mDest = dest;
		mDesc = desc;
		mTotalBytes = totalBytes;
		mCurrentBytes = currentBytes;
		mStatus = status;
	}

	public long getDownloadId() {
		return mDownloadId;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDest() {
		return mDest;
	}

	public String getDesc() {
		return mDesc;
	}

	public long getTotalBytes() {
		return mTotalBytes;
	}

	public long getCurrentBytes() {
		return mCurrentBytes;
	}

	public DownloadStatus getStatus() {
		return mStatus;
	}

	@Override
	public String toString() {
		return "DownloadOutputItem [id=" + mDownloadId + ", url=" + mUrl + ", dest=" + mDest
				+ ", status=" + mStatus + ", " + mCurrentBytes + "/" + mTotalBytes
				+ ", desc=" + mDesc + "]";
	}
}
