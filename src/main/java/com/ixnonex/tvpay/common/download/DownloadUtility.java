/*
 * Wraps the download provider's content URI: download hands a file to DownloadManager for
 * queueing, and every lookup runs through the private query. That method reads the fixed COLUMNS
 * projection by position, turns each row into a DownloadOutputItem through extractData and
 * toStatus, and closes the cursor. The public lookups differ only in the selection and sort order
 * they pass, except the comprator variant, which filters all rows in memory.
 */
package com.ixnonex.tvpay.common.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.common.download.DownloadManager;
import com.android.common.download.Downloads;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and adds rows of the download provider as DownloadOutputItem objects.
 */
public class DownloadUtility {

	/**
	 * Order matters: query reads the cursor by index 0 to 9, so moving or inserting a column here
	 * shifts every value read there.
	 */
	private static final String[] COLUMNS = { Downloads.Impl._ID, Downloads.Impl.COLUMN_URI,
			Downloads.Impl.COLUMN_TITLE, Downloads.Impl._DATA, Downloads.Impl.COLUMN_DESCRIPTION,
			Downloads.Impl.COLUMN_MIME_TYPE, Downloads.Impl.COLUMN_LAST_MODIFICATION,
			Downloads.Impl.COLUMN_TOTAL_BYTES, Downloads.Impl.COLUMN_CURRENT_BYTES,
			Downloads.Impl.COLUMN_STATUS };

	/** folder/saveName, or folder/<file name of the url> without a save name. */
	public static File composeDestination(String url, String folder, String saveName) {
		String name = saveName;
		if (TextUtils.isEmpty(name)) {
			name = Uri.parse(url).getLastPathSegment();
		}
		if (TextUtils.isEmpty(name)) {
			name = String.valueOf(Math.abs(url.hashCode()));
		}
		return new File(folder, name);
	}

	/** Queues the download of url into target; returns its id. */
	public static long download(Context context, String url, File target, String title, String desc) {
		String name = target.getName().toLowerCase(Locale.US);
		// Takes the text after the last dot; with no dot lastIndexOf is -1, so the whole name
		// becomes the extension.
		String ext = name.substring(name.lastIndexOf('.') + 1);
		// The name was lower-cased, so Game.APK also gets the package-archive type; an extension
		// MimeTypeMap does not know gives a null type.
		String mimeType = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return DownloadManager.getInstance(context).enqueue(url, target, title, desc, mimeType);
	}

	/** Builds a record from provider values; status is the provider's raw status. */
	public static DownloadOutputItem extractData(long downloadId, String url, String title, String dest,
			String desc, String mediaType, long date, long totalSize, long currentSize, int status) {
		return new DownloadOutputItem(downloadId, url, title, dest, desc, totalSize, currentSize,
				toStatus(status));
	}

	/**
	 * The four waiting states all count as paused, and any code not listed here, including every
	 * error code, reports as failed.
	 */
	private static DownloadStatus toStatus(int status) {
		switch (status) {
		case Downloads.Impl.STATUS_PENDING:
			return DownloadStatus.STATUS_PENDING;
		case Downloads.Impl.STATUS_RUNNING:
			return DownloadStatus.STATUS_RUNNING;
		case Downloads.Impl.STATUS_PAUSED_BY_APP:
		case Downloads.Impl.STATUS_WAITING_TO_RETRY:
		case Downloads.Impl.STATUS_WAITING_FOR_NETWORK:
		case Downloads.Impl.STATUS_QUEUED_FOR_WIFI:
			return DownloadStatus.STATUS_PAUSED;
		case Downloads.Impl.STATUS_SUCCESS:
			return DownloadStatus.STATUS_SUCCESSFUL;
		default:
			return DownloadStatus.STATUS_FAILED;
		}
	}

	private static List<DownloadOutputItem> query(Context context, String selection,
			String[] args, String sortOrder) {
		List<DownloadOutputItem> items = new ArrayList<DownloadOutputItem>();
		Cursor c = context.getContentResolver().query(Downloads.Impl.CONTENT_URI, COLUMNS,
				selection, args, sortOrder);
		if (c == null) {
			return items;
		}
		try {
			while (c.moveToNext()) {
				String path = c.getString(3);
				String dest = path == null ? "" : Uri.fromFile(new File(path)).toString();
				items.add(extractData(c.getLong(0), c.getString(1), c.getString(2), dest,
						c.getString(4), c.getString(5), c.getLong(6), c.getLong(7), c.getLong(8),
						c.getInt(9)));
			}
		} finally {
			c.close();
		}
		return items;
	}

	public static List<DownloadOutputItem> queryAllDownloads(Context context) {
		return query(context, null, null, Downloads.Impl._ID);
	}

	/** The record with this id, or null. */
	public static DownloadOutputItem queryDownload(Context context, long downloadId) {
		List<DownloadOutputItem> items = query(context, Downloads.Impl._ID + "=?",
				new String[] { String.valueOf(downloadId) }, null);
		return items.isEmpty() ? null : items.get(0);
	}

	public static List<DownloadOutputItem> queryDownload(Context context, String url) {
		return query(context, Downloads.Impl.COLUMN_URI + "=?", new String[] { url }, Downloads.Impl._ID);
	}

	/** The records the comprator matches to key, or null when none does. */
	public static List<DownloadOutputItem> queryDownload(Context context, String key,
			DownloadComprator comprator) {
		List<DownloadOutputItem> matches = new ArrayList<DownloadOutputItem>();
		for (DownloadOutputItem item : queryAllDownloads(context)) {
			if (comprator.compare(key, item)) {
				matches.add(item);
			}
		}
		// Null rather than an empty list when nothing matches, so callers must check for null.
		return matches.isEmpty() ? null : matches;
	}

	/** The newest record, or null. */
	public static DownloadOutputItem queryLastestDownload(Context context) {
		// Newest means the highest id, found by sorting ids descending and taking the first row.
		List<DownloadOutputItem> items = query(context, null, null, Downloads.Impl._ID + " DESC");
		return items.isEmpty() ? null : items.get(0);
	}

	/** The last id the provider handed out (0 before the first), or null when it cannot tell. */
	public static Long queryLastSequenceDownloadId(Context context) {
		Cursor c = context.getContentResolver().query(Downloads.Impl.SEQUENCE_URI, null, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			// A cursor with no row gives 0, read as no id handed out yet.
			return c.moveToFirst() ? c.getLong(0) : 0L;
		} finally {
			c.close();
		}
	}
}
