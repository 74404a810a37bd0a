package com.ixnonex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** Each saved file lands as c_<name> with a tag file report; the list survives a restart. */
public class LoadImageTest extends DownloadHost {

	@Test
	public void savedFilesLandAsCNameAndTheListSurvivesARestart() throws Exception {
		call("DownloadHelper.registerDownloadReportMethod", LUA_FUNC);
		String folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "img").getPath();
		SharedPreferences list = RuntimeEnvironment.getApplication()
				.getSharedPreferences("ylloadImages", Context.MODE_PRIVATE);
		// a load the last run did not finish is taken up again at start
		list.edit().putInt("yll_count", 1).putString("yll_d_url0", url("old.png", 10, false))
				.putString("yll_d_floder0", folder).putBoolean("yll_d_loadded0", false).commit();
		DownloadHelper.readDownLoadImages();
		assertTrue(waitFor(() -> new File(folder, "c_old.png").length() == 10, 5000));

		// two at once, then one more later
		call("DownloadHelper.loadImage", url("a.png", 100, false), folder, true);
		call("DownloadHelper.loadImage", url("b.png", 200, false), folder, true);
		assertTrue(waitFor(() -> new File(folder, "c_a.png").length() == 100
				&& new File(folder, "c_b.png").length() == 200, 5000));
		call("DownloadHelper.loadImage", url("c.png", 300, false), folder, true);
		assertTrue(waitFor(() -> new File(folder, "c_c.png").length() == 300, 5000));
		call("DownloadHelper.loadImage", url("gone.png", -1, false), folder, true);
		assertTrue(waitFor(() -> reports("file").size() == 5, 5000));

		List<JSONObject> files = reports("file");
		for (int i = 0; i < 4; i++) {
			assertEquals(true, files.get(i).getBoolean("flag"));
		}
		assertEquals(url("gone.png", -1, false), files.get(4).getString("url"));
		assertEquals(false, files.get(4).getBoolean("flag"));
		assertTrue(waitFor(() -> list.getInt("yll_count", 0) == 5, 3000));
		for (int i = 0; i < 4; i++) {
			assertEquals(folder, list.getString("yll_d_floder" + i, null));
			assertEquals(true, list.getBoolean("yll_d_loadded" + i, false));
		}
		assertEquals(url("c.png", 300, false), list.getString("yll_d_url3", null));
		assertEquals(false, list.getBoolean("yll_d_loadded4", true));
		// the failed load was the last one: the loader's thread ends
		assertTrue(waitFor(() -> !DownloadHelper.ListenerStarted, 3000));
	}
}
