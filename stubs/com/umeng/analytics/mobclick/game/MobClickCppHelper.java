/*
 * Stand-in for Umeng's game analytics (an outside service, not rebuilt): it records nothing and
 * only logs the calls.
 */
package com.umeng.analytics.mobclick.game;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
	private static final String TAG = "MobClickCppHelper";

	public static void init(Context context, String appKey, String channel) {
		Log.i(TAG, "init " + channel);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
}
