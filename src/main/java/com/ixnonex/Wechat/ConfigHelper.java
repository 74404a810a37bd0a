/*
 * Reads the PayChannel entry from the app's manifest meta-data and returns it as text.
 */
package com.ixnonex.Wechat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixnonex.tvpay.Constants;

public class ConfigHelper {

	/**
	 * The manifest's PayChannel meta-data, or null when it is missing.
	 */
	public static String getPayChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.containsKey(Constants.KEY_PAY_CHANNEL)) {
				// Any value type becomes its String.valueOf text, so an integer 5 in the manifest
				// is returned as "5".
				return String.valueOf(info.metaData.get(Constants.KEY_PAY_CHANNEL));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package falls through to the same null as a missing entry.
			e.printStackTrace();
		}
		return null;
	}
}
