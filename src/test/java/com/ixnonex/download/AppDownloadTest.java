/*
 * Checks DownloadHelper's app download as Lua sees it. The test registers a Lua function for
 * reports, downloads an apk to its package-based name, and checks the finished record and the
 * permissions left on the files folder. A repeat request for the finished download answers at once
 * with one report equal to the last. An empty URL and a size that cannot fit are refused with fail
 * reasons. last picks an app's newest report.
 */
package com.ixnonex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnonex.tvpay.common.download.DownloadConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;

/** App download with progress to Lua; a done download answered at once; bad URL, no room. */
public class AppDownloadTest extends DownloadHost {

	@Test
	public void downloadReportsProgressToLuaAndEndsWithTheFile() throws Exception {
		call("DownloadHelper.registerDownloadReportMethod", LUA_FUNC);
		Path files = RuntimeEnvironment.getApplication().getFilesDir().toPath();
		// The folder starts closed to others, so the later check shows that the download opened it
		// for execute only.
		Files.setPosixFilePermissions(files, PosixFilePermissions.fromString("rwx------"));
		String url = url("game.apk", 20000, false);
		assertEquals(true, call("DownloadHelper.download", url, "app1", "1.0", 1, 20000, "d", "", "com.example.app"));
		// status_int 8 is the finished state, which carries download_status STATUS_SUCCESSFUL.
		assertTrue(waitFor(() -> last("app1").optInt("status_int") == 8, 10000));
		JSONObject done = last("app1");
		assertEquals("STATUS_SUCCESSFUL", done.getString("download_status"));
		assertEquals(20000, done.getLong("total_bytes"));
		assertEquals(20000, done.getLong("current_bytes"));
		File file = new File(done.getString("dest_path"));
		assertEquals(new File(DownloadConfiguration.getInstance(RuntimeEnvironment.getApplication())
				.getDefaultDestinationFolder(), "com.example.app_1.0_1.apk"), file);
		assertEquals(20000, file.length());
		// The first report came before completion, so progress was sent along the way.
		assertTrue(reports("download").get(0).optInt("status_int") < 8);
		// others may pass through the app's private folder to the apk, not list or change it
		assertEquals("rwx--x--x", PosixFilePermissions.toString(Files.getPosixFilePermissions(files)));

		settle(300);
		int before = reports("download").size();
		// A request for an already finished download adds exactly one report, identical to the
		// final one.
		call("DownloadHelper.sendDownloadRequest", url, "app1", "1.0", 1, 20000, "d", "", "com.example.app");
		assertEquals(before + 1, reports("download").size());
		assertEquals(done.toString(), last("app1").toString());

		assertEquals(false, call("DownloadHelper.download", "", "app2", "1.0", 1, 100, "d", "", "com.example.two"));
		// Long.MAX_VALUE / 2 bytes cannot fit, so this one fails with status 16.
		assertEquals(false, call("DownloadHelper.download", url, "app3", "1.0", 1, Long.MAX_VALUE / 2, "d", "", "com.example.three"));
		assertEquals("下载地址错误", last("app2").getString("fail_reason"));
		assertEquals("内存卡空间不足", last("app3").getString("fail_reason"));
		assertEquals(16, last("app3").getInt("status_int"));
	}

	/**
	 * Scans from the end so the newest report wins; with no match it returns an empty object, so
	 * optInt gives 0 rather than throwing.
	 */
	private JSONObject last(String appId) {
		List<JSONObject> found = reports("download");
		for (int i = found.size() - 1; i >= 0; i--) {
			if (found.get(i).optString("app_id").equals(appId)) {
				return found.get(i);
			}
		}
		return new JSONObject();
	}
}
