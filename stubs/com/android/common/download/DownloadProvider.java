/*
 * Stands in for the shared download provider library (outside code that no registry serves): the
 * content provider behind Downloads.Impl.CONTENT_URI, one SQLite table of download rows. Every
 * insert, update and delete notifies the URI of each row it touched.
 */
package com.android.common.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadProvider extends ContentProvider {

	private static final String TABLE = "downloads";
	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;
	private static final int SEQUENCE = 3;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(Downloads.Impl.AUTHORITY, "downloads", DOWNLOADS);
		sMatcher.addURI(Downloads.Impl.AUTHORITY, "downloads/#", DOWNLOAD_ID);
		sMatcher.addURI(Downloads.Impl.AUTHORITY, "sequence", SEQUENCE);
	}

	private SQLiteOpenHelper mHelper;

	static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ Downloads.Impl._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Downloads.Impl.COLUMN_URI + " TEXT, "
					+ Downloads.Impl.COLUMN_TITLE + " TEXT, "
					+ Downloads.Impl.COLUMN_DESCRIPTION + " TEXT, "
					+ Downloads.Impl.COLUMN_MIME_TYPE + " TEXT, "
					+ Downloads.Impl._DATA + " TEXT, "
					+ Downloads.Impl.COLUMN_STATUS + " INTEGER DEFAULT " + Downloads.Impl.STATUS_PENDING + ", "
					+ Downloads.Impl.COLUMN_CONTROL + " INTEGER DEFAULT " + Downloads.Impl.CONTROL_RUN + ", "
					+ Downloads.Impl.COLUMN_TOTAL_BYTES + " INTEGER DEFAULT -1, "
					+ Downloads.Impl.COLUMN_CURRENT_BYTES + " INTEGER DEFAULT 0, "
					+ Downloads.Impl.COLUMN_LAST_MODIFICATION + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper(getContext());
		return true;
	}

	/** The selection limited to the row named by the uri, if it names one. */
	private static String where(Uri uri, String selection) {
		int match = sMatcher.match(uri);
		if (match == DOWNLOAD_ID) {
			String byId = Downloads.Impl._ID + "=" + ContentUris.parseId(uri);
			return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
		} else if (match == DOWNLOADS) {
			return selection;
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		if (sMatcher.match(uri) == SEQUENCE) {
			return db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name=?", new String[] { TABLE });
		}
		Cursor cursor = db.query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		ContentValues row = new ContentValues(values);
		if (!row.containsKey(Downloads.Impl.COLUMN_LAST_MODIFICATION)) {
			row.put(Downloads.Impl.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
		}
		long id = mHelper.getWritableDatabase().insert(TABLE, null, row);
		if (id < 0) {
			return null;
		}
		Uri rowUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(rowUri, null);
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return change(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return change(uri, null, selection, selectionArgs);
	}

	/** Updates the rows with values, or deletes them when values is null; their observers hear of it. */
	private int change(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String where = where(uri, selection);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		List<Long> ids;
		int count;
		db.beginTransaction();
		try {
			ids = ids(db, where, selectionArgs);
			count = ids.isEmpty() ? 0 : values == null ? db.delete(TABLE, where, selectionArgs)
					: db.update(TABLE, values, where, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyRows(ids);
		return count;
	}

	private static List<Long> ids(SQLiteDatabase db, String where, String[] args) {
		List<Long> ids = new ArrayList<Long>();
		Cursor c = db.query(TABLE, new String[] { Downloads.Impl._ID }, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	private void notifyRows(List<Long> ids) {
		for (long id : ids) {
			getContext().getContentResolver().notifyChange(
					ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id), null);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (sMatcher.match(uri)) {
		case DOWNLOADS:
			return "vnd.android.cursor.dir/download";
		case DOWNLOAD_ID:
			return "vnd.android.cursor.item/download";
		default:
			return null;
		}
	}
}
