package com.ixnonex.tvpay.common.download.ext;

import com.ixnonex.tvpay.common.download.DownloadComprator;
import com.ixnonex.tvpay.common.download.DownloadOutputItem;

/**
 * Matches a record to an app id, read from the app data in the record's description.
 */
public class IdDownloadComprator implements DownloadComprator {

	private static final IdDownloadComprator sInstance = new IdDownloadComprator();

	public static IdDownloadComprator getInstance() {
		return sInstance;
	}

	@Override
	public boolean compare(String key, DownloadOutputItem item) {
		DownloadAppItem appItem = new DownloadAppItem(item);
		return SampleDBDataParser.getInstance().parseDBExtraData(item.getDesc(), appItem)
				&& key != null && key.equals(appItem.getGameId());
	}
}
