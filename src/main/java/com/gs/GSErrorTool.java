package com.gs;

import android.content.Context;

import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

public class GSErrorTool {

	/**
	 * Reports an error code (or message) to the SDK server; the report's own failure is dropped.
	 */
	public static void sendError(final String code, final Context context) {
		GSRequestTool.startRequest(context, new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", code);
				return NetWorkUrlTool.initUrl(context, "error/report?", map);
			}

			@Override
			public void onRequestFinish(Object data) {
			}

			@Override
			public void onRequestFailed(String message) {
			}

			@Override
			public boolean getActivityRunnable() {
				return true;
			}
		});
	}
}
