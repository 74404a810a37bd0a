/*
 * Robolectric tests of AppActivity's entry points, each invoked by name through Host's call and
 * checked through Android shadows or Host's probes: screen setup, the download report relayed to
 * Lua, the WebView page, the clipboard, the network type, and restarting and ending the game.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;
import android.webkit.WebView;

import com.yojoy.video.WebViewFee;

import org.cocos2dx.electronicPoker.R;
import org.cocos2dx.host.Host;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class AppActivityTest extends Host {

	@Test
	public void gameStartSetsUpTheScreenAndTheDownloadRelayToLua() throws Exception {
		AppActivity activity = find(AppActivity.class);
		// Only asserts that some orientation was requested and that the keep-screen-on bit is set,
		// not which orientation.
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// 7 is registered as the report function, so the check below looks for a call to
		// function#7 in the output.
		call("DownloadHelper.registerDownloadReportMethod", "7");
		call("DownloadHelper.sendDownloadRequest", "", "app1", "1.0", "1", "100", "desc", "", "com.example.app");
		// waitFor is given a limit because the report may reach the output after
		// sendDownloadRequest returns.
		assertTrue(waitFor(() -> output().contains("[lua] function#7("), 5000));
	}

	@Test
	public void openAndroidWebViewOpensThePage() throws Exception {
		call("openAndroidWebView", server.baseUrl() + "page");
		WebViewFee page = find(WebViewFee.class);
		WebView web = (WebView) page.findViewById(R.id.wb);
		assertEquals(server.baseUrl() + "page", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void copyToClipboardLeavesTheText() throws Exception {
		call("copyToClipboard", "abc");
		ClipboardManager clipboard = (ClipboardManager) top().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) top().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network; any other type becomes a connected, available
		// NetworkInfo with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void isWifiOnlyOnWifi() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(true, call("isWifi"));
		// Ethernet is connected too, so false here shows isWifi goes by the network type, not just
		// by being connected.
		network(ConnectivityManager.TYPE_ETHERNET);
		assertEquals(false, call("isWifi"));
		network(-1);
		assertEquals(false, call("isWifi"));
		// Only the dotted four-number form is checked, not a particular address.
		assertTrue(((String) call("getLocalIpAddress")).matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
	}

	@Test
	public void goBackMySelfStartsTheGameAgainAndKillActivityEndsTheProcess() throws Exception {
		AppActivity first = find(AppActivity.class);
		call("GoBackMySelf");
		// A different instance, not the same one, shows the activity was started again.
		assertNotSame(first, find(AppActivity.class));
		assertFalse(ended());
		call("kill_activity");
		assertTrue(ended());
	}
}
