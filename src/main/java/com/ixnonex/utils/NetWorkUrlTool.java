/*
 * Builds request URLs from a base, taken from the system property when set and otherwise from the
 * configured URL, followed by the path, the encoded params and the session.
 */
package com.ixnonex.utils;

import android.content.Context;

import com.ixnonex.model.config;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetWorkUrlTool {
	/** System property that replaces the server's base URL, e.g. http://127.0.0.1:8080/ */
	public static final String SERVER_PROPERTY = "ixnonex.server";

	public static String initUrl(Context context, String path) {
		return initUrl(context, path, null);
	}

	/**
	 * base + path + URL-encoded params + the SDK session, which tells the server who asks.
	 */
	public static String initUrl(Context context, String path, Map<String, String> params) {
		StringBuilder url = new StringBuilder(System.getProperty(SERVER_PROPERTY, config.reportDeviceUrl()));
		url.append(path);
		// Params are appended straight after the path, so the path must end in ? as in
		// account/login?; each pair ends in &, which lets session follow.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.append(encode(entry.getKey())).append('=').append(encode(entry.getValue())).append('&');
			}
		}
		url.append("session=").append(encode(IxnoNexCommon.getInstance().getSession()));
		return url.toString();
	}

	private static String encode(String value) {
		try {
			// Null becomes empty, and URLEncoder writes a space as +, so session s 1 is sent as
			// s+1.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
