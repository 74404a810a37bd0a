/*
 * Stands in for the shared install helper library (com.android.common.install, outside code that
 * no registry serves): silent install through "pm install -r" and the system installer screen.
 */
package com.android.common.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class PackageUtils {

	private static final String TAG = "PackageUtils";

	/** PackageManager's install codes that "pm install" names in its "Failure [...]" line. */
	public static final int INSTALL_SUCCEEDED = 1;
	public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
	public static final int INSTALL_FAILED_INVALID_APK = -2;
	public static final int INSTALL_FAILED_INVALID_URI = -3;
	public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4;
	public static final int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;
	public static final int INSTALL_FAILED_UPDATE_INCOMPATIBLE = -7;
	public static final int INSTALL_FAILED_OLDER_SDK = -12;
	public static final int INSTALL_FAILED_MISSING_FEATURE = -17;
	public static final int INSTALL_FAILED_PERMISSION = -100;
	public static final int INSTALL_FAILED_OTHER = -1000000;

	private static final Object[][] FAILURES = {
		{ "INSTALL_FAILED_ALREADY_EXISTS", INSTALL_FAILED_ALREADY_EXISTS },
		{ "INSTALL_FAILED_INVALID_APK", INSTALL_FAILED_INVALID_APK },
		{ "INSTALL_FAILED_INVALID_URI", INSTALL_FAILED_INVALID_URI },
		{ "INSTALL_FAILED_INSUFFICIENT_STORAGE", INSTALL_FAILED_INSUFFICIENT_STORAGE },
		{ "INSTALL_FAILED_DUPLICATE_PACKAGE", INSTALL_FAILED_DUPLICATE_PACKAGE },
		{ "INSTALL_FAILED_UPDATE_INCOMPATIBLE", INSTALL_FAILED_UPDATE_INCOMPATIBLE },
		{ "INSTALL_FAILED_OLDER_SDK", INSTALL_FAILED_OLDER_SDK },
		{ "INSTALL_FAILED_MISSING_FEATURE", INSTALL_FAILED_MISSING_FEATURE },
	};

	/**
	 * Installs the apk with "pm install -r"; returns 1 on success, else a negative install code
	 * (-100 when the system refuses the caller).
	 */
	public static int adbInstall(String path) {
		if (path == null || !new File(path).isFile()) {
			return INSTALL_FAILED_INVALID_URI;
		}
		StringBuilder output = new StringBuilder();
		try {
			Process process = new ProcessBuilder("pm", "install", "-r", path)
					.redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line).append('\n');
			}
			reader.close();
			process.waitFor();
		} catch (Exception e) {
			Log.e(TAG, "pm install " + path, e);
			return INSTALL_FAILED_OTHER;
		}
		String result = output.toString();
		if (result.contains("Success")) {
			return INSTALL_SUCCEEDED;
		}
		for (Object[] failure : FAILURES) {
			if (result.contains((String) failure[0])) {
				return (Integer) failure[1];
			}
		}
		if (result.contains("Permission") || result.contains("permission") || result.contains("Security")) {
			return INSTALL_FAILED_PERMISSION;
		}
		Log.e(TAG, "pm install " + path + ": " + result);
		return INSTALL_FAILED_OTHER;
	}

	/** Opens the system installer for the apk; false when there is no such file. */
	public static boolean installNormal(Context context, String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
