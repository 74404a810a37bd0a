package com.ixnonex.tvpay.common.download.ext;

/**
 * Packs an app's data into a download record's description and reads it back.
 */
public interface DBDataParser {
	String composeDBExtraData(DownloadAppItem appItem);

	/** Fills appItem from description; false when the description holds no app data. */
	boolean parseDBExtraData(String description, DownloadAppItem appItem);
}
