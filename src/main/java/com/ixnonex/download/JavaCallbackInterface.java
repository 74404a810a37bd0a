package com.ixnonex.download;

/**
 * Java-side receiver of DownloadHelper's reports: tag is one of DownloadHelper's KEY_TAG_*_INT
 * values, json the report.
 */
public interface JavaCallbackInterface {
	void onCallback(int tag, String json);
}
