/*
 * Logs info messages under one fixed tag for the whole SDK.
 */
package com.ixnonex.utils;

import android.util.Log;

public class PrintUtils {
	private static final String TAG = "IXNONEX_SDK";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
