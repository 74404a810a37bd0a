/*
 * Serialises the app fields into one JSON object under fixed keys and parses them back. The keys
 * are the stored format, so renaming one makes descriptions already in the provider unreadable for
 * that field.
 */
package com.ixnonex.tvpay.common.download.ext;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the app data as a JSON object in the description.
 */
public class SampleDBDataParser implements DBDataParser {

	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_DESC = "desc";
	private static final String KEY_VERSION = "version";
	private static final String KEY_VERSION_INT = "version_int";
	private static final String KEY_SIZE = "size";
	private static final String KEY_MD5 = "md5";
	private static final String KEY_PACKAGE_NAME = "package_name";
	private static final String KEY_SAVE_NAME = "save_name";

	private static final SampleDBDataParser sInstance = new SampleDBDataParser();

	public static SampleDBDataParser getInstance() {
		return sInstance;
	}

	@Override
	public String composeDBExtraData(DownloadAppItem appItem) {
		JSONObject o = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so a null field is simply absent;
			// with a null gameId the object has no app_id and a later parse returns false.
			o.put(KEY_APP_ID, appItem.gameId);
			o.put(KEY_DESC, appItem.desc);
			o.put(KEY_VERSION, appItem.version);
			o.put(KEY_VERSION_INT, appItem.versionInt);
			o.put(KEY_SIZE, appItem.size);
			o.put(KEY_MD5, appItem.md5);
			o.put(KEY_PACKAGE_NAME, appItem.packageName);
			o.put(KEY_SAVE_NAME, appItem.saveName);
		} catch (JSONException e) {
			// only non-finite numbers fail, and there are none
		}
		return o.toString();
	}

	@Override
	public boolean parseDBExtraData(String description, DownloadAppItem appItem) {
		if (TextUtils.isEmpty(description)) {
			return false;
		}
		try {
			JSONObject o = new JSONObject(description);
			// An object without app_id counts as foreign data, and the item is left untouched.
			if (!o.has(KEY_APP_ID)) {
				return false;
			}
			appItem.gameId = o.getString(KEY_APP_ID);
			// Absent keys give null for the strings and 0 for the version number and the size.
			appItem.desc = o.optString(KEY_DESC, null);
			appItem.version = o.optString(KEY_VERSION, null);
			appItem.versionInt = o.optInt(KEY_VERSION_INT);
			appItem.size = o.optLong(KEY_SIZE);
			appItem.md5 = o.optString(KEY_MD5, null);
			appItem.packageName = o.optString(KEY_PACKAGE_NAME, null);
			appItem.saveName = o.optString(KEY_SAVE_NAME, null);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
