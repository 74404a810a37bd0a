/*
 * Stands in for the file loading add-on to Volley (outside code that no registry serves): fetches a
 * url on a Volley queue and saves it as folder/<last path segment of the url>. The queue needs no
 * Context (no disk cache, the platform HttpURLConnection stack); answers come on the main thread.
 */
package com.android.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileLoader {

	private static FileLoader sInstance;

	private final RequestQueue mQueue;

	public static class FileContainer {
		private final File mFile;

		FileContainer(File file) {
			mFile = file;
		}

		public File getFile() {
			return mFile;
		}
	}

	private FileLoader() {
		mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		mQueue.start();
	}

	public static synchronized FileLoader getInstance() {
		if (sInstance == null) {
			sInstance = new FileLoader();
		}
		return sInstance;
	}

	/**
	 * Loads url into folder. Unless reload is set, a file already there answers at once
	 * (isImmediate true).
	 */
	public void loadFile(String url, String folder, boolean reload, FileListener listener) {
		File target = new File(folder, url.substring(url.lastIndexOf('/') + 1));
		if (!reload && target.isFile()) {
			listener.onResponse(new FileContainer(target), true);
			return;
		}
		mQueue.add(new FileRequest(url, target, listener));
	}

	public void stopTasks() {
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	static class FileRequest extends Request<File> {
		private final File mTarget;
		private final FileListener mListener;

		FileRequest(String url, File target, FileListener listener) {
			super(Method.GET, url, listener);
			mTarget = target;
			mListener = listener;
			setShouldCache(false);
			setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
		}

		@Override
		protected Response<File> parseNetworkResponse(NetworkResponse response) {
			try {
				File parent = mTarget.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(mTarget);
				try {
					out.write(response.data);
				} finally {
					out.close();
				}
				return Response.success(mTarget, null);
			} catch (IOException e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(File file) {
			mListener.onResponse(new FileContainer(file), false);
		}
	}
}
