/*
 * Pairs an app's own data with the state of its download record. The package-private app fields
 * are written directly by SampleDBDataParser in this package: composeDBExtraData packs them into
 * the record's description, and parseDBExtraData reads them back into an item built from a
 * DownloadOutputItem, which fills only the record fields. The mutable status and reason let a
 * listener mark a failed start.
 */
package com.ixnonex.tvpay.common.download.ext;

import com.ixnonex.tvpay.common.download.DownloadOutputItem;
import com.ixnonex.tvpay.common.download.DownloadStatus;

/**
 * An app download: the app's data (id, version, size, md5, package, save name, description),
 * which a DBDataParser packs into the record's description, and the record's state.
 */
public class DownloadAppItem {
	// app data, packed into the record
	String gameId;
	/**
	 * The app's own description, separate from the record's description column that carries the
	 * packed data.
	 */
	String desc;
	String version;
	int versionInt;
	long size;
	String md5;
	String packageName;
	String saveName;

	// record state
	private String url;
	private String title;
	/**
	 * Only the record constructor sets it; an item made from app data keeps -1, as there is no
	 * setter.
	 */
	private long downloadId = -1;
	private String dest;
	/**
	 * Starts as pending for a new item; SampleDownloadItemListener sets it to failed when the
	 * download cannot start.
	 */
	private DownloadStatus status = DownloadStatus.STATUS_PENDING;
	private long totalBytes;
	private long currentBytes;
	private String reason;

	public DownloadAppItem(String url, String gameId, String desc, String title, String version,
			int versionInt, long size, String md5) {
		this.url = url;
		this.gameId = gameId;
		this.desc = desc;
		this.title = title;
		this.version = version;
		this.versionInt = versionInt;
		this.size = size;
		this.md5 = md5;
	}

	/** The record's state; the app data comes from parsing the record's description. */
	public DownloadAppItem(DownloadOutputItem item) {
		// Leaves gameId, version, size and the other app fields unset; IdDownloadComprator parses
		// the description into them right after.
		this.url = item.getUrl();
		this.title = item.getTitle();
		this.downloadId = item.getDownloadId();
		this.dest = item.getDest();
		this.status = item.getStatus();
		this.totalBytes = item.getTotalBytes();
		this.currentBytes = item.getCurrentBytes();
	}

	public String getUrl() {
		return url;
	}

	public String getGameId() {
		return gameId;
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public int getVersionInt() {
		return versionInt;
	}

	public long getSize() {
		return size;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	public long getDownloadId() {
		return downloadId;
	}

	public String getDest() {
		return dest;
	}

	public DownloadStatus getStatus() {
		return status;
	}

	public void setStatus(DownloadStatus status) {
		this.status = status;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return "DownloadAppItem [gameId=" + gameId + ", id=" + downloadId + ", url=" + url
				+ ", dest=" + dest + ", status=" + status + ", " + currentBytes + "/" + totalBytes + "]";
	}
}
