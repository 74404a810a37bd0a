/*
 * Stands in for the shared download provider library (outside code that no registry serves): the
 * client side of DownloadProvider. Queries answer _id and status with the public status values
 * (1 pending, 2 running, 4 paused, 8 successful, 16 failed); enqueue adds a pending row and wakes
 * DownloadService; remove drops rows and their files.
 */
package com.android.common.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps downloads as rows of the Downloads content provider through one instance bound to the
 * application context: enqueue inserts a pending row and starts DownloadService, query returns
 * only each row's _id and its provider status folded into one of the five public values (anything
 * unlisted counts as failed), and remove deletes the matching rows and then the files their _DATA
 * paths name.
 */
public class DownloadManager {

	public static final int STATUS_PENDING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_SUCCESSFUL = 8;
	public static final int STATUS_FAILED = 16;

	private static DownloadManager sInstance;

	private final Context mContext;

	public static class Query {
		private long[] mIds;

		public Query setFilterById(long... ids) {
			mIds = ids;
			return this;
		}
	}

	private DownloadManager(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager(context);
		}
		return sInstance;
	}

	static int translateStatus(int status) {
		switch (status) {
		case Downloads.Impl.STATUS_PENDING:
			return STATUS_PENDING;
		case Downloads.Impl.STATUS_RUNNING:
			return STATUS_RUNNING;
		case Downloads.Impl.STATUS_PAUSED_BY_APP:
		case Downloads.Impl.STATUS_WAITING_TO_RETRY:
		case Downloads.Impl.STATUS_WAITING_FOR_NETWORK:
		case Downloads.Impl.STATUS_QUEUED_FOR_WIFI:
			return STATUS_PAUSED;
		case Downloads.Impl.STATUS_SUCCESS:
			return STATUS_SUCCESSFUL;
		default:
			return STATUS_FAILED;
		}
	}

	private static String whereForIds(long[] ids) {
		if (ids == null || ids.length == 0) {
			return null;
		}
		StringBuilder where = new StringBuilder(Downloads.Impl._ID + " IN (");
		for (int i = 0; i < ids.length; i++) {
			where.append(i > 0 ? "," : "").append(ids[i]);
		}
		return where.append(")").toString();
	}

	public Cursor query(Query query) {
		String[] columns = { Downloads.Impl._ID, Downloads.Impl.COLUMN_STATUS };
		MatrixCursor result = new MatrixCursor(columns);
		Cursor c = mContext.getContentResolver().query(Downloads.Impl.CONTENT_URI, columns,
				whereForIds(query.mIds), null, Downloads.Impl._ID);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					result.addRow(new Object[] { c.getLong(0), translateStatus(c.getInt(1)) });
				}
			} finally {
				c.close();
			}
		}
		return result;
	}

	/** Adds a pending download of url into dest; returns its id, or -1. */
	public long enqueue(String url, File dest, String title, String description, String mimeType) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_URI, url);
		values.put(Downloads.Impl._DATA, dest.getAbsolutePath());
		values.put(Downloads.Impl.COLUMN_TITLE, title);
		values.put(Downloads.Impl.COLUMN_DESCRIPTION, description);
		values.put(Downloads.Impl.COLUMN_MIME_TYPE, mimeType);
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		values.put(Downloads.Impl.COLUMN_CONTROL, Downloads.Impl.CONTROL_RUN);
		Uri uri = mContext.getContentResolver().insert(Downloads.Impl.CONTENT_URI, values);
		if (uri == null) {
			return -1;
		}
		try {
			mContext.startService(new Intent(mContext, DownloadService.class));
		} catch (RuntimeException e) {
			Log.e("DownloadManager", "cannot start DownloadService", e);
		}
		return ContentUris.parseId(uri);
	}

	/** Drops the rows and deletes their files; returns the number of rows removed. */
	public int remove(long... ids) {
		String where = whereForIds(ids);
		if (where == null) {
			return 0;
		}
		List<String> paths = new ArrayList<String>();
		Cursor c = mContext.getContentResolver().query(Downloads.Impl.CONTENT_URI,
				new String[] { Downloads.Impl._DATA }, where, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					paths.add(c.getString(0));
				}
			} finally {
				c.close();
			}
		}
		int count = mContext.getContentResolver().delete(Downloads.Impl.CONTENT_URI, where, null);
		for (String path : paths) {
			if (path != null) {
				new File(path).delete();
			}
		}
		return count;
	}
}
