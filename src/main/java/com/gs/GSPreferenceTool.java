/*
 * Stores and reads strings in one private shared-preferences file named by NAME, so any Context in
 * the app sees the same key-value store.
 */
package com.gs;

import android.content.Context;
import android.content.SharedPreferences;

public class GSPreferenceTool {
	private static final String NAME = "gs_preference";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes to disk synchronously before it returns.
	 */
	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}
}
