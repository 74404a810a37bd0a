/*
 * Returns a stable device identifier: the system ANDROID_ID, or else a random 32-hex-character
 * UUID stored under device_id in preferences on the first call and read back on later ones;
 * getDeviceName gives the model.
 */
package com.ixnonex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.gs.GSPreferenceTool;

import java.util.UUID;

public class Device {

	/**
	 * The device's ANDROID_ID; where the system has none, a key made once and kept.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			id = GSPreferenceTool.getString(context, "device_id", "");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString().replace("-", "");
				GSPreferenceTool.putString(context, "device_id", id);
			}
		}
		return id;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}
}
