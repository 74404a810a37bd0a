/*
 * Stands in for the shared download provider library (com.android.common.download, outside code that
 * no registry serves): the contract of the small provider in DownloadProvider, with the column names
 * and raw status codes of Android's own download provider.
 */
package com.android.common.download;

import android.net.Uri;

public final class Downloads {

	public static final class Impl {
		public static final String AUTHORITY = "org.cocos2dx.electronicPoker.downloads";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");
		/** One row, column "seq": the last id handed out (ids are never reused). */
		public static final Uri SEQUENCE_URI = Uri.parse("content://" + AUTHORITY + "/sequence");

		public static final String _ID = "_id";
		public static final String COLUMN_URI = "uri";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_MIME_TYPE = "mimetype";
		/** Absolute path of the destination file. */
		public static final String _DATA = "_data";
		public static final String COLUMN_STATUS = "status";
		public static final String COLUMN_CONTROL = "control";
		public static final String COLUMN_TOTAL_BYTES = "total_bytes";
		public static final String COLUMN_CURRENT_BYTES = "current_bytes";
		public static final String COLUMN_LAST_MODIFICATION = "lastmod";

		public static final int CONTROL_RUN = 0;
		public static final int CONTROL_PAUSED = 1;

		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		public static final int STATUS_PAUSED_BY_APP = 193;
		public static final int STATUS_WAITING_TO_RETRY = 194;
		public static final int STATUS_WAITING_FOR_NETWORK = 195;
		public static final int STATUS_QUEUED_FOR_WIFI = 196;
		public static final int STATUS_SUCCESS = 200;
		public static final int STATUS_BAD_REQUEST = 400;
		public static final int STATUS_FILE_ERROR = 492;
		public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
		public static final int STATUS_HTTP_DATA_ERROR = 495;

		private Impl() {
		}
	}

	private Downloads() {
	}
}
