/*
 * Stands in for the shared download provider library (outside code that no registry serves): the
 * service that runs the downloads of DownloadProvider. It watches the provider; each pending row
 * with control "run" gets a worker thread that fetches the url with HttpURLConnection into the
 * row's file (going on from the file's size with a Range header when resumed), writes the bytes
 * and status back to the row and reports each step through ProgressHelper. A row paused (control
 * 1) or removed stops its worker.
 */
package com.android.common.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	private static final long PROGRESS_INTERVAL = 300;

	private static final String[] COLUMNS = { Downloads.Impl._ID, Downloads.Impl.COLUMN_URI,
			Downloads.Impl.COLUMN_TITLE, Downloads.Impl._DATA, Downloads.Impl.COLUMN_DESCRIPTION,
			Downloads.Impl.COLUMN_MIME_TYPE, Downloads.Impl.COLUMN_LAST_MODIFICATION,
			Downloads.Impl.COLUMN_CURRENT_BYTES, Downloads.Impl.COLUMN_STATUS,
			Downloads.Impl.COLUMN_CONTROL };

	private HandlerThread mThread;
	private Handler mHandler;
	private ContentObserver mObserver;
	private final Map<Long, Task> mTasks = new ConcurrentHashMap<Long, Task>();

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			scan();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mThread = new HandlerThread(TAG);
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		mObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				scheduleScan();
			}
		};
		getContentResolver().registerContentObserver(Downloads.Impl.CONTENT_URI, true, mObserver);
		// rows left running by an earlier process start again
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_PENDING);
		getContentResolver().update(Downloads.Impl.CONTENT_URI, values,
				Downloads.Impl.COLUMN_STATUS + "=" + Downloads.Impl.STATUS_RUNNING, null);
		scheduleScan();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		scheduleScan();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		for (Task task : mTasks.values()) {
			task.cancel();
		}
		mThread.quit();
		super.onDestroy();
	}

	private void scheduleScan() {
		mHandler.removeCallbacks(mScan);
		mHandler.post(mScan);
	}

	/** Starts a worker for each pending row to run; stops the workers of paused or removed rows. */
	private void scan() {
		Set<Long> toRun = new HashSet<Long>();
		Cursor c = getContentResolver().query(Downloads.Impl.CONTENT_URI, COLUMNS, null, null,
				Downloads.Impl._ID);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				long id = c.getLong(0);
				int status = c.getInt(8);
				int control = c.getInt(9);
				if (control != Downloads.Impl.CONTROL_RUN) {
					continue;
				}
				toRun.add(id);
				if (status == Downloads.Impl.STATUS_PENDING && !mTasks.containsKey(id)) {
					Task task = new Task(id, c.getString(1), c.getString(2), c.getString(3),
							c.getString(4), c.getString(5), c.getLong(6), c.getLong(7));
					mTasks.put(id, task);
					task.start();
				}
			}
		} finally {
			c.close();
		}
		for (Task task : mTasks.values()) {
			if (!toRun.contains(task.mId)) {
				task.cancel();
			}
		}
	}

	private class Task extends Thread {
		final long mId;
		final Uri mUri;
		final String mUrl, mTitle, mDesc, mMimeType;
		final File mFile;
		final long mDate, mStartBytes;
		volatile boolean mCancelled;
		volatile HttpURLConnection mConnection;

		Task(long id, String url, String title, String path, String desc, String mimeType,
				long date, long currentBytes) {
			super("Download-" + id);
			mId = id;
			mUri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
			mUrl = url;
			mTitle = title;
			mFile = new File(path);
			mDesc = desc;
			mMimeType = mimeType;
			mDate = date;
			mStartBytes = currentBytes;
		}

		void cancel() {
			mCancelled = true;
			HttpURLConnection connection = mConnection;
			if (connection != null) {
				connection.disconnect();
			}
		}

		@Override
		public void run() {
			try {
				download();
			} catch (Exception e) {
				Log.e(TAG, "download " + mId + " failed", e);
			} finally {
				mTasks.remove(mId);
				if (mCancelled && !rowExists()) {
					mFile.delete();
				}
				scheduleScan();
			}
		}

		private void download() {
			// go on from the bytes already written only when the row has them
			long current = (mStartBytes > 0 && mFile.exists()) ? mFile.length() : 0;
			if (!report(Downloads.Impl.STATUS_RUNNING, current, -1)) {
				return;
			}
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				mConnection = connection;
				if (mCancelled) {
					return;
				}
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				if (current > 0) {
					connection.setRequestProperty("Range", "bytes=" + current + "-");
				}
				int code = connection.getResponseCode();
				long length = connection.getContentLengthLong();
				boolean append;
				long total;
				if (code == HttpURLConnection.HTTP_PARTIAL && current > 0) {
					append = true;
					total = length < 0 ? -1 : current + length;
				} else if (code == HttpURLConnection.HTTP_OK) {
					append = false;
					current = 0;
					total = length;
				} else if (code == 416 && current > 0) {
					// the file already holds every byte
					finish();
					return;
				} else {
					fail(code >= 400 ? code : Downloads.Impl.STATUS_UNHANDLED_HTTP_CODE);
					return;
				}
				File parent = mFile.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				InputStream in = connection.getInputStream();
				OutputStream out;
				try {
					out = new FileOutputStream(mFile, append);
				} catch (IOException e) {
					in.close();
					fail(Downloads.Impl.STATUS_FILE_ERROR);
					return;
				}
				try {
					byte[] buffer = new byte[8192];
					long last = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						current += n;
						long now = System.currentTimeMillis();
						if (now - last >= PROGRESS_INTERVAL) {
							last = now;
							if (mCancelled || !report(Downloads.Impl.STATUS_RUNNING, current, total)) {
								return;
							}
						}
					}
				} finally {
					in.close();
					out.close();
				}
				if (total >= 0 && current < total) {
					fail(Downloads.Impl.STATUS_HTTP_DATA_ERROR);
				} else {
					finish();
				}
			} catch (MalformedURLException e) {
				fail(Downloads.Impl.STATUS_BAD_REQUEST);
			} catch (ClassCastException e) {
				// not an http(s) url
				fail(Downloads.Impl.STATUS_BAD_REQUEST);
			} catch (IOException e) {
				Log.e(TAG, "download " + mId + " " + mUrl, e);
				fail(Downloads.Impl.STATUS_HTTP_DATA_ERROR);
			} finally {
				mConnection = null;
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		/** Writes progress while the row is still there to run; false means stop. */
		private boolean report(int status, long current, long total) {
			if (mCancelled) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(Downloads.Impl.COLUMN_STATUS, status);
			values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, current);
			values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, total);
			int rows = getContentResolver().update(mUri, values,
					Downloads.Impl.COLUMN_CONTROL + "=" + Downloads.Impl.CONTROL_RUN, null);
			if (rows == 0) {
				mCancelled = true;
				return false;
			}
			notifyProgress(current, total, status);
			return true;
		}

		private void finish() {
			if (mCancelled) {
				return;
			}
			long size = mFile.length();
			ContentValues values = new ContentValues();
			values.put(Downloads.Impl.COLUMN_STATUS, Downloads.Impl.STATUS_SUCCESS);
			values.put(Downloads.Impl.COLUMN_CURRENT_BYTES, size);
			values.put(Downloads.Impl.COLUMN_TOTAL_BYTES, size);
			if (getContentResolver().update(mUri, values, null, null) > 0) {
				notifyProgress(size, size, Downloads.Impl.STATUS_SUCCESS);
			}
		}

		private void fail(int status) {
			if (mCancelled) {
				return;
			}
			ContentValues values = new ContentValues();
			values.put(Downloads.Impl.COLUMN_STATUS, status);
			int rows = getContentResolver().update(mUri, values,
					Downloads.Impl.COLUMN_CONTROL + "=" + Downloads.Impl.CONTROL_RUN, null);
			if (rows > 0) {
				long current = mFile.exists() ? mFile.length() : 0;
				notifyProgress(current, -1, status);
			}
		}

		private void notifyProgress(long current, long total, int status) {
			ProgressHelper.notifyDownloading(mId, mUrl, mTitle, Uri.fromFile(mFile).toString(),
					mDesc, mMimeType, mDate, current, total, status);
		}

		private boolean rowExists() {
			Cursor c = getContentResolver().query(mUri, new String[] { Downloads.Impl._ID }, null, null, null);
			if (c == null) {
				return false;
			}
			try {
				return c.getCount() > 0;
			} finally {
				c.close();
			}
		}
	}
}
