package com.ixnonex.tvpay.common.download.ext;

import android.content.Context;

import com.ixnonex.tvpay.common.download.DownloadConfiguration;
import com.ixnonex.tvpay.common.download.DownloadStatus;

/**
 * A DownloadItemListener that reports a failure to start as a failed download, with the reason's
 * message, through onDownloadProcessing.
 */
public class SampleDownloadItemListener implements DownloadItemListener {

	protected final Context mContext;

	public SampleDownloadItemListener(Context context) {
		mContext = context;
	}

	@Override
	public void onDownloadProcessing(DownloadAppItem item) {
	}

	@Override
	public void onFailToStart(DownloadAppItem item, DownloadConfiguration.LocalFailReason reason) {
		item.setStatus(DownloadStatus.STATUS_FAILED);
		item.setReason(reason.msg);
		onDownloadProcessing(item);
	}
}
