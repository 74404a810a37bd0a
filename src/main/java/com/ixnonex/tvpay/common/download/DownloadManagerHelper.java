/*
 * Wraps a shared download provider in a process-wide singleton that starts, pauses, resumes,
 * queries and removes downloads and reports their progress. Query results are DownloadOutputItem
 * rows turned into DownloadAppItem objects. A DBDataParser packs each item's extra application
 * data into the row description and parses it back out. Status reaches listeners two ways: content
 * observers on the provider URI, each running on its own HandlerThread, and a ProgressHelper
 * callback registered when the singleton is built. Both paths end in runnables posted to a
 * main-thread handler, so listeners are always called on the main thread.
 */
package com.ixnonex.tvpay.common.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.download.DownloadManager;
import com.android.common.download.DownloadService;
import com.android.common.download.Downloads;
import com.android.common.download.ProgressHelper;
import com.ixnonex.download.util.DeviceHelper;
import com.ixnonex.tvpay.common.download.ext.DBDataParser;
import com.ixnonex.tvpay.common.download.ext.DownloadAppItem;
import com.ixnonex.tvpay.common.download.ext.DownloadItemListener;
import com.ixnonex.tvpay.common.download.ext.DownloadListener;
import com.ixnonex.tvpay.common.download.ext.IdDownloadComprator;
import com.ixnonex.tvpay.common.download.ext.SampleDBDataParser;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * DownloadManagerHelper implements a short-hand wrapper for the
 * download manager. A helper class to handle download manager wrapper methods.
 * 
 */
public class DownloadManagerHelper {
	public static final boolean DEBUG = true;

	private static final String TAG = "DownloadManagerHelper";

	/**
	 * Bound to the main looper in the constructor; every listener callback from both observer
	 * types and from notifyFailReason is posted through it.
	 */
	private Handler mHandler;

	private static DownloadManagerHelper sInstance;

	private Context mContext;

	private DownloadConfiguration mConfig;

	private AllDownloadObserver allDownloadObserver;

	/**
	 * One observer per download id. Entries are added and removed only while holding the
	 * singleton's lock, and read without it from notifyProgress.
	 */
	private Map<Long, DownloadItemObserver> itemObservers = new ConcurrentHashMap<Long, DownloadManagerHelper.DownloadItemObserver>();

	/**
	 * Encodes DownloadAppItem extras into a download's description and decodes them back; a failed
	 * decode marks a record as lacking application data.
	 */
	private DBDataParser mDBDataParser;

	/**
	 * The progress callback is registered last, so progress reporting is live as soon as the first
	 * getInstance call returns.
	 */
	private DownloadManagerHelper(Context context) {
		mContext = context;
		mConfig = DownloadConfiguration.getInstance(context);
		mConfig.init();
		mHandler = new Handler(Looper.getMainLooper());
		mDBDataParser = SampleDBDataParser.getInstance();
		
		registerDownloadProgressListener();
		
	}

	/**
	 * Creates the singleton lazily under the class lock; only the context from the first call is
	 * kept, and contexts passed later are ignored.
	 */
	public static synchronized DownloadManagerHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManagerHelper(context);
		}
		return sInstance;
	}

	/**
	 * Use this method to get an instance of the download manager class.
	 */
	private DownloadManager getManager() {
		return DownloadManager.getInstance(mContext);

	}

	/**
	 * Gets the default storage space available to store downloads.
	 * 
	 * @return Storage space available.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private long getUsableSpace() {
		// Stays -1 when the storage root cannot be read.
		long ret = -1;
		try {
			File path = Environment.getExternalStorageDirectory()
					.getAbsoluteFile();
			ret = getUsableSpace(path);
			
			//Also check the destination folder.
			File dataFolder = new File(mConfig.getDefaultDestinationFolder());
			getUsableSpace(dataFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Gets the free storage space available to store downloads.
	 * 
	 * @param path
	 *            of file, you can use dirName+fileName
	 */
	@SuppressLint("NewApi")
	private long getUsableSpace(File path) {
		long ret = -1;
		try {
			// Below API 9, free space is block size times available blocks. Both are cast to long
			// first, so 4096-byte blocks times 1,000,000 blocks (4,096,000,000) does not overflow
			// int.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				ret = path.getUsableSpace();
			} else {
				final StatFs stats = new StatFs(path.getPath());
				ret = (long) stats.getBlockSize()
						* (long) stats.getAvailableBlocks();
			}
		} catch (Exception e) {
			Log.e(TAG, "getUsableSpace error", e);
		}
		return ret;
	}

	// if the same url added in download list but the file is not exist,
	// we delete these records in the download list.
	private boolean checkDublicatedDownload(String url, File target) {

		// check the record is exists in download list
		List<DownloadAppItem> oldRecords = this.queryDownload(url,true);
		// includeInvalid is true, so records whose description fails to parse are checked as well.
		// A record is removed when its dest is null or its URI path no longer names an existing
		// file, so re-adding the URL leaves no stale row behind.
		if (oldRecords != null) {
			for (final DownloadAppItem downloadData : oldRecords) {
				String dest = downloadData.getDest();
				boolean isFileDeleted = false;
				if (dest == null) {
					isFileDeleted = true;
				} else {
					String path = Uri.parse(dest).getPath();
					File file = new File(path);
					if (!file.exists()) {
						isFileDeleted = true;
					}
				}
				if (isFileDeleted && downloadData.getDownloadId() > 0) {
					this.removeDownload(downloadData.getDownloadId());
				}
			}
		}else{
			// With no record for the URL, a file already at the target path is deleted so the new
			// download can use that exact name.
			if(target.exists()){
				target.delete();
			}
		}
		
		
		// Always true; both callers ignore the result.
		return true;

	}

	/**
	 * Returns a locale-formatted percentage with at most one decimal. For example, current 512 and
	 * total 2048 give 0.25, shown as "25%", and 1 of 3 gives "33.3%" in an English locale. A zero
	 * or negative total returns "0" with no percent sign and avoids dividing by zero.
	 */
	public static String formatProgress(long current, long total) {
		String progress;
		if (total <= 0) {
			progress = "0";
		} else {
			NumberFormat percentFormat = NumberFormat.getPercentInstance();
			percentFormat.setMaximumFractionDigits(1);
			float number = current * 1f / total;
			progress = percentFormat.format(number);
		}
		return progress;
	}

	/**
	 * Pauses the given downloads if they are running or pending. Without ids,
	 * all pending, running and waiting downloads are paused.
	 * 
	 * @param ids
	 */

	public void pauseDownload(long... ids) {
		String whereClause;
		String[] whereArgs;
		DownloadManager mgr = getManager();
		// With ids, the manager is queried first so only rows now running or pending are paused;
		// an id with no row simply yields no cursor row.
		if (ids != null && ids.length > 0) {
			List<Long> validIds = new ArrayList<Long>(ids.length);
			Cursor cursor = mgr.query(new DownloadManager.Query().setFilterById(ids));
			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int status = cursor.getInt(cursor
							.getColumnIndex(Downloads.Impl.COLUMN_STATUS));
					long id = cursor.getLong(cursor
							.getColumnIndex(Downloads.Impl._ID));
					if (status == DownloadManager.STATUS_RUNNING
							|| status == DownloadManager.STATUS_PENDING) {
						validIds.add(id);
					} else {
						Log.e(TAG, "Can only pause a running/penging download:"
								+ id);
					}
				}
			} finally {
				cursor.close();
			}
			// If none qualify, nothing is updated, so rows that are already paused or finished are
			// never rewritten.
			if (validIds.size() == 0) {
				Log.e(TAG,
						"No valid downloadID,cannot pause any download.");
				return;
			}
			long[] finalIds = new long[validIds.size()];
			for (int i = 0, count = finalIds.length; i < count; i++) {
				finalIds[i] = validIds.get(i);
			}
			whereClause = getWhereClauseForIds(finalIds);
			whereArgs = getWhereArgsForIds(finalIds);		
		}else{
			// Without ids, every row in any of the four active or waiting states is paused in a
			// single update.
			whereClause = Downloads.Impl.COLUMN_STATUS
					+ " IN (?,?,?,? )";
			whereArgs = new String[] {
					String.valueOf(STATUS_PENDING),
					String.valueOf(STATUS_RUNNING),
					String.valueOf(STATUS_WAITING_FOR_NETWORK),
					String.valueOf(STATUS_QUEUED_FOR_WIFI) };
				
		}
		// Both status and the control flag are written; resumeDownload later sets the control flag
		// back to CONTROL_RUN.
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_STATUS, STATUS_PAUSED_BY_APP);
		values.put(COLUMN_CONTROL, CONTROL_PAUSED);
		mContext.getContentResolver().update(
				Downloads.Impl.CONTENT_URI, values, whereClause,
				whereArgs);

	}

	/**
	 * Restarts the given downloads unless they are pending, running or
	 * finished. Without ids, all other downloads are restarted.
	 * 
	 * @param ids
	 */
	public void resumeDownload(long... ids) {
		String whereClause;
		String[] whereArgs;
		// The id branch skips rows that the manager reports pending, running or successful.
		if (ids != null && ids.length > 0) {
			List<Long> validIds = new ArrayList<Long>(ids.length);
			DownloadManager manager = getManager();

			Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(ids));

			try {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {

					int status = cursor.getInt(cursor
							.getColumnIndex(Downloads.Impl.COLUMN_STATUS));
					long id = cursor.getLong(cursor
							.getColumnIndex(Downloads.Impl._ID));
					if ((status != DownloadManager.STATUS_PENDING)
							&& (status != DownloadManager.STATUS_RUNNING)
							&& (status != DownloadManager.STATUS_SUCCESSFUL)) {
						validIds.add(id);
					} else {
						Log.e(TAG, "Cannot only resume a download:"
								+ id);
					}

				}
			} finally {
				cursor.close();

			}
			if (validIds.size() == 0) {
				Log.e(TAG,
						"No valid downloadID,cannot resume any download.");
				return;
			}
			long[] finalIds = new long[validIds.size()];
			for (int i = 0, count = finalIds.length; i < count; i++) {
				finalIds[i] = validIds.get(i);
			}
			whereClause = getWhereClauseForIds(finalIds);
			whereArgs = getWhereArgsForIds(finalIds);
		}else{
			 // Without ids, every row not already pending, running or successful is resumed, which
			 // covers both paused and failed rows.
			 whereClause = Downloads.Impl.COLUMN_STATUS+" !=? AND "+
					 Downloads.Impl.COLUMN_STATUS+" !=? AND "+
							 Downloads.Impl.COLUMN_STATUS+" !=?";
			 whereArgs = new String[] {
				 String.valueOf(STATUS_PENDING),
				String.valueOf(STATUS_RUNNING),
				String.valueOf(STATUS_SUCCESS) };

		}
		ContentValues values = new ContentValues();
		
		// Rows go back to pending rather than running, and the control flag returns to
		// CONTROL_RUN, lifting the pause that pauseDownload set.
		values.put(Downloads.Impl.COLUMN_STATUS, STATUS_PENDING);
		values.put(COLUMN_CONTROL, CONTROL_RUN);//set control flag to running.
		mContext.getContentResolver().update(Downloads.Impl.CONTENT_URI,
				values, whereClause, whereArgs);
	}
	/**
	 * Builds one placeholder per id joined by OR: ids {3, 7} give "(_id = ? OR _id = ? )", bound
	 * in the same order to the args from getWhereArgsForIds. An empty array would give "()", so
	 * callers pass only non-empty arrays.
	 */
	static String getWhereClauseForIds(long[] ids) {
		StringBuilder whereClause = new StringBuilder();
		whereClause.append("(");
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				whereClause.append("OR ");
			}
			whereClause.append(Downloads.Impl._ID);
			whereClause.append(" = ? ");
		}
		whereClause.append(")");
		return whereClause.toString();
	}

	/**
	 * Build bind arguments from an array of download Ids
	 * 
	 * @param ids
	 *            an array of ids
	 * @return the bind arguments for the query
	 */
	static String[] getWhereArgsForIds(long[] ids) {
		// Each id becomes its decimal string, e.g. {3, 7} gives {"3", "7"}, one per placeholder.
		String[] whereArgs = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			whereArgs[i] = Long.toString(ids[i]);
		}
		return whereArgs;
	}
	
	/**
	 * Maps ConnectivityManager network types to 1 for mobile, 2 for Wi-Fi and 0 for anything else.
	 */
	private int translateNetworkTypeToApiFlag(int networkType) {
		switch (networkType) {
		case ConnectivityManager.TYPE_MOBILE:
			return 1;

		case ConnectivityManager.TYPE_WIFI:
			return 2;

		default:
			return 0;
		}
	}

	/**
	 * Starts DownloadService with an explicit intent in this helper's context.
	 */
	public void start() {
	
		Intent intent = new Intent(mContext, DownloadService.class);
		mContext.startService(intent);
	}
	
	/**
	 * Returns -1 for an empty URL, when no folder has room, or when DownloadUtility.download
	 * throws; otherwise returns the id it yields. The space check can switch the configured root
	 * folder, so the destination folder is read only after it.
	 */
	public long downloadApp(DownloadAppItem data, boolean removeOldDownload) {
		String url = data.getUrl();
		long downloadID = -1;

		if(TextUtils.isEmpty(url)){
			return downloadID;
		}
		
		boolean checkDownloadSpace = checkAndSetDestFolder(data.getSize());
		if(!checkDownloadSpace){
			Log.e(TAG,"checkDownloadSpace return false for "+data.getUrl());
			return downloadID;
		}
		
		String destFolder = mConfig.getDefaultDestinationFolder();
		String saveName = data.getSaveName();
		File target = DownloadUtility.composeDestination(url, destFolder,saveName);
		
		// Old-record cleanup and enqueueing share one lock, so two calls for the same URL cannot
		// interleave between removal and insertion.
		synchronized (this) {
			if(removeOldDownload){
				checkDublicatedDownload(url, target);	
			}
			if(!checkDownloadSpace){
				Log.e(TAG,"checkDownload return false for "+data.getUrl());
				return downloadID;
			}
			
			try {
				downloadID = DownloadUtility.download(mContext,
						url, target, data.getTitle(),composeDescription(data));
				
			} catch (Exception e) {
				Log.e(TAG,"Download Error!",e);
			}
		}
		
		return downloadID;
	}

	/**
	 * A plain file sitting at the folder path is deleted so mkdirs can create the directory. Free
	 * space must strictly exceed the size: with 100 bytes free, a 100-byte item asks DeviceHelper
	 * for another folder. A folder found there becomes the configured root for this and later
	 * downloads; null means none fits and the caller fails.
	 */
	private boolean checkAndSetDestFolder(long dataSize) {
		String destFolder = mConfig.getDefaultDestinationFolder();
		File destFolderFile = new File(destFolder);
		if(destFolderFile.isFile()){
			destFolderFile.delete();
		}
		destFolderFile.mkdirs();
		long usableSpace = DeviceHelper.getUsableSpace(destFolderFile);
		if(usableSpace > dataSize ){
			Log.d(TAG,"destFolder "+destFolder+" usableSpace "+usableSpace);
		}else{
			String bestMatchsFolder = DeviceHelper.getBestMatchsFolder(mContext, dataSize,destFolder);
			Log.d(TAG,"destFolder "+destFolder+" usableSpace "+usableSpace+" so get another folder :"+bestMatchsFolder);
			if(bestMatchsFolder != null){
				mConfig.setDefaultDestinationRootFolder(bestMatchsFolder);
				return true;
			}else{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Starts the download.
	 * 
	 * @return downloadID to track the download progress.
	 */
	public long downloadApp(DownloadAppItem data,boolean removeOldDownload,DownloadItemListener listener) {
	
		// Same flow as the two-argument overload, except each early failure is reported through
		// notifyFailReason with a LocalFailReason, and the listener is attached to the new
		// download's observer.
		String url = data.getUrl();
		long downloadID = -1;
		if(TextUtils.isEmpty(url)){
			notifyFailReason(data, listener, DownloadConfiguration.LocalFailReason.INVALID_URL);
			return downloadID;
		}
		
		boolean checkDownloadSpace = checkAndSetDestFolder(data.getSize());
		if(!checkDownloadSpace){
			notifyFailReason(data, listener, DownloadConfiguration.LocalFailReason.SDCARD_NO_SPACE);
			String format = String.format("checkDownloadSpace return false(%s) for %s.",DownloadConfiguration.LocalFailReason.SDCARD_NO_SPACE,data.getUrl());
			Log.e(TAG,format);
			return downloadID;
		}
		
		String destFolder = mConfig.getDefaultDestinationFolder();
		String saveName = data.getSaveName();
		File target = DownloadUtility.composeDestination(url, destFolder,saveName);
		
		synchronized (this) {
			if(removeOldDownload){
				checkDublicatedDownload(url, target);	
			}
			if(!checkDownloadSpace){
				notifyFailReason(data, listener, DownloadConfiguration.LocalFailReason.ALREADY_DOWNLOAD);
				Log.e(TAG,"checkDownload return false for "+data.getUrl());
				return downloadID;
			}
			// The next id is predicted as the last sequence id plus one, and the listener is
			// registered on it before enqueueing, so changes to the new row are observed from its
			// first insert.
			Long lastSequencetDownloadId = this.queryLastSequencetDownloadId();
			Long predictedDownloadId = (lastSequencetDownloadId == null)?null:lastSequencetDownloadId+1;
			if(listener != null && predictedDownloadId != null){
				addDownloadItemListener(mContext, predictedDownloadId, listener);
			}
			
			try {
				downloadID = DownloadUtility.download(mContext,
						url, target, data.getTitle(),composeDescription(data));
				
			} catch (Exception e) {
				Log.e(TAG,"Download Error!",e);
			}
			// After enqueueing, the prediction is checked. If the download failed, no prediction
			// was possible or the real id differs, the listener leaves the predicted id's observer
			// and, when a real id exists, joins that id's observer. For example, predicted 42 but
			// assigned 45 moves the listener from 42 to 45.
			if(listener != null){
				if(downloadID == -1 || predictedDownloadId == null || (predictedDownloadId != downloadID)){
					assert downloadID == predictedDownloadId;
					if(predictedDownloadId != null){
						removeDownloadItemListener(mContext, predictedDownloadId, listener);
					}
					if(downloadID > -1){
						addDownloadItemListener(mContext, downloadID, listener);
					}
				}
			}
		}
		
		return downloadID;
	}
	
	/**
	 * Posts onFailToStart to the main thread, the same thread progress callbacks use; a null
	 * listener is ignored.
	 */
	private void notifyFailReason(final DownloadAppItem data,
			final DownloadItemListener listener,
			final DownloadConfiguration.LocalFailReason reason) {
		if(listener != null){
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					listener.onFailToStart(data, reason);
				}
			});
		}
		
	}

	/**
	 * Returns null rather than an empty list when there are no downloads. Every row is kept
	 * whether or not its description parses, unlike the single-item and URL queries, which drop
	 * rows lacking application data.
	 */
	public List<DownloadAppItem> queryAllDownloads(Context context) {
		synchronized (this) {
			List<DownloadOutputItem> all = DownloadUtility.queryAllDownloads(context);
			
			List<DownloadAppItem> rt = (all == null || all.size() <= 0)?null:new ArrayList<DownloadAppItem>(all.size());			
			if(all != null){
				for (DownloadOutputItem outputItem : all) {
					DownloadAppItem appItem = new DownloadAppItem(outputItem);
					parseDBExtraData(outputItem.getDesc(), appItem);
					rt.add(appItem);
				}
			}
			return rt;
		}
	}

	private boolean parseDBExtraData(String description, DownloadAppItem appItem) {
		return mDBDataParser.parseDBExtraData(description, appItem);
	}
	
	private String composeDescription(DownloadAppItem appItem){
		return mDBDataParser.composeDBExtraData(appItem);
	}	
	
	/**
	 * Excludes records whose description cannot be parsed and returns null for them.
	 */
	public DownloadAppItem queryDownload(long downloadId) {
		return queryDownload(downloadId, false);
	}
	/**
	 * Id of the row DownloadUtility reports as latest, or null when there is none.
	 */
	public Long queryLatestDownload(){
		synchronized (this) {
			DownloadOutputItem latestDownload = DownloadUtility.queryLastestDownload(mContext);
			return (latestDownload == null)?null:latestDownload.getDownloadId();
		}
	}
	/**
	 * downloadApp uses this to predict the id the next download will get.
	 */
	@SuppressLint("UseValueOf")
	public Long queryLastSequencetDownloadId(){
		synchronized (this) {
			return DownloadUtility.queryLastSequenceDownloadId(mContext);
		}
	}
	/**
	 * Returns null when no row has this id. When the description does not parse, the partly filled
	 * item is returned only if includeInvalid is set.
	 */
	private DownloadAppItem queryDownload(long downloadId,boolean includeInvalid) {
		synchronized (this) {
			DownloadOutputItem downloadOutputItem = DownloadUtility.queryDownload(mContext,downloadId);
			if(downloadOutputItem == null){
				return null;
			}else{
				DownloadAppItem appItem = new DownloadAppItem(downloadOutputItem);
				logDownloadOutputItem(downloadOutputItem);
				if (!parseDBExtraData(downloadOutputItem.getDesc(), appItem)) {
					if(!includeInvalid){
						appItem = null;
					}
				} 
				return appItem;
			}
		}
	}
	private void logDownloadOutputItem(DownloadOutputItem outputItem) {
		Log.d("queryDownload","-----------------");
		Log.d("queryDownload","queryDownload->"+outputItem);
	}
	
	/**
	 * Drops rows without application data; returns null for an empty URL or when nothing matches.
	 */
	public List<DownloadAppItem> queryDownload(String downloadUrl) {
		return queryDownload(downloadUrl,false);
	}
	private List<DownloadAppItem> queryDownload(String downloadUrl,boolean includeInvalid) {
		if(TextUtils.isEmpty(downloadUrl)){
			return  null;
		}
		List<DownloadOutputItem> outputItems = DownloadUtility.queryDownload(mContext, downloadUrl);
		return fillAppData(outputItems,includeInvalid);
	}
	/**
	 * Matches rows with the IdDownloadComprator rather than by URL, and drops rows without
	 * application data.
	 */
	public List<DownloadAppItem> queryDownloadForAppId(String appId) {
		return queryDownloadFor(appId,false);
	}
	private List<DownloadAppItem> queryDownloadFor(String appId,boolean includeInvalid) {
		if(TextUtils.isEmpty(appId)){
			return  null;
		}
		DownloadComprator comprator = IdDownloadComprator.getInstance();
		List<DownloadOutputItem> downloadOutputItems = DownloadUtility.queryDownload(mContext, appId, comprator);
		return fillAppData(downloadOutputItems,includeInvalid);
	}

	/**
	 * fill application data to downloadoutputitems
	 * @param includeNoApplicationData 
	 */
	private List<DownloadAppItem> fillAppData(List<DownloadOutputItem> outputItems,boolean includeNoApplicationData) {
		// Null or empty input gives null; otherwise a list comes back, which can be empty when no
		// row parses and includeNoApplicationData is false.
		if(outputItems == null || outputItems.size() == 0){
			return null;
		}
		List<DownloadAppItem> list = new ArrayList<DownloadAppItem>(outputItems.size());
		for (DownloadOutputItem outputItem : outputItems) {
			DownloadAppItem appItem = new DownloadAppItem(outputItem);
			logDownloadOutputItem(outputItem);
			if (parseDBExtraData(outputItem.getDesc(), appItem)) {
				list.add(appItem);				
			}else{
				if(includeNoApplicationData){
					list.add(appItem);
				}
			}
		}
		return list;
	}

	/**
	 * True only when the manager reports at least one row removed.
	 */
	public boolean removeDownload(long downloadId) {
		synchronized (this) {
			return getManager().remove(downloadId) > 0;
		}
	}
	
	/** validation: look for old downloads of the url and remove them **/
	public boolean removeDownload(String downloadUrl) {
		// Removes every row for the URL, including rows without application data. Returns false
		// when there are none or an exception is thrown, and true otherwise, even if a single
		// remove matched nothing.
		synchronized (this) {
			try{
				List<DownloadAppItem> appItems = queryDownload(downloadUrl,true);
				if(appItems == null || appItems.size() == 0){
					return false;
				}
				
				DownloadManager mgr = getManager();
				
				for (DownloadAppItem downloadData : appItems) {
					mgr.remove(downloadData.getDownloadId());
				}
				
			}catch(Exception e){
				Log.e(TAG,"removeDownload error",e);
				return false;
			}
		
			return true;
		}

	}
	
	/**
	 * Watches one download row and forwards its state to DownloadItemListeners on the main thread.
	 * addDownloadItemListener registers it on its own HandlerThread, and notifyProgress also feeds
	 * it directly from the progress callback.
	 */
	class DownloadItemObserver extends ContentObserver {
		// status
		
		static final int OWN_STATUS_NOT_DOWNLOAD = 0;
		/**
		 * Distinct powers of two, used only to tell whether a status changed between reports.
		 */
		static final int OWN_STATUS_PENDING = 2;
		static final int OWN_STATUS_DOWNLOADING = 4;
		static final int OWN_STATUS_PAUSED = 8;
		static final int OWN_STATUS_SUCCESSFUL = 16;
		static final int OWN_STATUS_FAILED = 32;	
		static final int OWN_STATUS_REMOVED = 64;	
		
		private Set<DownloadItemListener> listeners;
		DownloadManager.Query baseQuery;
		private Context context;
		/**
		 * Status last delivered to listeners; it starts as not-downloaded, so the first real
		 * report always passes the change test.
		 */
		private int lastStatus = OWN_STATUS_NOT_DOWNLOAD;
		private  long downloadId;
		/**
		 * A null status, or any enum value not listed, maps to OWN_STATUS_REMOVED.
		 */
		private int transfer(DownloadStatus enumStatus) {
			int status = OWN_STATUS_REMOVED;
			
			if(enumStatus != null){
				switch (enumStatus) {
				case STATUS_PENDING:
					status = OWN_STATUS_PENDING;
					break;
				case STATUS_RUNNING:
					status = OWN_STATUS_DOWNLOADING;
					break;
				case STATUS_PAUSED:
					status = OWN_STATUS_PAUSED;
					break;
				case STATUS_FAILED:
					status = OWN_STATUS_FAILED;
					break;
				case STATUS_SUCCESSFUL:
					status = OWN_STATUS_SUCCESSFUL;
					break;
				default:
					break;
				}
			}
			return status;
		}
		void quitLooper() {
			Looper looperInThread = threadHandler.getLooper();
			if(looperInThread != null){
				if(looperInThread != Looper.getMainLooper()){
					looperInThread.quit();
				}
			}
			
		}
		private Handler threadHandler;
		public DownloadItemObserver(Context context,long downloadId, Handler handler) {
			super(handler);
			threadHandler = handler;
			init(context,downloadId);
			
		}

		synchronized void init(Context context,long downloadId){
			this.context = context;
			this.downloadId = downloadId;

		}
		
		@SuppressLint("UseValueOf")
		synchronized void addListener(DownloadItemListener listener){
			if(listener != null){
				if(listeners == null){
					// A copy-on-write set lets main-thread runnables iterate while other threads
					// add or remove listeners, and it ignores duplicate registrations.
					listeners = new CopyOnWriteArraySet<DownloadItemListener>();//can set it in init method.
				}
				listeners.add(listener);
			}
		}
		synchronized void removeListener(DownloadItemListener listener){
			if(listeners != null){
				listeners.remove(listener);
			}
		}
		@SuppressLint("UseValueOf")
		synchronized void removeAllListener(){
			if(listeners != null){
				listeners.clear();
				// Nulling the set makes listenerCount report zero, which stops any runnable
				// already posted.
				listeners = null;
			}
		}
		synchronized int listenerCount(){
			return listeners == null?0:listeners.size();
		}
		/**
		 * Does nothing when there are no listeners. Otherwise posts the work to the main thread
		 * and checks the count again there, since listeners may be removed before it runs.
		 */
		public synchronized void notifyChanged(final DownloadAppItem appItem) {
			if(listenerCount() <= 0){
				return;
			}else if(Looper.getMainLooper() == null){
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {	
					if(listenerCount() <= 0){
						return;
					}
				
					try{
						// A null item means there is no row for the id or its description does not
						// parse. Listeners get one null callback, and then the observer for this
						// id is torn down.
						if(appItem == null){
							for (DownloadItemListener listener: listeners) {
								listener.onDownloadProcessing(appItem);
							}
							removeAllDownloadItemListener(mContext, downloadId);
							
						}else{
							DownloadStatus enumStatus = appItem.getStatus();
							int status = transfer(enumStatus);
							
							// Listeners are called on every status change, and on every report
							// while the status is pending, downloading or unmapped, so progress
							// keeps flowing. A repeat report of removed, failed, successful or
							// paused is dropped: two running updates both deliver, but a second
							// paused report after a paused one does not.
							if(lastStatus != status || (
									status != OWN_STATUS_REMOVED && 
									status != OWN_STATUS_FAILED&& 
									status != OWN_STATUS_SUCCESSFUL&& 
									status != OWN_STATUS_PAUSED)){
								
								for (DownloadItemListener listener: listeners) {
									listener.onDownloadProcessing(appItem);
								}
								lastStatus = status;
							}
						}
						
					}catch(Exception e){
						Log.e(TAG,"Error",e);
					}finally{
						System.gc();
					}
				}
			});
		}
		
		@Override
		public boolean deliverSelfNotifications() {		
			return super.deliverSelfNotifications();
		}
		/**
		 * Midnight of the current day in the default time zone, found by zeroing every time field.
		 */
		private Date getStartOfToday() {
	        Calendar today = new GregorianCalendar();
	        today.set(Calendar.HOUR_OF_DAY, 0);
	        today.set(Calendar.MINUTE, 0);
	        today.set(Calendar.SECOND, 0);
	        today.set(Calendar.MILLISECOND, 0);
	        return today.getTime();
	    }
		

		/**
		 * Delegates to onChange(boolean), which queries by the id the observer holds rather than
		 * by the URI's path.
		 */
		@SuppressLint({ "NewApi", "Override" })
		@Override
		public void onChange(boolean selfChange,Uri uri) {
			Log.d("Download_Delete","DownloadItemObserver onChange："+selfChange+" "+uri);
			onChange(selfChange);
		}
		
		/**
		 * Runs on the observer's HandlerThread, so the database query stays off the main thread
		 * and only the result is posted. With no listeners the query is skipped.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if(listenerCount() > 0){
				DownloadAppItem appItem = DownloadManagerHelper.this.queryDownload(downloadId);
				//appItem can be null, which means no downloads or its new downloads 
				notifyChanged(appItem);
				Log.d("Download_Delete","DownloadItemObserver onChange："+selfChange+" "+appItem);
			}
		}

	}
	
	/**
	 * Creates one observer lazily on its own HandlerThread and registers it on the provider root
	 * with descendants enabled, so a change to any row triggers it; later calls only add the
	 * listener.
	 */
	public void addAllDownloadsListener(Context context,DownloadListener listener) {		
		
		synchronized (this) {
			if (allDownloadObserver == null) {
				HandlerThread thread = new HandlerThread(
						"addAllDownloadsListener");
				thread.setPriority(4);
				thread.start();
				Handler asyncHandler = new Handler(thread.getLooper());
				AllDownloadObserver observer = new AllDownloadObserver(context,
						asyncHandler);
				observer.addListener(listener);
				context.getContentResolver().registerContentObserver(
						Downloads.Impl.CONTENT_URI, true, observer);
				allDownloadObserver = observer;
			} else {
				allDownloadObserver.addListener(listener);
			}
		}
		
	}
	
	/**
	 * The first listener for an id creates a HandlerThread and registers an observer on that row's
	 * URI alone; later listeners for the id join the existing observer.
	 */
	public void addDownloadItemListener(Context context,
			long downloadId, DownloadItemListener listener) {
		ContentResolver resolver = context.getContentResolver();			
		synchronized (this) {
			DownloadItemObserver observer = itemObservers.get(downloadId);
			if(observer == null){
				HandlerThread thread = new HandlerThread("registerDownloadListener");
				thread.setPriority(4);
				thread.start();			
				Handler asyncHandler = new Handler(thread.getLooper());
				observer = new DownloadItemObserver(context, downloadId,asyncHandler);
				
				itemObservers.put(downloadId, observer);
				observer.addListener(listener);
				Uri uri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, downloadId);
				resolver.registerContentObserver(uri, false, observer);
			}else{
				observer.addListener(listener);
			}	
		}
		
	}
	
	/**
	 * Drops all listeners for the id, unregisters its observer and removes it from the map; does
	 * nothing when no observer exists.
	 */
	public void removeAllDownloadItemListener(Context context,long downloadId){
		ContentResolver resolver = context.getContentResolver();			
		synchronized (this) {
			DownloadItemObserver observer = itemObservers.get(downloadId);
	
			if(observer != null){
				observer.removeAllListener();
				resolver.unregisterContentObserver(observer);		
				itemObservers.remove(downloadId);
				
				observer.quitLooper();
				observer = null;
			}
		}
		
	}
	
	/**
	 * Removes one listener; the observer is unregistered and removed only once its last listener
	 * is gone.
	 */
	public void removeDownloadItemListener(Context context,long downloadId, DownloadItemListener listener) {
		ContentResolver resolver = context.getContentResolver();			
		synchronized (this) {
			DownloadItemObserver observer = itemObservers.get(downloadId);
	
			if(observer != null){
				observer.removeListener(listener);
				int listenerCount = observer.listenerCount();
				if(listenerCount == 0){
					resolver.unregisterContentObserver(observer);		
					itemObservers.remove(downloadId);
					
					observer.quitLooper();
					observer = null;
				}
			}
		}
		
	}
	
	/**
	 * Watches the whole provider and hands the full list from queryAllDownloads to
	 * DownloadListeners on the main thread.
	 */
	class AllDownloadObserver extends ContentObserver {
		private List<DownloadListener> listeners;

		private Context context;
		private static final String TAG = "AllDownloadObserver";
	 
		void quitLooper() {
			Looper looperInThread = mHandler.getLooper();
			try{
				if(looperInThread != null){
					if(looperInThread != Looper.getMainLooper()){
						looperInThread.quit();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}

		public AllDownloadObserver(Context context, Handler handler) {
			super(handler);
			this.context = context;
		}

		synchronized int listenerCount() {
			return listeners == null ? 0 : listeners.size();
		}

		/**
		 * Rejects duplicates by identity, so one listener is never called twice for the same
		 * change.
		 */
		synchronized void addListener(DownloadListener listener) {
			if (listener != null) {
				if (listeners == null) {
					listeners = new ArrayList<DownloadListener>();
				}
				for (DownloadListener item : listeners) {
					if (item == listener) {
						return;
					}
				}
				listeners.add(listener);
			}
		}

		synchronized void removeListener(DownloadListener listener) {
			if (listeners != null) {
				listeners.remove(listener);
			}
		}
		
		synchronized void removeAllListener() {
			if (listeners != null) {
				listeners.clear();
			}
		}

		/**
		 * Posts to the main thread; appItems is null when there are no downloads.
		 */
		synchronized void notifyChanged(final List<DownloadAppItem> appItems) {
			if (listeners == null || listeners.size() == 0) {
				return;
			} else if (Looper.getMainLooper() == null) {
				return;
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (DownloadListener listener: listeners) {
						listener.onDownloadProcessing(appItems);
					}
				}
			});
		}

		@SuppressLint("Override")
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			onChange(selfChange);
		}

		/**
		 * Each change re-reads every download on the observer's thread; the read is skipped when
		 * nobody is listening.
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (listenerCount() > 0) {
				List<DownloadAppItem> appItems = DownloadManagerHelper.this
						.queryAllDownloads(context);
				notifyChanged(appItems);
			}
		}

	}

	/**
	 * Receives progress from ProgressHelper and rebuilds a DownloadAppItem from the raw fields. It
	 * forwards the item only when its description parses, so downloads without application data
	 * never reach item listeners.
	 */
	class OnDownloadProgressCallback implements ProgressHelper.DownloadProgressCallback{

		@Override
		public void onDownloading(long downloadId, String downloadUrl,
				String title, String dest, String desc, String mediaType,
				long date, long currentSize, long totalSize,  int status) {
			DownloadOutputItem item = DownloadUtility.extractData(downloadId, downloadUrl, title, dest, desc, mediaType, date, totalSize, currentSize, status);
			DownloadAppItem appItem = new DownloadAppItem(item);
			boolean hasApplicationData = parseDBExtraData(item.getDesc(), appItem);
			if(hasApplicationData){
				notifyProgress(appItem);
			}
			
		}
		
	}
	
	/**
	 * Only downloads with an entry in itemObservers are reported, and such entries exist only for
	 * ids given to addDownloadItemListener.
	 */
	void notifyProgress(DownloadAppItem appItem) {
		if(itemObservers != null){
			DownloadItemObserver contentObserver = itemObservers.get(appItem.getDownloadId());
			if(contentObserver != null){
				Log.d("reportProgress","contentObserver notifyChanged");
				contentObserver.notifyChanged(appItem);
			}
		}
	}

	private ProgressHelper.DownloadProgressCallback mProgressCallback;

	/**
	 * Both branches register the same callback instance with ProgressHelper; it is created once
	 * and then reused.
	 */
	synchronized void registerDownloadProgressListener() {
	
		if(mProgressCallback == null){
			mProgressCallback = new OnDownloadProgressCallback();	
			ProgressHelper.addDownloadListener(mProgressCallback);
		}else{
			ProgressHelper.addDownloadListener(mProgressCallback);
		}
		
		
	}
	/**
	 * Clears every ProgressHelper listener, not only this helper's callback.
	 */
	synchronized void removeDownloadProgressListener() {
		
		if(mProgressCallback != null){
			mProgressCallback = null;
		}
		ProgressHelper.removeAllDownloadListener();
	}

	/**
	 * Provider column holding the run/pause control flag.
	 */
	public static final String COLUMN_CONTROL = "control";
	
	/**
	 * Values written to and matched against the provider's status column by pauseDownload and
	 * resumeDownload; they differ from the small codes read back through DownloadManager queries.
	 */
	public static final int STATUS_PENDING = Downloads.Impl.STATUS_PENDING;
	public static final int STATUS_RUNNING = Downloads.Impl.STATUS_RUNNING;
	public static final int STATUS_PAUSED_BY_APP = Downloads.Impl.STATUS_PAUSED_BY_APP;
	/**
	 * Values stored in COLUMN_CONTROL.
	 */
	public static final int CONTROL_PAUSED = 1;
    public static final int CONTROL_RUN = 0;
	
	public static final int STATUS_QUEUED_FOR_WIFI = Downloads.Impl.STATUS_QUEUED_FOR_WIFI;
	public static final int STATUS_WAITING_FOR_NETWORK = Downloads.Impl.STATUS_WAITING_FOR_NETWORK;
	public static final int STATUS_SUCCESS = Downloads.Impl.STATUS_SUCCESS;

	public static final int STATUS_BAD_REQUEST = 400;
	public static final int STATUS_NOT_ACCEPTABLE = 406;
}
