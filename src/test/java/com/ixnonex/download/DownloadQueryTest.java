/*
 * Checks that queryDownload and queryAllDownloads answer "" when there is nothing, and otherwise
 * JSON wrappers with a tag and content. The test makes one finished download and one still running
 * from the slow source, which are listed in start order. Deleting the finished file removes its
 * record from both answers. removeDownload then drops b's record before the test ends.
 */
package com.ixnonex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

/** queryDownload / queryAllDownloads answer JSON of the records whose files check out. */
public class DownloadQueryTest extends DownloadHost {

	@Test
	public void queriesAnswerTheRecordsWhoseFilesCheckOut() throws Exception {
		assertEquals("", call("DownloadHelper.queryDownload", "a"));
		assertEquals("", call("DownloadHelper.queryAllDownloads"));

		call("DownloadHelper.download", url("a.apk", 3000, false), "a", "2.5", 25, 3000, "d", "", "com.example.a");
		assertTrue(waitFor(() -> query("a").optInt("status_int") == 8, 5000));
		JSONObject a = query("a");
		assertEquals("a", a.getString("app_id"));
		assertEquals("2.5", a.getString("version"));
		assertEquals(25, a.getInt("version_int"));
		assertEquals(3000, a.getLong("total_bytes"));
		call("DownloadHelper.download", url("b.apk", 100000, true), "b", "1.0", 1, 100000, "d", "", "com.example.b");
		// Status 2 is running; the slow source keeps b from finishing while the list is read.
		assertTrue(waitFor(() -> query("b").optInt("status_int") == 2, 5000));

		JSONObject all = new JSONObject((String) call("DownloadHelper.queryAllDownloads"));
		assertEquals("download_list", all.getString("tag"));
		JSONArray list = all.getJSONArray("content");
		assertEquals(2, list.length());
		// Each list element is a JSON string wrapping a record under content; a's record equals
		// its single query.
		assertEquals(a.toString(), new JSONObject(list.getString(0)).getJSONObject("content").toString());
		assertEquals("b", new JSONObject(list.getString(1)).getJSONObject("content").getString("app_id"));

		// a done download whose file is gone no longer checks out
		assertTrue(new File(a.getString("dest_path")).delete());
		assertEquals("", call("DownloadHelper.queryDownload", "a"));
		list = new JSONObject((String) call("DownloadHelper.queryAllDownloads")).getJSONArray("content");
		assertEquals(1, list.length());
		assertEquals("b", new JSONObject(list.getString(0)).getJSONObject("content").getString("app_id"));
		call("DownloadHelper.removeDownload", "b");
	}
}
