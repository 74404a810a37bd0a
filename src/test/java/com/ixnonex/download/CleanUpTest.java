/*
 * Runs the cleanups in sequence on three finished downloads, each step working on what the one
 * before left. removeInvalidFiles drops this app's older download, the record whose file is gone,
 * and a stray apk. cleanApks deletes the surviving apk. killApps stops only the cached background
 * process. After exit, a new download still completes, but no reports reach Lua and its observer
 * threads end.
 */
package com.ixnonex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.ixnonex.tvpay.common.download.DownloadManagerHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Stale records and files removed, apks cleaned, background apps stopped, listeners dropped. */
public class CleanUpTest extends DownloadHost {

	@Test
	public void cleanUpRemovesWhatIsStaleAndExitDropsTheListeners() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Threads that existed before this test's downloads; only those started here are expected
		// to end.
		Set<Thread> earlier = observerThreads();
		call("DownloadHelper.registerDownloadReportMethod", LUA_FUNC);
		File game = download("game", 0), other = download("other", 1), lost = download("lost", 1);
		// lost's record now points at a missing file, so removeInvalidFiles drops it as well,
		// leaving one record.
		assertTrue(lost.delete());
		File stray = new File(game.getParentFile(), "stray.apk");
		assertTrue(stray.createNewFile());

		// "game" is this app's id: its download older than the installed version 1 goes too
		call("DownloadHelper.removeInvalidFiles", "game");
		DownloadManagerHelper helper = DownloadManagerHelper.getInstance(app);
		// Three records become one, and the stray apk is deleted along with the rest.
		assertTrue(waitFor(() -> !stray.exists() && helper.queryAllDownloads(app).size() == 1, 3000));
		assertFalse(game.exists());
		assertTrue(other.exists());
		assertEquals("other", helper.queryAllDownloads(app).get(0).getGameId());

		// cleanApks deletes the apk even though its record was kept.
		call("DownloadHelper.cleanApks");
		assertFalse(other.exists());

		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				"com.example.idle", 2, new String[] { "com.example.idle" });
		// Cached importance marks the idle process as background, while this app's own foreground
		// process must be spared.
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, new String[] { app.getPackageName() });
		self.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(background, self));
		call("DownloadHelper.killApps");
		// The shadow keeps the package last passed to killBackgroundProcesses.
		assertEquals("com.example.idle", shadowOf(am).getBackgroundPackage());

		call("DownloadHelper.exit");
		// each download's observer thread ends with its listeners
		assertTrue(waitFor(() -> earlier.containsAll(observerThreads()), 3000));
		int heard = reports("download").size();
		call("DownloadHelper.download", url("late.apk", 2000, false), "late", "1.0", 1, 2000, "d", "", "com.example.late");
		// Queries still answer after exit; only the reports to Lua have stopped.
		assertTrue(waitFor(() -> query("late").optInt("status_int") == 8, 5000));
		settle(300);
		assertEquals(heard, reports("download").size());
	}

	private static Set<Thread> observerThreads() {
		// A copy of the live threads, so that removeIf leaves the map's key set untouched; the
		// filter keeps only the observer threads by name.
		Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
		threads.removeIf(thread -> !thread.getName().equals("registerDownloadListener"));
		return threads;
	}

	/**
	 * Starts a download with the given versionInt, waits for status 8, and returns the file it was
	 * saved to.
	 */
	private File download(String appId, int versionInt) throws Exception {
		call("DownloadHelper.download", url(appId + ".apk", 2000, false), appId, "1.0", versionInt, 2000, "d", "",
				"com.example." + appId);
		assertTrue(waitFor(() -> query(appId).optInt("status_int") == 8, 5000));
		return new File(query(appId).getString("dest_path"));
	}
}
