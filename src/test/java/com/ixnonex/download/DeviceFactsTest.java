/*
 * Exercises DownloadHelper's device queries against Robolectric's package manager, environment,
 * settings and build shadows. The queries are package info as JSON, starting and uninstalling an
 * app, usable space, whether a size fits, a device key and the model name. Each test sets the
 * shadow state first, then reads what the helper answers.
 */
package com.ixnonex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.cocos2dx.host.Host;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/** Installed apps, storage and the device's identity as Lua asks for them. */
public class DeviceFactsTest extends Host {

	@Test
	public void appsAreStartedUninstalledAndQueried() throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// The package is installed with a MAIN/LAUNCHER activity so that startApp has a launch
		// intent to resolve.
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.versionName = "3.1";
		game.versionCode = 31;
		shadowOf(pm).installPackage(game);
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);

		JSONObject info = new JSONObject((String) call("DownloadHelper.queryPackageInfo", "com.example.game"));
		assertEquals("app", info.getString("tag"));
		// The content object holds version, version_int and package_name, in exactly that key
		// order.
		assertEquals("{\"version\":\"3.1\",\"version_int\":31,\"package_name\":\"com.example.game\"}",
				info.getJSONObject("content").toString());
		// An unknown package answers an empty string rather than JSON.
		assertEquals("", call("DownloadHelper.queryPackageInfo", "com.example.none"));

		call("DownloadHelper.startApp", "com.example.game");
		// The host's output shows a MAIN intent with null data for the game's package.
		assertTrue(output().contains("[system] android.intent.action.MAIN null com.example.game"));
		// called as the Lua bridge calls it, so that the intent is seen before the host takes it
		DownloadHelper.uninstallApp("com.example.game");
		// peekNextStartedActivity reads the uninstall intent without taking it from the queue.
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:com.example.game"), uninstall.getData());
	}

	@Test
	public void storageAnswersTheFreeBytesAndWhetherASizeFits() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed the answer is "-1".
		assertEquals("-1", call("DownloadHelper.getUsableSpace"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long free = Long.parseLong((String) call("DownloadHelper.getUsableSpace"));
		// A delta of 64 << 20 = 67,108,864 bytes allows for the free space shifting between the
		// two reads.
		assertEquals(Environment.getExternalStorageDirectory().getUsableSpace(), free, 64 << 20);
		assertTrue(free > 0);
		assertEquals(true, call("DownloadHelper.hasEnougthSpace", "1024"));
		assertEquals(false, call("DownloadHelper.hasEnougthSpace", String.valueOf(Long.MAX_VALUE / 2)));
		// A size that is not a number answers false rather than throwing.
		assertEquals(false, call("DownloadHelper.hasEnougthSpace", "lots"));
	}

	@Test
	public void identityIsStableAndNamesTheModel() throws Exception {
		String key = (String) call("DownloadHelper.getUniqueKey");
		assertFalse(key.isEmpty());
		// The key is non-empty and repeats before any ANDROID_ID is set; once one is set, the key
		// becomes that value.
		assertEquals(key, call("DownloadHelper.getUniqueKey"));
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", call("DownloadHelper.getUniqueKey"));
		ShadowBuild.setModel("MiBOX3");
		assertEquals("MiBOX3", call("DownloadHelper.getDeviceName"));
	}
}
