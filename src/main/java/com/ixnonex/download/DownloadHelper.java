/*
 * Static helper that lets a Lua script layer (through LuaJInterface) or a Java caller (through
 * JavaCallbackInterface) enqueue app downloads with DownloadManagerHelper, query their records,
 * install the resulting APKs and fetch extra files with FileLoader. init must run first: it stores
 * the Context that nearly every other method reaches through getContext, starts the download
 * manager, sets the destination folder on a worker thread, schedules cleanup of stale records and
 * files, and restarts file loads saved in shared preferences. Results travel back as JSON
 * envelopes built by JsonMaker and pushed by the report methods to whichever callbacks are
 * registered. Per-app listeners are cached in downloadListeners so each app id maps to one
 * listener, and exit detaches them, drops the registrations and stops FileLoader tasks.
 */
package com.ixnonex.download;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.install.PackageUtils;
import com.android.common.install.ShellUtils;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FileListener;
import com.android.volley.toolbox.FileLoader;
import com.ixnonex.download.util.ApkCleaner;
import com.ixnonex.download.util.DeviceHelper;
import com.ixnonex.download.util.DeviceId;
import com.ixnonex.download.util.OptimizationHelper;
import com.ixnonex.luaj.LuaJInterface;
import com.ixnonex.tvpay.common.download.DownloadConfiguration;
import com.ixnonex.tvpay.common.download.DownloadManagerHelper;
import com.ixnonex.tvpay.common.download.DownloadStatus;
import com.ixnonex.tvpay.common.download.ext.DownloadAppItem;
import com.ixnonex.tvpay.common.download.ext.SampleDownloadItemListener;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {
	
	/**
	 * First segment of the download sub path; initDownloadFolder appends the package name and a
	 * hash of it to build DownloadConfiguration.DESTINATION_SUB_PATH.
	 */
	public static final String DOWNLOAD_SUB_PATH = "appdownload";

	/**
	 * Key under which registerDownloadReportMethod stores the Lua function id; download, install
	 * and file reports all look it up, so one Lua function receives every kind of report.
	 */
	private static final String FUNC_REPORT_STATUS = "reportStatus";
	/**
	 * The string tags go into the "tag" field of each JSON envelope; the int tags are what Java
	 * callbacks receive, and the reports in this class send 100, 102 and 104.
	 */
	public static final String KEY_TAG_DOWNLOAD = "download";
	public static final int KEY_TAG_DOWNLOAD_INT = 100;
	public static final String KEY_TAG_DOWNLOAD_LIST = "download_list";
	public static final int KEY_TAG_DOWNLOAD_LIST_INT = 101;
	public static final String KEY_TAG_INSTALL = "install";
	public static final int KEY_TAG_INSTALL_INT = 102;
	public static final String KEY_TAG_APP = "app";
	public static final int KEY_TAG_APP_INT = 103;
	public static final String KEY_TAG_FILE = "file";
	public static final int KEY_TAG_FILE_INT = 104;
	/**
	 * Every JSON string built here has the shape {"tag": ..., "content": ...}.
	 */
	public static final String KEY_1_TAG = "tag";
	public static final String KEY_1_CONTENT = "content";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_DOWNLOAD_STATUS = "download_status";
	public static final String KEY_DEST_PATH = "dest_path";
	public static final String KEY_VERSION = "version";
	public static final String KEY_VERSION_INT = "version_int";
	/**
	 * Same text as KEY_INSTALL_FAIL_REASON; this one is used inside download envelopes, the other
	 * inside install envelopes.
	 */
	public static final String KEY_FIAL_REASON = "fail_reason";
	public static final String KEY_DOWNLOAD_STATUS_INT = "status_int";
	public static final String KEY_FIAL_REASON_INT = "reason_int";

	public static final String KEY_CURRENT_BYTES = "current_bytes";
	public static final String KEY_TOTAL_BYTES = "total_bytes";

	public static final String KEY_INSTALL_RESULT = "install_result";
	public static final String KEY_PACKAGE_NAME = "package_name";

	public static final String KEY_INSTALL_FAIL_REASON = "fail_reason";
	public static final String KEY_FILE_URL = "url";
	public static final String KEY_FILE_STATUS = "flag";

	// inner fail reason
	public static enum LocalFailReason {
		/**
		 * Each constant carries a display message in msg.
		 */
		INVALID_URL("下载地址错误"), ALREADY_DOWNLOAD("已经在下载中"), INVALID_PARAMTER(
				"非法参数"), SDCARD_NOT_READ("无法读取内存卡"), SDCARD_NO_SPACE("内存卡空间不足");
		public final String msg;

		private LocalFailReason(String msg) {
			this.msg = msg;
		}
	}

	private static final String TAG = "DownloadHelper";

	private static final boolean DEBUG = false;

	/**
	 * Set by init; getContext throws when it is still null.
	 */
	public static Context sContext;
	private static LuaJInterface sLuaJInterface;
	private static JavaCallbackInterface sJavaInterface;

	/**
	 * App ids whose pending and running progress reports are dropped by
	 * MySampleDownloadItemListener; paused, successful and failed reports are still sent. Only
	 * exit clears it.
	 */
	private static Set<String> ignoredNofiedAppIds = new HashSet<String>();

	/**
	 * One listener per app id, filled by obtainDownloadListener and emptied by
	 * removeDownloadListener and exit.
	 */
	public static Map<String, MySampleDownloadItemListener> downloadListeners = new HashMap<String, MySampleDownloadItemListener>();

	/**
	 * Maps a report method name to its Lua function id; only FUNC_REPORT_STATUS is ever stored.
	 */
	private static Map<String, Integer> luaMethodsMap = new HashMap<String, Integer>();

	/**
	 * Returned by the query methods in place of JSON when nothing qualifies, so callers compare
	 * against this field.
	 */
	public static String NULL = "";

	/**
	 * Compared with the result of PackageUtils.adbInstall and also sent as the reason code in
	 * success reports.
	 */
	public static final int INSTALL_SUCCESS = 1;

	private static Handler mHandler = new Handler(Looper.getMainLooper());

	
    /**
     * Codes reported as fail_reason in install envelopes; parseInstallCode maps PackageUtils codes
     * onto them, and FILE_NOT_EXIST is set directly when a record or file is missing.
     */
    public final static int INSTALL_FAILED_ALREADY_EXISTS = -1;
    public final static int INSTALL_FAILED_INSUFFICIENT_STORAGE = -2;
    public final static int INSTALL_FAILED_OLDER_SDK = -3;
    public final static int INSTALL_FAILED_MISSING_FEATURE = -4;
    public final static int INSTALL_FAILED_PERMISSION = -5;
    public final static int INSTALL_FAILED_FILE_NOT_EXIST = -6;
    public final static int INSTALL_FAILED_OTHER = -7;

	public synchronized static void init(Context context,
			LuaJInterface luaJInterface, JavaCallbackInterface javaInterface) {
		// The context is stored before anything else because initDownloadFolder,
		// getDownloadManagerHelper and the cleanup all go through getContext.
		sContext = context;
		sLuaJInterface = luaJInterface;
		sJavaInterface = javaInterface;
		// Only logs; interfaces can still be registered later with the register methods.
		if (sLuaJInterface == null && sJavaInterface == null) {
			Log.e(TAG,
					"LuaJInterface and JavaCallbackInterface both are null, you should call 'registerLuaJInterface' or 'registerJavaInterface' if you expect to get notified "
							);
		}

		// The folder setup runs on its own thread, so init returns before the destination root and
		// sub path are configured.
		new Thread() {

			@Override
			public void run() {
				initDownloadFolder();
			}

		}.start();

		DownloadManagerHelper downloadManagerHelper = getDownloadManagerHelper();
		downloadManagerHelper.start();

		// With a null app id no record matches by id, so every existing file is judged by age
		// alone in findInvalidData.
		removeInvalidFiles(null);
		// Restarts loads for files recorded as not yet loaded in an earlier run.
		readDownLoadImages();

	}

	/**
	 * The shorter init overloads pass null for whichever interface is not given.
	 */
	public synchronized static void init(Context context,
			JavaCallbackInterface javaInterface) {
		init(context, null, javaInterface);
	}

	public synchronized static void init(Context context,
			LuaJInterface luaJInterface) {
		init(context, luaJInterface, null);
	}

	public synchronized static void init(Context context) {
		init(context, null, null);
	}

	private static void initDownloadFolder() {
		String packageName = getContext().getPackageName();

		// For a package "a.b" the sub path becomes "appdownload/a.b." followed by the absolute
		// value of "a.b".hashCode(), so each host package gets its own folder.
		DownloadConfiguration.DESTINATION_SUB_PATH = DOWNLOAD_SUB_PATH + "/"
				+ packageName + "." + Math.abs(packageName.hashCode());

		String bestMatchsFolder = DeviceHelper.getBestMatchsFolder(getContext());

		// When no storage folder is found this only logs, and the configuration keeps whatever
		// default root it already had.
		if (bestMatchsFolder == null) {
			Log.e(TAG, "No storge");
		} else {

			DownloadConfiguration config = DownloadConfiguration
					.getInstance(getContext());
			config.setDefaultDestinationRootFolder(bestMatchsFolder);
		}
	}

	// 8.解注册
	public synchronized static void exit() {
		// Listeners are detached through removeDownloadListener, which still calls getContext;
		// sContext itself is not cleared, so query methods keep working after exit.
		unregisterDownloadReportMethod();
		unregisterLuaJInterface();
		unregisterJavaInterface();
		removeDownloadListener();
		ignoredNofiedAppIds.clear();
		downloadListeners.clear();
		luaMethodsMap.clear();
		FileLoader fileLoader = FileLoader.getInstance();
		fileLoader.stopTasks();
	}

	/**
	 * The register and unregister methods lock the class, the same lock the private getters use.
	 */
	public synchronized static void registerLuaJInterface(
			LuaJInterface luaJInterface) {
		sLuaJInterface = luaJInterface;
	}

	public synchronized static void registerJavaInterface(
			JavaCallbackInterface javaInterface) {
		sJavaInterface = javaInterface;
	}

	public synchronized static void unregisterLuaJInterface() {
		sLuaJInterface = null;
	}

	public synchronized static void unregisterJavaInterface() {
		sJavaInterface = null;
	}

	private static synchronized LuaJInterface getLuaJInterface() {
		return sLuaJInterface;
	}

	private static synchronized JavaCallbackInterface getJavaInterface() {
		return sJavaInterface;
	}

	private static synchronized Context getContext() {
		// Nearly every public method reaches this check, so calling them before init throws a
		// RuntimeException.
		if (sContext == null) {
			throw new RuntimeException(
					"Context is null! Please call 'init' firstly!");
		}
		return sContext;
	}

	public static String getUniqueKey() {
		return DeviceId.getUniqueKey(getContext());
	}
	
	public static String getDeviceName() {
		return DeviceId.getDeviceName();
	}

	private static DownloadManagerHelper getDownloadManagerHelper() {
		Context context = getContext();
		return DownloadManagerHelper.getInstance(context);
	}

	/**
	 * Parse the error code to custom value.
	 * 
	 * @param error
	 *            the install result code returned by {@link PackageUtils}
	 * @return an custom error code defined in this class
	 */
	private static int parseInstallCode(int error) {
		// Example: PackageUtils.INSTALL_FAILED_DUPLICATE_PACKAGE and INSTALL_FAILED_ALREADY_EXISTS
		// both become -1; any code not listed becomes -7.
		int result;
		switch (error) {
		case PackageUtils.INSTALL_FAILED_PERMISSION:
			result = INSTALL_FAILED_PERMISSION;
			break;
		case PackageUtils.INSTALL_FAILED_MISSING_FEATURE:
			result = INSTALL_FAILED_MISSING_FEATURE;
			break;
		case PackageUtils.INSTALL_FAILED_OLDER_SDK:
			result = INSTALL_FAILED_OLDER_SDK;
			break;
		case PackageUtils.INSTALL_FAILED_DUPLICATE_PACKAGE:
		case PackageUtils.INSTALL_FAILED_ALREADY_EXISTS:
			result = INSTALL_FAILED_ALREADY_EXISTS;
			break;
		case PackageUtils.INSTALL_FAILED_INSUFFICIENT_STORAGE:
			result = INSTALL_FAILED_INSUFFICIENT_STORAGE;
			break;
		default:
			result = INSTALL_FAILED_OTHER;
		}
		return result;
	}

	/**
	 * install the apk at the given path silently
	 * 
	 * @param filepath
	 *            the absolute file path to install
	 */
	public static void installAppSilentlyByPath(final String filepath) {
		// The install runs on a new thread so the caller returns at once; the result is reported
		// with a null app id and the given path, and there is no fallback to the normal installer.
		new Thread() {

			@Override
			public void run() {
				int r = PackageUtils.adbInstall(filepath);
				if (r == INSTALL_SUCCESS) {
					reportInstalllResult(null, filepath, true, INSTALL_SUCCESS);
				} else {
					reportInstalllResult(null, filepath, false, parseInstallCode(r));
				}
			}

		}.start();
	}
	
	public static void startApp(String packageName) {	
		// Resolves the launcher activity on the calling thread and posts startActivity to the main
		// looper; when getIntent returns null nothing happens.
		final Context context = getContext();
		final PackageManager pm = context.getPackageManager();
		
		final Intent intent = getIntent(packageName, pm);
		
		if (intent != null) {
			// Only the post itself is inside this try; startActivity runs later on the main
			// thread.
			try {
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});	
			} catch(Exception e) {
				// ignored
			}
		}		
	}
	
	/**
	 * Returns an intent only when the package has exactly one launcher activity; zero or several
	 * matches give null.
	 */
	private static Intent getIntent(String packageName, PackageManager pm) {
		Intent intent = null;
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);
		if (apps != null && apps.size() == 1) {
			ResolveInfo resolveInfo = apps.get(0);
			ComponentName componentName = new ComponentName(packageName,
					resolveInfo.activityInfo.name);
			// run intent with the component name
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(componentName);
			// start the app in a new task
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		return intent;
	}

	public static void uninstallApp(String packageName) {
		Context context = getContext();
		// ACTION_DELETE with a "package:" URI opens the system uninstall screen;
		// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
		Uri packageURI = Uri.parse("package:"+packageName);
		Intent uninstallIntent =
		        new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(uninstallIntent);		
	}
	
	public static void cleanApks() {
		ApkCleaner apkCleaner = new ApkCleaner(getContext());
		apkCleaner.clean();
	}
	
	public static void killApps() {
		OptimizationHelper.killProcess2(getContext());
	}
	
	/**
	 * install the apk, if no root permission, use normal installation method
	 * 
	 * @param filepath
	 *            the absolute file path to install
	 */
	public static void installAppByPath(String filepath) {
		createdownLoadFile("");
		if (filepath.startsWith("file://")) {
			filepath = Uri.parse(filepath).getPath();
		}
		setPermission(filepath);
		// With root the silent install is tried; success is reported, while a failure falls
		// through to the normal installer without a failure report from here.
		if (ShellUtils.checkRootPermission()) {
			int r = PackageUtils.adbInstall(filepath);
			if (r == INSTALL_SUCCESS) {
				reportInstalllResult(null, filepath, true, INSTALL_SUCCESS);
			} else {

				installAppNormallyByPath(filepath);
			}
		} else {
			installAppNormallyByPath(filepath);
		}
	}

	@SuppressLint("NewApi")
	public static void setPermission(String filepath) {
		if (filepath.startsWith("file://")) {
			filepath = filepath
					.substring("file://".length());
		}
		File file = new File(filepath);
		// Only app-private files under /data/data are changed; any other path is left alone.
		if (!file.getAbsolutePath().startsWith("/data/data"))
			return;
		// The APK itself becomes readable by all users, not just the owner.
		file.setReadable(true, false);
		// The first pattern that matches gives the parent; the greedy ".+" extends to the last
		// "/files" or "/cache" segment it can reach.
		String props[] = { "^/data/data/.+/files", "^/data/data/.+/cache" };
		String parent = null;
		for (String p : props) {
			Matcher m = Pattern.compile(p).matcher(filepath);
			if (m.find()) {
				parent = m.group();
				break;
			}
		}
		if (parent == null)
			return;
		// Example: "/data/data/p/files/a/b/x.apk" gives parent "/data/data/p/files" and relative
		// path "a/b/x.apk"; the +1 skips the slash.
		String relativePath = filepath.substring(parent.length() + 1);
		String[] split = relativePath.split("/");
		ArrayList<String> list_toGrant = new ArrayList<String>();
		// The last element is the file itself, so only the directories a and b are collected.
		for (int i = 0; i < split.length - 1; i++) {
			list_toGrant.add(split[i]);
		}
		File f = null;
		// Each directory is built on the previous one, so files/a and then files/a/b become
		// readable and searchable by all users.
		for (int i = 0; i < list_toGrant.size(); i++) {
			if (f == null)
				f = new File(parent, list_toGrant.get(i));
			else
				f = new File(f.getAbsolutePath(), list_toGrant.get(i));
			f.setReadable(true, false);
			f.setExecutable(true, false);
		}
	}
	
	/**
	 * install the downloaded apk of the app silently, the apk is stored in the
	 * path depend on the {@link DownloadConfiguration}
	 * 
	 * @param appId
	 *            the app id to specify the apk to install
	 */
	public static void installAppSilentlyByAppId(final String appId) {
		new Thread() {

			@Override
			public void run() {
				// The record lookup runs on the worker thread; a missing record or a failing
				// checkFile is reported as INSTALL_FAILED_FILE_NOT_EXIST.
				DownloadManagerHelper helper = getDownloadManagerHelper();
				List<DownloadAppItem> list = helper
						.queryDownloadForAppId(appId);

				if (list != null) {
					// Java assertions are normally off at run time, so this does not check
					// anything and the first record is used.
					assert list.size() == 1;
					DownloadAppItem o = list.get(0);

					// check if the file exist and length match if
					// downloadstatus==successful
					if (checkFile(o)) {
						String dest = o.getDest();
						// The destination is stored as a URI; getPath turns it into a file path
						// for the installer.
						String path = Uri.parse(dest).getPath();
						int r = PackageUtils.adbInstall(path);
						if (r == INSTALL_SUCCESS) {
							reportInstalllResult(appId, null, true, INSTALL_SUCCESS);
						} else {

							reportInstalllResult(appId, null, false, parseInstallCode(r));
						}

					} else {
						reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
					}
				} else {
					reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
				}
			}

		}.start();

	}

	public static void installAppByAppId(String appId) {
		// Runs on the caller's thread; unlike the silent variant, a failed adbInstall here falls
		// back to the normal installer.
		createdownLoadFile("");
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryDownloadForAppId(appId);

		if (list != null) {
			assert list.size() == 1;
			DownloadAppItem o = list.get(0);

			// check if the file exist and length match if
			// downloadstatus==successful
			if (checkFile(o)) {
				String dest = o.getDest();
				String path = Uri.parse(dest).getPath();
				
				int r = PackageUtils.adbInstall(path);
				if (r == INSTALL_SUCCESS) {
					reportInstalllResult(appId, null, true, INSTALL_SUCCESS);
				} else {
					
					installAppNormallyByPath(Uri.parse(o.getDest()).getPath());
				}
				
			} else {
				reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
			}
		} else {
			reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
		}
	}

	public static void installAppNormallyByAppId(String appId) {
		createdownLoadFile("");
		// Skips checkFile; the file check happens in installAppNormallyByPath, which reports a
		// missing file itself.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryDownloadForAppId(appId);

		if (list != null) {
			assert list.size() == 1;
			DownloadAppItem o = list.get(0);
			installAppNormallyByPath(Uri.parse(o.getDest()).getPath());
		} else {
			reportInstalllResult(appId, null, false, INSTALL_FAILED_FILE_NOT_EXIST);
		}
	}

	public static void installAppNormallyByPath(String filepath) {

		createdownLoadFile("");

		// Opening a read descriptor through the ContentResolver is the existence check: any
		// exception, whether from opening, setPermission or installNormal, is logged and reported
		// as INSTALL_FAILED_FILE_NOT_EXIST.
		if (filepath.startsWith("file://")) {
			filepath = Uri.parse(filepath).getPath();
		}

		File file = new File(filepath);
		// report error and return if file doesn't exist
		try {
			getContext().getContentResolver()
					.openFileDescriptor(Uri.fromFile(file), "r").close();
			setPermission(filepath);
			// No success report is sent from this method.
			PackageUtils.installNormal(getContext(), file.getAbsolutePath());

		} catch (Exception e) {
			Log.e("installAppNormallyByPath", String.format(
					"installAppNormallyByPath error(%s)", filepath), e);
			reportInstalllResult(null, filepath, false, INSTALL_FAILED_FILE_NOT_EXIST);
		}

	}

	public static void registerDownloadReportMethod(int funcId) {
		// funcId is the id LuaJInterface.callLuaFunctionWithString is called with for every
		// report.
		registerLuaMethod(FUNC_REPORT_STATUS, funcId);
	}

	public static void removeInvalidFiles(String appId) {
		// The cleanup runs on a worker thread; appId names the record whose version is compared
		// with this app's own version code.
		removeInvalidDeleyed(appId);
	}

	/**
	 * Sorts records into paths to keep and download ids to drop. A null path or id, or a missing
	 * file, drops the record; a record for another id is kept while its file is younger than
	 * INVALID_INTERVAL; the record for appId is kept only if its versionInt is at least this app's
	 * installed versionCode. Example: installed version 20, record version 19, so the record is
	 * dropped.
	 */
	private static void findInvalidData(String appId,
			ArrayList<String> pathsToKeep, ArrayList<Long> recordsToRemove) {

		Context context = getContext();
		String packageName = context.getPackageName();

		PackageInfo app = loadPackageInfo(getContext().getPackageManager(), packageName);
		int versionCode = app.versionCode;

		DownloadManagerHelper helper = getDownloadManagerHelper();

		List<DownloadAppItem> list = helper.queryAllDownloads(context);

		if (list != null) {
			for (DownloadAppItem o : list) {
				String id = o.getGameId();
				String dest = o.getDest();
				String path = Uri.parse(dest).getPath();
				if (path == null || id == null) {
					Log.e("DownloadManager", String.format(
							"path(%s) or id(%s) is null, remove %s. ", path, id,
							o.getTitle()));
					recordsToRemove.add(o.getDownloadId());
					continue;
				}
				if(!checkFileExist(path)){
					recordsToRemove.add(o.getDownloadId());
				}else if (!id.equals(appId)) {
					if (checkFileValid(path)) {
						pathsToKeep.add(path);
					} else {
						recordsToRemove.add(o.getDownloadId());
					}
				} else {
					if (versionCode <= o.getVersionInt()) {
						pathsToKeep.add(path);
					} else {
						recordsToRemove.add(o.getDownloadId());
					}
				}
			}
		}
	}
	
	/**
	 * Same rules as the overload above, but the record matched on version is the one whose package
	 * name equals this app's own package.
	 */
	private static void findInvalidData(ArrayList<String> pathsToKeep,
			ArrayList<Long> recordsToRemove) {

		Context context = getContext();
		String packageName = context.getPackageName();

		PackageInfo app = loadPackageInfo(getContext().getPackageManager(), packageName);
		int versionCode = app.versionCode;

		DownloadManagerHelper helper = getDownloadManagerHelper();

		List<DownloadAppItem> list = helper.queryAllDownloads(context);

		if (list != null) {
			for (DownloadAppItem o : list) {
				String mPackageName = o.getPackageName();
				String dest = o.getDest();
				String path = Uri.parse(dest).getPath();
				if (path == null) {					
					Log.e("DownloadManager", "Path is null" + o.getTitle());
					recordsToRemove.add(o.getDownloadId());
					continue;
				}
				if(!checkFileExist(path)){
					recordsToRemove.add(o.getDownloadId());
				}else if (!mPackageName.equals(packageName)) {
					if (checkFileValid(path)) {
						pathsToKeep.add(path);
					} else {
						recordsToRemove.add(o.getDownloadId());
					}
				} else {
					if (versionCode <= o.getVersionInt()) {
						pathsToKeep.add(path);
					} else {
						recordsToRemove.add(o.getDownloadId());
					}
				}
			}
		}
	}

	/**
	 * Deletes files under the download sub path on every writable mount point and in the internal
	 * folder, then removes the dropped records from the download manager.
	 */
	private static void removeData(final ArrayList<String> pathsToKeep,
			ArrayList<Long> recordsToRemove) {
		String sub = DownloadConfiguration.DESTINATION_SUB_PATH;
		List<DeviceHelper.MountPoint> mounts = DeviceHelper.getWritableMountPoints(getContext());
		FileFilter fileFilter = new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				for (String p : pathsToKeep) {
					if (p.contains(pathname.getName())) {
						return false;
					}
				}
				return true;
			}
		};
		
		
		for(DeviceHelper.MountPoint mountPoint : mounts) {
			File rootDir = new File(mountPoint.path, sub);
			removeFile(rootDir.getAbsolutePath(), fileFilter);
		}

		File internalFolder = DeviceHelper.getInternalFolder(getContext());
		File rootDir = new File(internalFolder, sub);
		removeFile(rootDir.getAbsolutePath(), fileFilter);
		
		// Records go only after the files are deleted.
		for (long id : recordsToRemove) {
			getDownloadManagerHelper().removeDownload(id);
		}
	}

	private static boolean checkFileValid(String path) {
		// True while the file was modified within INVALID_INTERVAL of now; a file that does not
		// exist reports 0 as its modification time and so is never valid.
		File file = new File(path);
		return file.lastModified() + INVALID_INTERVAL >= System
				.currentTimeMillis();
	}

	private static boolean checkFileExist(String path ){
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 15 days in milliseconds: 15 * 24 * 60 * 60 * 1000 = 1,296,000,000.
	 */
	public static long INVALID_INTERVAL = 15 * 24 * 60 * 60 * 1000L;

	public static void unregisterDownloadReportMethod() {
		// Clears every Lua mapping, not only the report method.
		luaMethodsMap.clear();
	}

	/**
	 * check if an app is installed
	 * 
	 * @param packageName
	 *            package name to specified the app
	 * @return json string
	 */
	public static String queryPackageInfo(String packageName) {
		// Gives an envelope tagged "app" with version name, version code and package name, or NULL
		// when the package is not installed.
		PackageInfo app = loadPackageInfo(getContext().getPackageManager(), packageName);
		return app == null ? NULL : JsonMaker.generate(app);
	}

	public static String getUsableSpace() {
		// Usable bytes on the primary external storage as a decimal string, or "-1" when it is not
		// mounted or any exception occurs.
		long ret = -1;
		try {
			String externalStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState) ) {
				File path = Environment.getExternalStorageDirectory()
						.getAbsoluteFile();
				ret = DeviceHelper.getUsableSpace(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(ret);
	}

	/**
	 * check if there is available space on device
	 * 
	 * @param expect
	 *            expectedSpace in bytes
	 * @return true if a folder with enough space was found
	 */
	public static boolean hasEnougthSpace(String expect) {
		// A value that does not parse as a long gives false; otherwise true as soon as
		// DeviceHelper finds some folder with room for that many bytes.
		boolean hasSpace = false;
		long size;
		try {
			size = Long.parseLong(expect);
		} catch (Exception e) {
			return hasSpace;
		}
		String bestMatchsFolder = DeviceHelper.getBestMatchsFolder(getContext(), size);
		if(bestMatchsFolder!=null){
			hasSpace = true;
		}		
		return hasSpace;
	}

	/**
	 * remove file
	 * 
	 * @param path
	 *            file or folder
	 * @return true if removed successful, else false
	 */
	public static boolean removeFile(String path) {
		// Children are deleted first, directories recursively, so the final delete can succeed;
		// the return value only reflects deleting the top item. A plain file skips the loop and is
		// deleted directly.
		File file = new File(path);
		if (file.isDirectory() && file.exists()) {
			File[] files = file.listFiles();

			if (files != null)
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null && files[i].isDirectory()) {
						removeFile(files[i].getAbsolutePath());
					} else {
						files[i].delete();
					}
				}
		}
		return file.delete();
	}

	public static boolean removeFile(String path, FileFilter fileFilter) {
		// Only entries accepted by the filter are deleted or descended into; rejected entries
		// remain, so deleting a directory that still holds them returns false.
		File file = new File(path);
		if (file.isDirectory() && file.exists()) {
			File[] files = file.listFiles(fileFilter);
			if (files != null)
				for (int i = 0; i < files.length; i++) {
					if (files[i] != null && files[i].isDirectory()) {
						removeFile(files[i].getAbsolutePath(), fileFilter);
					} else {
						files[i].delete();
						Log.v("DownloadManager", "deleting  file " + files[i]);
					}
				}
		}
		return file.delete();
	}

	public static String queryDownload(String gameId) {
		// Returns the record's envelope, or NULL when there is no record or checkFile rejects it;
		// checkFile may delete the record as a side effect.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryDownloadForAppId(gameId);
		
		String result;
		if (list != null) {
			assert list.size() == 1;
			DownloadAppItem o = list.get(0);

			// check if the file exist and length match if
			// downloadstatus==successful
			result = checkFile(o) ? JsonMaker.generate(o) : NULL;
		} else {
			result = NULL;
		}
		
		return result;
	}

	private static boolean checkFile(DownloadAppItem o) {
		// Only SUCCESSFUL records are checked. A missing file removes the record and returns
		// false; a length different from the total bytes returns false but keeps the record; every
		// other status returns true.
		boolean ok = false;
		DownloadManagerHelper helper = getDownloadManagerHelper();

		String dest = o.getDest();
		String path = Uri.parse(dest).getPath();
		if (o.getStatus() == DownloadStatus.STATUS_SUCCESSFUL) {
			File file = new File(path);
			boolean exists = file.exists();
			if (!exists) {
				Log.e(TAG,
						String.format("checkFile file(%s) not exists", file));
				helper.removeDownload(o.getDownloadId());
				return ok;
			} else {
				long length = file.length();
				if (length != o.getTotalBytes()) {
					Log.e(TAG, String.format(
							"checkFile file(%s) size not matches",
							file));
					return ok;
				}
			}
		}
		return true;
	}

	private static void removeInvalidDeleyed(final String appId) {
		// Both phases run on one worker thread; any exception is logged and ends the cleanup.
		new Thread() {

			@Override
			public void run() {
				try {
					ArrayList<String> pathsToKeep = new ArrayList<String>();
					ArrayList<Long> recordsToRemove = new ArrayList<Long>();
					findInvalidData(appId, pathsToKeep, recordsToRemove);
					removeData(pathsToKeep, recordsToRemove);
				} catch (Exception e) {
					Log.e(TAG, "Remove invalid data error", e);
				}

			}

		}.start();

	}

	public static String queryAllDownloads() {
		// Each record is passed through checkFile, which can remove stale records, and NULL is
		// returned when none survive.
		DownloadManagerHelper helper = getDownloadManagerHelper();

		List<DownloadAppItem> list = helper.queryAllDownloads(getContext());
		
		String result;
		if (list != null) {	
			List<DownloadAppItem> appsVaild = new ArrayList<DownloadAppItem>();
			for (DownloadAppItem o : list) {
				if(checkFile(o)){
					appsVaild.add(o);
				}
			}
			// The list envelope holds each item's JSON as a string element, not as a nested
			// object.
			result = appsVaild.size() > 0 ? JsonMaker.generate(appsVaild) : NULL;			
		} else {
			result = NULL;
		}
		
		return result;
	}

	public static void addDownloadListener() {
		// Re-attaches the cached listener to every record still pending, running, paused or
		// failed; finished records are skipped.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryAllDownloads(getContext());
		if (list != null && list.size() > 0) {
			for (DownloadAppItem o : list) {
				if (o.getStatus() == DownloadStatus.STATUS_PENDING
						|| o.getStatus() == DownloadStatus.STATUS_RUNNING
						|| o.getStatus() == DownloadStatus.STATUS_PAUSED
						|| o.getStatus() == DownloadStatus.STATUS_FAILED) {
					helper.addDownloadItemListener(getContext(),
							o.getDownloadId(),
							obtainDownloadListener(o.getGameId()));
				}
			}
		}
	}

	private synchronized static void removeDownloadListener() {
		// Detaches all listeners from every record, then empties the cache so the next
		// obtainDownloadListener creates a fresh one.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryAllDownloads(getContext());
		if (list != null && list.size() > 0) {
			for (DownloadAppItem o : list) {
				helper.removeAllDownloadItemListener(getContext(),
						o.getDownloadId());
			}
		}
		downloadListeners.clear();
	}

	public synchronized static void ignoreDownloadProgress(String appId) {
		ignoredNofiedAppIds.add(appId);
	}

	public synchronized static boolean isIgnoredDownloadProgress(String appId) {
		return ignoredNofiedAppIds.contains(appId);
	}

	/**
	 * Reuses an existing record for the app when it still fits the request and otherwise starts a
	 * new download.
	 */
	public static void sendDownloadRequest(String url, String appId,
			String ver_name, int versionInt, int targetSize, String desc, String md5,
			String packageName) {
		List<DownloadAppItem> list = null;
		DownloadManagerHelper helper = getDownloadManagerHelper();
		list = helper.queryDownloadForAppId(appId);

		helper.queryAllDownloads(getContext());

		if (list != null && list.size() != 0) {
			assert list.size() == 1;
			DownloadAppItem o = list.get(0);

			String dest = o.getDest();
			String path = Uri.parse(dest).getPath();

			File file = new File(path);
			// A record whose file is gone is dropped, and a new download follows below.
			if (!file.exists()) {
				helper.removeDownload(o.getDownloadId());
			} else {
				DownloadStatus status = o.getStatus();

				int version_int = o.getVersionInt();

				// The stored record is at least as new as the request. Example: stored version 5
				// and requested 4 is handled by status; requested 6 drops the old record and
				// downloads again.
				if (version_int >= versionInt) {
					String json = null;
					switch (status) {
					case STATUS_PENDING:
					// Already downloading: attaching the listener is enough, as progress arrives
					// through it.
					case STATUS_RUNNING: {
						helper.addDownloadItemListener(getContext(),
								o.getDownloadId(),
								obtainDownloadListener(appId));
						return;
					}

					// Already finished: listeners are detached and the final status is reported
					// once.
					case STATUS_SUCCESSFUL: {
						helper.removeAllDownloadItemListener(getContext(),
								o.getDownloadId());
						json = JsonMaker.generate(o);
						reportDownloadStatus(json);
						return;
					}
					case STATUS_PAUSED:
					// The listener is attached before resuming so no progress callback is missed.
					case STATUS_FAILED: {
						Log.d(TAG, String.format("downloadAndUpdate status is [%s]",
								status));
						helper.addDownloadItemListener(getContext(),
								o.getDownloadId(),
								obtainDownloadListener(appId));
						helper.resumeDownload(o.getDownloadId());
						return;
					}
					// Any other status returns without starting a download.
					default:
						return;
					}
				} else {
					helper.removeDownload(o.getDownloadId());
				}
			}

		}
		long id = doDownload(url, appId, ver_name, versionInt, targetSize, desc,
				md5, packageName);
		// A negative id means the download manager refused the request, so a FAILED item built
		// from the request parameters is reported instead.
		if (id < 0) {
			DownloadAppItem app = new DownloadAppItem(url, appId, desc, null,
					ver_name, versionInt, targetSize, md5);
			app.setStatus(DownloadStatus.STATUS_FAILED);
			String json = JsonMaker.generate(app);
			reportDownloadStatus(json);
		}
	}
	
	/**
	 * Turns FileLoader results into "file" reports. A success queues the URL in loadedFiles for
	 * the watcher thread, which later decrements rLoadCount; a failure decrements rLoadCount here.
	 */
	static class MyFileListener implements FileListener{

		String url ;
		
		public MyFileListener(String url) {
			this.url = url;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(TAG,"onErrorResponse " + url, error );
			String json = JsonMaker.generate(url, false);
			reportLoadFileStatus(json);
			rLoadCount--;
		}

		@Override
		public void onResponse(FileLoader.FileContainer response, boolean isImmediate) {
			// An immediate response without a file is ignored; only a later response with no file
			// counts as a failure.
			if(! isImmediate || response.getFile() != null) {
				if(response.getFile() != null){
					String json = JsonMaker.generate(url, true);
					reportLoadFileStatus(json);
					loadedFiles.add(url);
				}else{
					String json = JsonMaker.generate(url, false);
					reportLoadFileStatus(json);
					rLoadCount--;
				}
			}
		}		
	}
	
	static String urls[] = {
		"http://i2.sinaimg.cn/dy/2013/1225/U10074P1DT20131225200323.png"
	};
	/**
	 * dFiles holds the tracked (url, folder, loaded) entries that are persisted; tmp_addFiles
	 * queues new requests; loadedFiles queues finished URLs; rLoadCount counts outstanding loads;
	 * ListenerStarted keeps one watcher thread at a time.
	 */
	private static ArrayList<DFile> dFiles = new ArrayList<DFile>();
	private static List<String> loadedFiles = Collections.synchronizedList(new ArrayList<String>());
	private static List<String[]> tmp_addFiles = Collections.synchronizedList(new ArrayList<String[]>());
	static boolean resetImageStarted = false;
	public static int rLoadCount = 0;
	public static boolean ListenerStarted = false;
	/**
	 * Starts the load, counts it and queues it for tracking. With saveImages true the first such
	 * call starts resetImagesInfo; later calls leave the queued entry for the running watcher
	 * thread to pick up.
	 */
	public static void loadImage(String url, String folder, boolean saveImages){
		FileLoader fileLoader = FileLoader.getInstance();
		fileLoader.loadFile(url, folder, true, new MyFileListener(url));
		rLoadCount++;
		tmp_addFiles.add(new String[]{url, folder});
		if(saveImages){
			if(! resetImageStarted){
				resetImageStarted = true;
				resetImagesInfo();
			}
		}
	}
	private synchronized static void setImageFiles(){
		// Drains the queue: a request with the same url and folder as a tracked entry marks that
		// entry not loaded instead of adding a duplicate; null or short entries are skipped. The
		// list is persisted afterwards.
		while(tmp_addFiles.size()>0){
			String[] imgInfo = tmp_addFiles.get(0);
			tmp_addFiles.remove(0);
			if(imgInfo!=null){
				if(imgInfo.length>=2){
					if(imgInfo[0]!=null&&imgInfo[1]!=null){
						String url = imgInfo[0];
						String folder = imgInfo[1];
						boolean isExists = false;
						for(int i=0;i<dFiles.size();i++){
							DFile dfile = dFiles.get(i);
							if(dfile.url.equals(url)&&dfile.floder.equals(folder)){
								dfile.isLoaded = false;
								isExists = true;
								break;
							}
						}
						if(! isExists){				
							DFile dfile = new DFile();
							dfile.url = url;
							dfile.floder = folder;
							dfile.isLoaded = false;
							dFiles.add(dfile);
						}
					}
				}
			}
		}
		saveDownLoadImages();
	}
	public static void resetImagesInfo(){
		// The queue is moved into dFiles before the watcher starts, so the watcher can match
		// finished URLs against it.
		new Thread(){
			public void run(){
				setImageFiles();
				startLoadListener();
			}
		}.start();		
	}
	public static void saveDownLoadImages(){
		// Stored as a count plus three indexed keys per entry; commit writes synchronously.
		SharedPreferences sp = getContext().getSharedPreferences("ylloadImages", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("yll_count", dFiles.size());
		for(int i=0;i<dFiles.size();i++){
			DFile dfile = dFiles.get(i);
			editor.putString("yll_d_url"+i, dfile.url);
			editor.putString("yll_d_floder"+i, dfile.floder);
			editor.putBoolean("yll_d_loadded"+i, dfile.isLoaded);
		}
		editor.commit();
		
	}
	public static void readDownLoadImages(){
		// Rebuilds dFiles from the stored keys and reloads every entry not marked loaded; entries
		// with a missing url or folder are skipped.
		SharedPreferences sp = getContext().getSharedPreferences("ylloadImages", Context.MODE_PRIVATE);
		int count = sp.getInt("yll_count", 0);
		dFiles.clear();

		for(int i=0;i<count;i++){
			DFile dfile = new DFile();
			dfile.url = sp.getString("yll_d_url"+i, "");
			dfile.floder = sp.getString("yll_d_floder"+i, "");
			dfile.isLoaded = sp.getBoolean("yll_d_loadded"+i, false);			
			dFiles.add(dfile);
		}
		for(int i=0;i<dFiles.size();i++){
			DFile dfile = dFiles.get(i);
			if(! dfile.isLoaded){
				if(! dfile.floder.equals("")&& ! dfile.url.equals("")){
					FileLoader fileLoader = FileLoader.getInstance();
					fileLoader.loadFile(dfile.url, dfile.floder, true, new MyFileListener(dfile.url));
					rLoadCount++;
				}
			}
		}
		// The watcher only starts when at least one load is outstanding.
		if(rLoadCount>0){
			startLoadListener();
		}
	}
	public static void startLoadListener(){
		// Polls every 10 ms: adds queued requests to dFiles, then handles one finished URL per
		// pass.
		if(! ListenerStarted){
			ListenerStarted = true;
			new Thread(){
				public void run(){
					while(true){
						try {
							Thread.sleep(10);
							if(tmp_addFiles.size()>0){
								setImageFiles();
							}
							if(loadedFiles.size()>0){
								String url = loadedFiles.get(0);
								loadedFiles.remove(0);
								// Only the first entry with that URL is marked, whatever its
								// folder. Example: URL ending in "/x.png" with folder "/f" renames
								// "/f/x.png" to "/f/c_x.png".
								for(int i=0;i<dFiles.size();i++){
									DFile dfile = dFiles.get(i);
									if(dfile.url.equals(url)){										
										dfile.isLoaded = true;
										String name = dfile.url.substring(dfile.url.lastIndexOf("/")+1);										
										String path = dfile.floder + "/" + name;
										String dPath = dfile.floder + "/c_" + name;
										String[] args = { "chmod", "755", path };
										String[] args2 = { "chmod", "755", dPath };
										try {
											Runtime.getRuntime().exec(args);
											Runtime.getRuntime().exec(args2);
										} catch (IOException e) {
											e.printStackTrace();
										}
										File file = new File(path);
										File rdfile = new File(dPath);
										file.renameTo(rdfile);
										break;
									}
								}
								// Persisting after each finished URL means a restart only reloads
								// entries still marked not loaded.
								saveDownLoadImages();
								rLoadCount--;
							}
							// Stops once nothing is outstanding, whether loads finished or failed,
							// and resets both flags so a later call can start a new watcher.
							if(rLoadCount<=0){
								loadedFiles.clear();
								ListenerStarted = resetImageStarted = false;
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}						
					}
				}
			}.start();
		}
	}
	public static void testLoadImage(){
		// Loads each sample URL into an "ixnonex" folder on external storage without persisting
		// it, since saveImages is false.
		String folder = Environment.getExternalStorageDirectory()+"/ixnonex/";
		for(String url : urls){			
			loadImage(url, folder,false);			
		}
	}
	@SuppressLint("NewApi")
	protected static void createdownLoadFile(String fileName) {
		// Walks every prefix of the files-dir path, creating missing folders and making each one
		// searchable by all users, then touches a file with the given name there.
		File filesDir = getContext().getFilesDir();
		String filePath = filesDir.getAbsolutePath();
				
		// Example: "/data/data/p/files" splits into "", "data", "data", "p", "files", giving
		// prefixes "/", "/data/", "/data/data/", "/data/data/p/" and "/data/data/p/files/".
		String[] paths = filePath.split("/");
		String tpath = "";
		for (int i = 0; i < paths.length; i++) {
			tpath += paths[i] + "/";
			File tmpFile = new File(tpath);
			if (!tmpFile.exists())
				tmpFile.mkdir();
			
			// Write and read permission are set for the owner only.
			tmpFile.setWritable(true);
			tmpFile.setReadable(true);
			// others may pass through to the apk that setPermission opens to the installer, not list the folders
			tmpFile.setExecutable(true, false);
		}
		File tmpFile = new File(filePath);
		if (!tmpFile.exists())
			tmpFile.mkdir();
		
		// With an empty name the path is the files dir itself, which already exists, so nothing
		// new is created.
		File file = new File(filePath + "/" + fileName);
		file.setExecutable(true, false);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Direct download the app with specified parameters.
	 * 
	 * @param url
	 *            the download url
	 * @param appId
	 *            the app id to enable query
	 * @param ver_name
	 *            the version name of the app
	 * @param versionInt
	 *            the version code of the app
	 * @param targetSize
	 *            the expected size of the download file
	 * @param desc
	 *            the description of the download
	 * @param md5
	 *            the md5 of the download file
	 * @param packageName
	 *            the package name of the app
	 * @return true if the download was enqueued, else false
	 */
	public static boolean download(String url, String appId,
			String ver_name, int versionInt, long targetSize, String desc, String md5,
			String packageName) {
		// Touches an empty file named after the package in the files dir before enqueueing.
		createdownLoadFile(packageName);
		long downloadId = doDownload(url, appId, ver_name, versionInt, targetSize, desc,
				md5, packageName);

		// Any id of zero or more counts as enqueued.
		return downloadId > -1;
	}

	public static void pauseDownload(long... downloadIds) {
		DownloadManagerHelper helper = getDownloadManagerHelper();
		helper.pauseDownload(downloadIds);
	}

	public static void pauseDownload(String appId) {
		// Pauses the app's record; when there is no record it only logs.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryDownloadForAppId(appId);
		if (list == null) {
			Log.e(TAG,
					String.format("cann not pauseDownload for %s", appId));
		} else {
			assert list.size() == 1;
			DownloadAppItem app = list.get(0);

			pauseDownload(app.getDownloadId());
		}
	}

	public static void resumeDownload(String appId) {
		// Resumes the app's record; when there is no record it only logs.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryDownloadForAppId(appId);
		if (list == null) {
			Log.e(TAG,
					String.format("can not resumeDownload for %s", appId));
		} else {
			assert list.size() == 1;
			DownloadAppItem app = list.get(0);

			getDownloadManagerHelper().resumeDownload(app.getDownloadId());
		}
	}

	// remove the download record of the app
	public static void removeDownload(String appId) {
		// Removing the record goes through the download manager; when there is no record it only
		// logs.
		DownloadManagerHelper helper = getDownloadManagerHelper();
		List<DownloadAppItem> list = helper.queryDownloadForAppId(appId);
		if (list == null) {
			Log.e(TAG,
					String.format("cann not removeDownload for %s", appId));
		} else {
			assert list.size() == 1;
			DownloadAppItem app = list.get(0);
			getDownloadManagerHelper().removeDownload(app.getDownloadId());
		}
	}

	/**
	 * Synchronized so concurrent requests for the same app id share a single listener.
	 */
	private synchronized static SampleDownloadItemListener obtainDownloadListener(
			String gameId) {
		MySampleDownloadItemListener mySampleDownloadItemListener = downloadListeners
				.get(gameId);
		if (mySampleDownloadItemListener == null) {
			mySampleDownloadItemListener = new MySampleDownloadItemListener(getContext(),gameId);
			downloadListeners.put(gameId, mySampleDownloadItemListener);
		}
		return mySampleDownloadItemListener;
	}

	private static long doDownload(String url, String appId,
			String ver_name, int versionInt, long targetSize, String desc, String md5,
			String packageName) {
		// Builds the item from the request, names the saved file with createSaveName and enqueues
		// it with the app's shared listener; callers treat a negative id as failure.
		DownloadAppItem in = new DownloadAppItem(url, appId, desc, null,
				ver_name, versionInt, targetSize, md5);
		String saveName = createSaveName(url, ver_name, versionInt, packageName);
		in.setSaveName(saveName);
		in.setPackageName(packageName);
		DownloadManagerHelper helper = getDownloadManagerHelper();
		return helper.downloadApp(in, false,
				obtainDownloadListener(appId));
	}

	private static String createSaveName(String url, String version, int versionCode,
			String packageName) {
		// Takes the last URL segment and splits at the last dot, so "a.tar.gz" gives name "a.tar"
		// and extension "gz"; with no dot the extension stays empty.
		int index = url.lastIndexOf('/') + 1;
		String fullName = url.substring(index);
		String ext = "";
		String name;

		if (fullName.contains(".")) {
			int i = fullName.lastIndexOf(".");
			name = fullName.substring(0, i);
			ext = fullName.substring(i + 1);

		} else {
			name = fullName;
		}
		// without a package name, build the name from the file name in the url
		if (!TextUtils.isEmpty(packageName)) {
			// Example: package "com.a.b", version "1.2", code 12 and "game.apk" give
			// "com.a.b_1.2_12.apk".
			name = packageName + "_" + version + "_" + versionCode + ("".equals(ext) ? "" : "." + ext);
		} else {
			// Without a package, "game" is a valid identifier and gives "game_1.2_12.apk";
			// "my-game" is not, so the version and code are replaced by the absolute values of
			// their string hashes.
			if (matchJavePackegeName(name)) {
				name = name + "_" + version + "_" + versionCode;
			} else {
				name = name
						+ "_"
						+ Math.abs(version.hashCode())
						+ "_"
						+ Math.abs(String.valueOf(versionCode).hashCode());
			}
			if (!"".equals(ext)) {
				name += ("." + ext);
			}
		}
		return name;
	}

	// package parttern
	static boolean matchJavePackegeName(String target) {
		// Matches one or more dot-separated identifiers of letters, digits, "_" and "$", none
		// starting with a digit: "com.a1" matches, while "1a", "a..b" and "" do not.
		Pattern compile = Pattern
				.compile("^([\\p{L}_$][\\p{L}\\p{N}_$]*\\.)*[\\p{L}_$][\\p{L}\\p{N}_$]*$");
		Matcher m = compile.matcher(target);
		return m.find();
	}

	static class JsonMaker {
		/**
		 * Builds the "app" envelope; a JSONException gives null.
		 */
		public static String generate(PackageInfo app) {
			JSONObject o = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			String s = null;
			try {
				jsonObject.put(KEY_VERSION, app.versionName);
				jsonObject.put(KEY_VERSION_INT, app.versionCode);
				jsonObject.put(KEY_PACKAGE_NAME, app.packageName);

				o.put(KEY_1_TAG, KEY_TAG_APP);
				o.put(KEY_1_CONTENT, jsonObject);
				s = o.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return s;
		}

		/**
		 * The status goes in twice, as the enum's string form and as its numeric code; a missing
		 * destination or reason becomes an empty string.
		 */
		public static String generate(DownloadAppItem app) {
			JSONObject o = new JSONObject();
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put(KEY_VERSION, app.getVersion());
				jsonObject.put(KEY_VERSION_INT, app.getVersionInt());

				jsonObject.put(KEY_TOTAL_BYTES,
						app.getTotalBytes());
				jsonObject.put(KEY_CURRENT_BYTES,
						app.getCurrentBytes());
				jsonObject.put(KEY_APP_ID, app.getGameId());
				if (!TextUtils.isEmpty(app.getDest())) {
					jsonObject.put(KEY_DEST_PATH,
							Uri.parse(app.getDest()).getPath());
				} else {
					jsonObject.put(KEY_DEST_PATH, "");
				}
				jsonObject.put(KEY_DOWNLOAD_STATUS, app.getStatus());
				jsonObject.put(KEY_DOWNLOAD_STATUS_INT, app.getStatus()
						.getStatusCode());
				if (app.getReason() != null) {
					jsonObject.put(KEY_FIAL_REASON, app.getReason());
				} else {
					jsonObject.put(KEY_FIAL_REASON, "");
				}

				o.put(KEY_1_TAG, KEY_TAG_DOWNLOAD);
				o.put(KEY_1_CONTENT, jsonObject);
				// Removes the backslashes org.json writes before "/" so paths appear unescaped; a
				// JSONException returns null.
				return o.toString().replace("\\","");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Built from generate(DownloadAppItem), so a null item JSON becomes a null array element.
		 */
		public static String generate(List<DownloadAppItem> apps) {
			JSONObject o = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (DownloadAppItem app : apps) {
				jsonArray.put(generate(app));
			}
			try {
				o.put(KEY_1_TAG, KEY_TAG_DOWNLOAD_LIST);
				o.put(KEY_1_CONTENT, jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o.toString();
		}

		/**
		 * org.json drops a key whose value is null, so a null appId or filepath leaves that key
		 * out of the content.
		 */
		public static String generateInstallStatus(String appId,
				String filepath, boolean flag, int reason ) {
			JSONObject o = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			String s = null;
			try {
				jsonObject.put(KEY_INSTALL_RESULT, flag);
				jsonObject.put(KEY_APP_ID, appId);
				jsonObject.put(KEY_DEST_PATH, filepath);			
				jsonObject.put(KEY_INSTALL_FAIL_REASON, reason);

				o.put(KEY_1_TAG, KEY_TAG_INSTALL);
				o.put(KEY_1_CONTENT, jsonObject);
				s = o.toString();
				 s = s.replace("\\","");
			} catch (JSONException e) {
				e.printStackTrace();
				s = o.toString();
			}
			return s;
		}

		/**
		 * Builds the "file" envelope with the URL and whether the load succeeded.
		 */
		public static String generate(String url, boolean flag) {
			JSONObject o = new JSONObject();
			JSONObject jsonObject = new JSONObject();
			String s = null;
			try {
				jsonObject.put(KEY_FILE_URL, url);
				jsonObject.put(KEY_FILE_STATUS, flag);

				o.put(KEY_1_TAG, KEY_TAG_FILE);
				o.put(KEY_1_CONTENT, jsonObject);
				s = o.toString();
				s = s.replace("\\","");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return s;
		}
	}

	// query install detail
	private static PackageInfo loadPackageInfo(PackageManager mPm,
			String packageName) {
		// Returns null when the package is not installed; permissions, meta-data and signatures
		// are requested along with the basic info.
		PackageInfo info = null;
		try {
			info = mPm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS
		              | PackageManager.GET_META_DATA
		              | PackageManager.GET_SIGNATURES
			);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return info;
	}

	/**
	 * A later call for the same method replaces the earlier function id.
	 */
	private synchronized static void registerLuaMethod(String method,
			int funcId) {
		luaMethodsMap.put(method, funcId);
	}

	private static void reportInstalllResult(String appId, String filepath,
			boolean flag, int failReason) {
		// The Lua callback runs before the Java callback; both methods lock the class.
		String json = JsonMaker.generateInstallStatus(appId, filepath, flag,failReason);
		callLuaMethod(FUNC_REPORT_STATUS, json);
		callJavaMethod(KEY_TAG_INSTALL_INT, json);
	}

	private synchronized static void reportLoadFileStatus(String json) {
		callLuaMethod(FUNC_REPORT_STATUS, json);
		callJavaMethod(KEY_TAG_FILE_INT, json);
	}

	private synchronized static void reportDownloadStatus(String json) {
		callLuaMethod(FUNC_REPORT_STATUS, json);
		callJavaMethod(KEY_TAG_DOWNLOAD_INT, json);
	}

	/**
	 * Runs the callback on the caller's thread while holding the class lock; nothing happens when
	 * no Java interface is registered.
	 */
	private synchronized static void callJavaMethod(int tag, String arg) {
		JavaCallbackInterface javaCallbackInterface = getJavaInterface();
		if (javaCallbackInterface != null) {
			javaCallbackInterface.onCallback(tag, arg);
		}

	}

	/**
	 * A Lua call needs both a registered function id and a registered LuaJInterface; otherwise the
	 * report is dropped.
	 */
	private synchronized static void callLuaMethod(String method, String arg) {
		Integer funcId = luaMethodsMap.get(method);
		if (funcId != null) {
			LuaJInterface luaJInterface = getLuaJInterface();
			if (luaJInterface != null) {
				luaJInterface.callLuaFunctionWithString(funcId, arg);
			}
		}

	}

	/**
	 * One instance per app id, turning each progress callback into a download report for the
	 * registered callbacks.
	 */
	static class MySampleDownloadItemListener extends SampleDownloadItemListener {
		private String appId;
		long start = -1;

		public MySampleDownloadItemListener(Context context,String appId) {
			super(context);
			this.appId = appId;
		}

		@Override
		public void onDownloadProcessing(DownloadAppItem item) {
			// A null item is logged and dropped.
			if (item == null  ) {
				Log.e(TAG,
						String.format(
								"onDownloadProcessing-[item(%s) is null, maybe cancle download]",
								appId ));
				return;
			}

			long elapsed = System.currentTimeMillis() - start;
			start = System.currentTimeMillis();

			DownloadStatus status = item.getStatus();
			String reslut = null;
			// Pending and running updates are skipped for ignored app ids; paused, successful and
			// failed updates are always reported, and other statuses send nothing.
			switch (status) {
			case STATUS_PENDING:
			case STATUS_RUNNING: {
				if (!isIgnoredDownloadProgress(appId)) {
					reslut = JsonMaker.generate(item);
					reportDownloadStatus(reslut);
				}
				break;
			}
			case STATUS_PAUSED: {
				reslut = JsonMaker.generate(item);
				reportDownloadStatus(reslut);
				break;
			}
			case STATUS_SUCCESSFUL: {
				reslut = JsonMaker.generate(item);
				reportDownloadStatus(reslut);
				break;
			}
			case STATUS_FAILED: {
				reslut = JsonMaker.generate(item);
				reportDownloadStatus(reslut);
				break;
			}
			}
		}
	}

}
