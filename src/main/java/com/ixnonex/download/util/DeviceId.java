package com.ixnonex.download.util;

import android.content.Context;

import com.ixnonex.utils.Device;

/**
 * The device identity DownloadHelper hands to Lua.
 */
public class DeviceId {

	public static String getUniqueKey(Context context) {
		return Device.getDeviceId(context);
	}

	public static String getDeviceName() {
		return Device.getDeviceName();
	}
}
