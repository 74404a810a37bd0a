/*
 * Checks installAppByAppId and installAppByPath. For a finished download, the system installer
 * starts with a VIEW intent on the file and the apk MIME type, and no install report is sent. An
 * unknown app id, a deleted file looked up by id, and the same file by path each send a failed
 * install report and start nothing.
 */
package com.ixnonex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Without root, the system installer for the downloaded file; no file, install failure. */
public class InstallTest extends DownloadHost {

	@Test
	public void installStartsTheSystemInstallerOrReportsTheMissingFile() throws Exception {
		call("DownloadHelper.registerDownloadReportMethod", LUA_FUNC);
		call("DownloadHelper.download", url("a.apk", 3000, false), "a", "1.0", 1, 3000, "d", "", "com.example.a");
		assertTrue(waitFor(() -> query("a").optInt("status_int") == 8, 5000));
		File file = new File(query("a").getString("dest_path"));

		// called as the Lua bridge calls it, so that the intent is seen before the host takes it
		DownloadHelper.installAppByAppId("a");
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(file), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// Lets the host take the started activity, after which its output shows the VIEW intent on
		// the file.
		idle();
		assertTrue(output().contains("[system] android.intent.action.VIEW " + Uri.fromFile(file)));
		assertTrue(reports("install").isEmpty());

		call("DownloadHelper.installAppByAppId", "none");
		assertTrue(file.delete());
		call("DownloadHelper.installAppByAppId", "a");
		call("DownloadHelper.installAppByPath", file.getPath());
		// None of the three failing calls started an activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		List<JSONObject> failed = reports("install");
		// One report per failing call, each with install_result false and the file-not-exist
		// reason.
		assertEquals(3, failed.size());
		for (JSONObject report : failed) {
			assertEquals(false, report.getBoolean("install_result"));
			assertEquals(DownloadHelper.INSTALL_FAILED_FILE_NOT_EXIST, report.getInt("fail_reason"));
		}
		// Reports come in call order: the first names the unknown id, the third the path.
		assertEquals("none", failed.get(0).getString("app_id"));
		assertEquals(file.getPath(), failed.get(2).getString("dest_path"));
	}
}
