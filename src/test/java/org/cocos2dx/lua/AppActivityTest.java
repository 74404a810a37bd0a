package org.cocos2dx.lua;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.cocos2dx.host.Host;
import org.junit.Test;

public class AppActivityTest extends Host {

	@Test
	public void gameStartSetsUpTheScreenAndTheDownloadRelayToLua() throws Exception {
		AppActivity activity = find(AppActivity.class);
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		call("DownloadHelper.registerDownloadReportMethod", "7");
		call("DownloadHelper.sendDownloadRequest", "", "app1", "1.0", "1", "100", "desc", "", "com.example.app");
		assertTrue(waitFor(() -> output().contains("[lua] function#7("), 5000));
	}
}
