/*
 * Stands in for the shared install helper library (com.android.common.install, outside code that
 * no registry serves): whether the device's su grants root. Only Android's su locations are tried,
 * so a desktop host (where the game runs under Robolectric) answers false.
 */
package com.android.common.install;

import java.io.File;
import java.io.OutputStream;

public class ShellUtils {

	private static final String[] SU_PATHS = { "/system/xbin/su", "/system/bin/su", "/sbin/su",
			"/su/bin/su", "/vendor/bin/su" };

	public static boolean checkRootPermission() {
		for (String su : SU_PATHS) {
			if (new File(su).exists()) {
				try {
					Process process = Runtime.getRuntime().exec(su);
					OutputStream in = process.getOutputStream();
					in.write("exit\n".getBytes());
					in.flush();
					in.close();
					return process.waitFor() == 0;
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}
}
