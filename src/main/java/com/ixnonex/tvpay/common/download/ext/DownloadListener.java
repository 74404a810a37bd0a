package com.ixnonex.tvpay.common.download.ext;

import java.util.List;

/**
 * Hears of every download at once, on the main thread; the list is null when there are none.
 */
public interface DownloadListener {
	void onDownloadProcessing(List<DownloadAppItem> items);
}
