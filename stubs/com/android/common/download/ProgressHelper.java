/*
 * Stands in for the shared download provider library (outside code that no registry serves): the
 * progress channel from DownloadService to its listeners. Callbacks run on the download's worker
 * thread; status is the provider's raw status code.
 */
package com.android.common.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressHelper {

	public interface DownloadProgressCallback {
		void onDownloading(long downloadId, String downloadUrl, String title, String dest,
				String desc, String mediaType, long date, long currentSize, long totalSize, int status);
	}

	private static final List<DownloadProgressCallback> sCallbacks = new CopyOnWriteArrayList<DownloadProgressCallback>();

	public static void addDownloadListener(DownloadProgressCallback callback) {
		if (callback != null && !sCallbacks.contains(callback)) {
			sCallbacks.add(callback);
		}
	}

	public static void removeAllDownloadListener() {
		sCallbacks.clear();
	}

	static void notifyDownloading(long downloadId, String downloadUrl, String title, String dest,
			String desc, String mediaType, long date, long currentSize, long totalSize, int status) {
		for (DownloadProgressCallback callback : sCallbacks) {
			callback.onDownloading(downloadId, downloadUrl, title, dest, desc, mediaType, date,
					currentSize, totalSize, status);
		}
	}
}
