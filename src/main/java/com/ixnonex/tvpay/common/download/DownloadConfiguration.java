package com.ixnonex.tvpay.common.download;

import android.content.Context;

import com.ixnonex.download.util.DeviceHelper;

import java.io.File;

/**
 * Where downloads go: a root folder (a storage chosen by free space) and the sub path below it.
 */
public class DownloadConfiguration {

	/** Sub path of the download folder below the root; DownloadHelper sets its own at start. */
	public static String DESTINATION_SUB_PATH = "appdownload/default";

	/** Why a download could not be started. */
	public static enum LocalFailReason {
		INVALID_URL("下载地址错误"), ALREADY_DOWNLOAD("已经在下载中"), SDCARD_NO_SPACE("内存卡空间不足");
		public final String msg;

		private LocalFailReason(String msg) {
			this.msg = msg;
		}
	}

	private static DownloadConfiguration sInstance;

	private final Context mContext;
	private String mRootFolder;

	private DownloadConfiguration(Context context) {
		mContext = context;
	}

	public static synchronized DownloadConfiguration getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadConfiguration(context);
		}
		return sInstance;
	}

	/** Picks the root folder unless one is set already. */
	public synchronized void init() {
		if (mRootFolder == null) {
			mRootFolder = DeviceHelper.getBestMatchsFolder(mContext);
		}
	}

	public synchronized void setDefaultDestinationRootFolder(String folder) {
		mRootFolder = folder;
	}

	public synchronized String getDefaultDestinationFolder() {
		String root = mRootFolder != null ? mRootFolder
				: DeviceHelper.getInternalFolder(mContext).getAbsolutePath();
		return new File(root, DESTINATION_SUB_PATH).getAbsolutePath();
	}
}
