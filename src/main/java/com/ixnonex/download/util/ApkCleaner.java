/*
 * clean gathers all candidate folders first, then lists each one; a folder that does not exist or
 * cannot be read gives null from listFiles and is skipped. Only files directly inside a folder are
 * checked, not its subfolders.
 */
package com.ixnonex.download.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ixnonex.tvpay.common.download.DownloadConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Deletes the downloaded .apk files from the download folder of every writable storage, of the
 * external and internal storage and the configured download folder.
 */
public class ApkCleaner {

	private static final String TAG = "ApkCleaner";

	private final Context mContext;

	public ApkCleaner(Context context) {
		mContext = context;
	}

	public void clean() {
		// DESTINATION_SUB_PATH is a mutable static read at each call, so its current value is
		// used.
		String sub = DownloadConfiguration.DESTINATION_SUB_PATH;
		List<File> folders = new ArrayList<File>();
		for (DeviceHelper.MountPoint mountPoint : DeviceHelper.getWritableMountPoints(mContext)) {
			folders.add(new File(mountPoint.path, sub));
		}
		folders.add(new File(DeviceHelper.getInternalFolder(mContext), sub));
		folders.add(new File(Environment.getExternalStorageDirectory(), sub));
		// This folder already includes the sub path, so it is added as is; if it repeats a folder
		// above, the second visit finds no .apk left.
		folders.add(new File(DownloadConfiguration.getInstance(mContext).getDefaultDestinationFolder()));
		for (File folder : folders) {
			File[] files = folder.listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				// Locale.US keeps lowercasing independent of the device language, so "GAME.APK"
				// matches too.
				if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
					Log.d(TAG, "delete " + file);
					file.delete();
				}
			}
		}
	}
}
