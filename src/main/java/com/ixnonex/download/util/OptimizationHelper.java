/*
 * Memory and process utilities. getAvailMemoryInfo and getTotalMemoryInfo return byte counts from
 * ActivityManager and /proc/meminfo, and getMemoryUsage divides the first by the second into a
 * percentage string. Other methods stop packages, either through the hidden forceStopPackage
 * reached by reflection or through killBackgroundProcesses. killProcess and killProcess2 choose
 * the packages of running processes less important than visible and stop them through one of these
 * routes. They then return the change in available memory. Many methods catch their own failures
 * and fall back to defaults such as 0, null or an empty string instead of throwing.
 */
package com.ixnonex.download.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptimizationHelper {

	private static final String TAG = "OptimizationHelper";

	/**
	 * DEBUG gates only the reflective log lines in getMemoryInfo.
	 */
	private static final boolean DEBUG = true;

	public static long[] getMemoryInfo() {

		// This first reflective block only logs total and free memory; its values are discarded
		// and any failure is ignored, so it never affects the return value.
		try {
			Method getTotalMemory = Class.forName("android.os.Process")
					.getMethod("getTotalMemory");
			Long totalMem = (Long) getTotalMemory.invoke(null);

			Method getFreeMemory = Class.forName("android.os.Process")
					.getMethod("getFreeMemory");
			Long freeMem = (Long) getFreeMemory.invoke(null);
			if (DEBUG) {

				Log.d(TAG, "Process getTotalMemory(Reflect) " + totalMem);
				Log.d(TAG, "Process getFreeMemory(Reflect) " + freeMem);
			}

		} catch (Exception e) {
		}

		long[] mInfo;
		try {
			// Use Reflect to "hack in" to access some internal API.
			Method readProcLines = Class.forName("android.os.Process")
					.getMethod("readProcLines", String.class,
							String[].class, long[].class);
			String[] names = { "MemTotal:", "MemFree:", "Buffers:",
					"Cached:" };
			// mInfo has one slot per name and is passed to readProcLines to be filled; any
			// exception from the lookup or the call makes the method return null.
			mInfo = new long[names.length];
			mInfo[0] = 30;
			mInfo[1] = -30;
			readProcLines.invoke(null, new Object[] { "/proc/meminfo",
					names, mInfo });
			if (DEBUG) {
				Log.d(TAG, "Process meminfo(Reflect) " + Arrays.toString(mInfo));
			}
		} catch (Exception e) {
			mInfo = null;
		}

		return mInfo;
	}

	public static long getTotalDataStorage() {
		String path = Environment.getDataDirectory().getPath();
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();

		// Block count times block size gives bytes, and two divisions by 1024 give whole
		// megabytes: 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, or 7812 MB after
		// integer truncation.
		return (totalBlocks * blockSize) / 1024 / 1024;
	}
	
	public static void KillApp(Context context, String packageName){
		try {
			ActivityManager activityMgr= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// forceStopPackage is hidden, so it is found with getDeclaredMethod and made
			// accessible; a missing method or permission ends in the catch, which only prints the
			// stack trace.
			Method forceStopPackage= activityMgr.getClass().getDeclaredMethod("forceStopPackage", String.class);
			forceStopPackage.setAccessible(true);
			forceStopPackage.invoke(activityMgr, packageName);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void KillApp(ActivityManager activityMgr, String packageName){
		try {
			Method forceStopPackage= activityMgr.getClass().getDeclaredMethod("forceStopPackage", String.class);
			forceStopPackage.setAccessible(true);
			forceStopPackage.invoke(activityMgr, packageName);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// use forceStopPackage, so it needs permission:
	// android.permission.FORCE_STOP_PACKAGES
	public static void KillApps(Context context, List<String> packages){
		try {
			ActivityManager activityMgr= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			
			// The method is resolved once before the loop, but the try also covers the loop, so an
			// exception for one package skips every package after it.
			Method forceStopPackage= activityMgr.getClass().getDeclaredMethod("forceStopPackage", String.class);
			forceStopPackage.setAccessible(true);
			
			for(String pkg : packages){
				forceStopPackage.invoke(activityMgr, pkg);	
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void KillApp2(ActivityManager activityMgr, String packageName){
		try{
			// Each call has its own catch, so in KillApps2 one failing package does not stop the
			// rest.
			activityMgr.killBackgroundProcesses(packageName);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void KillApp2(Context context, String packageName){
		ActivityManager activityMgr= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		KillApp2(activityMgr, packageName);
	}
	
	public static void KillApps2(Context context, List<String> packages){
		ActivityManager activityMgr= (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for(String pkg : packages){
			KillApp2(activityMgr, pkg);	
		}	//use killBackgroundProcesses, permission: android.permission.KILL_BACKGROUND_PROCESSES
	}

	private static void killWithSu(String pid) {
		try {
			// Starts an su shell and writes the kill command to its standard input; every
			// exception is swallowed, so the caller gets no sign of success or failure.
			Process rootProcess = Runtime.getRuntime().exec(new String[] { "su" });
			String command = "kill - 9 " + pid;
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					rootProcess.getOutputStream()), 2048);
			// write
			try {
				writer.write(command);
				writer.newLine();
				writer.flush();
			} catch (IOException e) {
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 杀死后台进程，返回释放的内存大小
	 * 
	 * @param context
	 */
	public static long killProcess(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infoList = am
				.getRunningAppProcesses();
		am.getRunningServices(100);

		// Available memory is sampled right before and right after stopping, so the result is the
		// change over that short window and can be zero or negative.
		long beforeMem = getAvailMemoryInfo(context);
		Log.d(TAG, "Memory info at Point A : " + beforeMem);
		List<String> pros = new ArrayList<String>();
		int count = 0;
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); ++i) {
				ActivityManager.RunningAppProcessInfo appProcessInfo = infoList
						.get(i);
				Log.d(TAG, "process name : " + appProcessInfo.processName);
				Log.d(TAG, "importance : " + appProcessInfo.importance);
				// 一般数值大于 RunningAppProcessInfo.IMPORTANCE_VISIBLE 的进程都被认为是可以杀死的进程数值大于
				// RunningAppProcessInfo.IMPORTANCE_SERVICE
				// 的进程都是长时间没用或者空进程了
				if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					String[] pkgList = appProcessInfo.pkgList;
					// Packages are added without deduplication and count tallies package entries,
					// not processes, so a package shared by two processes is stopped and counted
					// twice.
					for (int j = 0; j < pkgList.length; ++j) {// pkgList 可能有重复
						Log.d(TAG, "It will be killed, package name : "
								+ pkgList[j]);
						pros.add(pkgList[j]);
						count++;
					}
				}
			}
		}
		if (pros.size() > 0)
			KillApps(context, pros);
		long afterMem = getAvailMemoryInfo(context);
		Log.d(TAG, "Memory info at Point B : " + afterMem);
		Log.d(TAG, "Clear " + count + " process(es), release mem: "
				+ (afterMem - beforeMem));
		return (afterMem - beforeMem);
	}

	/**
	 * Same selection and before/after measurement as killProcess, but stops packages with
	 * killBackgroundProcesses, one catch per package.
	 */
	public static long killProcess2(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> infoList = am
				.getRunningAppProcesses();
		am.getRunningServices(100);

		long beforeMem = getAvailMemoryInfo(context);
		Log.d(TAG, "Memory info at Point A : " + beforeMem);
		List<String> pros = new ArrayList<String>();
		int count = 0;
		if (infoList != null) {
			for (int i = 0; i < infoList.size(); ++i) {
				ActivityManager.RunningAppProcessInfo appProcessInfo = infoList
						.get(i);
				Log.d(TAG, "[process]: " + appProcessInfo.processName);
				Log.d(TAG, "[importance]: " + appProcessInfo.importance);
				// 一般数值大于 RunningAppProcessInfo.IMPORTANCE_VISIBLE 的进程都被认为是可以杀死的进程数值大于
				// RunningAppProcessInfo.IMPORTANCE_SERVICE
				// 的进程都是长时间没用或者空进程了
				if (appProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					String[] pkgList = appProcessInfo.pkgList;
					for (int j = 0; j < pkgList.length; ++j) {
						Log.e(TAG, "[package]It will be killed, package name : "
								+ pkgList[j]);
						pros.add(pkgList[j]);
						count++;
					}
				}
			}
		}
		if (pros.size() > 0)
			KillApps2(context, pros);
		long afterMem = getAvailMemoryInfo(context);
		Log.d(TAG, "Memory info at Point B : " + afterMem);
		Log.d(TAG, "Clear " + count + " process(es), release mem: "
				+ (afterMem - beforeMem));
		return (afterMem - beforeMem);
	}

	/**
	 * Logs several memory figures for diagnostics and returns only Runtime.maxMemory, the heap
	 * limit of this VM in bytes; memoryClass is in megabytes, hence the multiplication before
	 * formatting.
	 */
	public static long testMemory(Context context) {
		int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		long maxMemory = Runtime.getRuntime().maxMemory();
		String memoryClassString = Formatter.formatFileSize(context, memoryClass * 1024 * 1024);
		String maxMemoryString = Formatter.formatFileSize(context, maxMemory);
		Log.i(TAG, "maxMemory: " + maxMemoryString + " ; memoryClass: " + memoryClassString);
		
		long totalMemory = Runtime.getRuntime().totalMemory();
		String totalMemoryString = Formatter.formatFileSize(context, totalMemory);
		Log.i(TAG, "totalMemory: " + totalMemoryString);
		
		ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityMgr.getMemoryInfo(mi);
		String availMemString = Formatter.formatFileSize(context, mi.availMem);
		Log.i(TAG, "availMem: " + availMemString);
		
		long freeMemory = Runtime.getRuntime().freeMemory();
		String freeMemoryString = Formatter.formatFileSize(context, freeMemory);
		Log.i(TAG, "freeMemory: " + freeMemoryString);
		
		long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
		String nativeHeapAllocatedSizeString = Formatter.formatFileSize(context, nativeHeapAllocatedSize);
		Log.i(TAG, "NativeHeapAllocatedSize: " + nativeHeapAllocatedSizeString);
		return maxMemory;
	}

	private static ActivityManager getActivityManager(Context context) {
		return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}
	
	private static int getCurrentProcessUid(Context context)
	{
		ActivityManager mActivityManager = getActivityManager(context);
		int uid = 0;
		
		
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
		// The last running process whose name contains this package name wins, so a secondary
		// process can override the main one; 0 is returned when none matches, and myUid and myPid
		// are only logged.
		for(ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
			if (appProcessInfo.processName.contains(context.getPackageName())) {
				uid = appProcessInfo.uid;
				Log.d(TAG, "current process uid: " + uid + " for " + appProcessInfo.processName);
			}
		}
		int myuid = android.os.Process.myUid();
		int mypid= android.os.Process.myPid();
		Log.d(TAG, "current process pid/uid:" + mypid + "/" + myuid);
		return (uid);
	}
	
	private static int getCurrentProcessPid(Context context)
	{
		ActivityManager mActivityManager = getActivityManager(context);
		int pid = 0;
		
		
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
		// Same scan as getCurrentProcessUid, returning the pid of the last match, or 0.
		for(ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
			if (appProcessInfo.processName.contains(context.getPackageName())) {
				pid = appProcessInfo.pid;
				Log.d(TAG, "current process pid: " + pid + " for " + appProcessInfo.processName);
			}
		}
		
		int mypid= android.os.Process.myPid();
		int myuid = android.os.Process.myUid();
		Log.d(TAG, "current process pid/uid:" + mypid + "/" + myuid);
		return (pid);
	}

	
	static String[] getTraffic(Context context) throws Exception
	{
		String[] res=new String[2];
		// res[0] gets the first line of the uid's tcp_rcv file and res[1] that of tcp_snd,
		// unparsed; if either file cannot be opened the IOException is swallowed and both stay
		// null.
		int uid = getCurrentProcessUid(context);
		String rcvpath = "/proc/uid_stat/"+uid+"/tcp_rcv";
		String sndpath = "/proc/uid_stat/"+uid+"/tcp_snd";
		try(FileReader rcvdfr = new FileReader(rcvpath);
		FileReader snddfr = new FileReader(sndpath)){
		BufferedReader br1 = new BufferedReader(rcvdfr);
		BufferedReader br2 = new BufferedReader(snddfr);
		String line1 = br1.readLine();
		String line2 = br2.readLine();
		res[0]=line1;
		res[1]=line2;
		br1.close();
		br2.close();

		}catch(IOException e){
			 
		}
		return res;

	}
	
	// 返回VmRSS所在行，找不到时返回null
	static String getPidMemory(Context context) throws Exception
	{
		// Returns the whole matching line, such as "VmRSS: 12345 kB"; reaching end of file without
		// a match leaves null, while failing to open the file leaves the initial empty string.
		int pid = getCurrentProcessPid(context);
		String statusPath="/proc/"+pid+"/status";

		String line="";
		try{
			FileReader fr = new FileReader(statusPath);
			 
			BufferedReader br = new BufferedReader(fr,8192);
			
			while((line=br.readLine())!=null)
			{
				if(line.indexOf("VmRSS")>=0)
				{
				break;
				}
			}
			br.close();
		
		}catch(IOException e){
			 
		}
		return line;

	}
	public static long getAvailMemoryInfo(Context context) {
		// 初始化 MemoryInfo
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

		// 获取当前系统的内存
		getActivityManager(context).getMemoryInfo(outInfo);
		
		// Only this ActivityManager value is returned; the MemFree figure parsed from
		// /proc/meminfo below is just logged for comparison.
		long availMem= outInfo.availMem;
		
		String sysFilePath = "/proc/meminfo";
		long freeMemory = 0;
		try
		{
			// The second whitespace field is in kB: "MemFree: 135292 kB" gives 135292 * 1024 =
			// 138,539,008 bytes; any read or parse failure leaves 0.
			BufferedReader bufferedReader = new BufferedReader(new FileReader(sysFilePath));
			//首先读取第一行，读取到的值为：MemTotal: 513384 kB
		    bufferedReader.readLine();
		    //然后读取第二行，读取到的值为：MemFree: 135292 kB
		    String freeMemoryLine = bufferedReader.readLine();
		    //最后将第二行的数据转换为Integer类型即得到Free Memory大小了
		    freeMemory = Integer.valueOf(freeMemoryLine.split("\\s+")[1])*1024L;
		    bufferedReader.close();
		}catch(Exception e){
		}
		
		Log.d(TAG, "availMem(API version):"+ availMem +" "+ Formatter.formatFileSize(context, availMem));
		Log.d(TAG, "freeMemory(file version):"+ freeMemory +" "+Formatter.formatFileSize(context, freeMemory));
		return availMem;
	}
	

	@SuppressLint("NewApi")
	public static long getTotalMemoryInfo(Context context){
		String sysFilePath = "/proc/meminfo";
		long totalMemory = 0;
		try
		{
			// The first line is MemTotal in kB: "MemTotal: 513384 kB" gives 513384 * 1024 =
			// 525,705,216 bytes; any failure returns 0, and on every API level the result comes
			// from this file alone.
			BufferedReader bufferedReader = new BufferedReader(new FileReader(sysFilePath));
		    //读取第一行，读取到的值为：MemTotal: 513384 kB
		    String totalMemoryLine = bufferedReader.readLine();
		    //最后将第一行的数据转换为Integer类型即得到Total Memory大小了
		    totalMemory = Integer.valueOf(totalMemoryLine.split("\\s+")[1])*1024L;
		    bufferedReader.close();
		}catch(Exception e){
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
			getActivityManager(context).getMemoryInfo(outInfo);
			
			Log.d(TAG, "totalMem(file version) " + totalMemory);
			
		}
		return totalMemory;
		
	}
	
	@SuppressLint("NewApi")
	private static void queryMyMemoryInfo() {
	}

	/**
	 * 获取当前可用内存占总内存的百分比
	 */
	public static String getMemoryUsage(Context context) {

		// Both values are bytes, so the ratio is the available share: 134,217,728 / 536,870,912 =
		// 0.25, which the % pattern multiplies by 100 and prints as "25%". Separators follow the
		// default locale, and a total of 0 makes the double division give Infinity or NaN rather
		// than throw.
		double availMem= getAvailMemoryInfo(context);
		double totalMem = getTotalMemoryInfo(context);
		
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.applyPattern("##.##%");

		return df.format(((availMem) / (totalMem))) ;
	}
	
	

}
