/*
 * Pins the lower rules the downloads rest on. The private createSaveName builds file names, and
 * SampleDBDataParser carries app data through the description text and back. DownloadUtility maps
 * raw provider codes to the status codes Lua sees. pauseDownload and resumeDownload change only
 * rows in certain states. The last test writes rows straight into the Downloads provider and reads
 * status and control back as "status/control".
 */
package com.ixnonex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.common.download.Downloads;
import com.ixnonex.tvpay.common.download.DownloadManagerHelper;
import com.ixnonex.tvpay.common.download.DownloadStatus;
import com.ixnonex.tvpay.common.download.DownloadUtility;
import com.ixnonex.tvpay.common.download.ext.DownloadAppItem;
import com.ixnonex.tvpay.common.download.ext.SampleDBDataParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The rules the downloads rest on. */
public class DownloadRulesTest extends DownloadHost {

	@Test
	public void saveNamesComeFromThePackageElseFromTheFileName() throws Exception {
		// The method is private and static, so it is reached by reflection and invoked with a null
		// receiver.
		Method saveName = DownloadHelper.class.getDeclaredMethod("createSaveName",
				String.class, String.class, int.class, String.class);
		saveName.setAccessible(true);
		// A package name, when given, sets the name: package_version_versionInt.apk.
		assertEquals("com.a.b_1.2_3.apk", saveName.invoke(null, "http://h/d/game.apk", "1.2", 3, "com.a.b"));
		// With no package, a URL file name that already looks like the package name gives the same
		// result.
		assertEquals("com.a.b_1.2_3.apk", saveName.invoke(null, "http://h/d/com.a.b.apk", "1.2", 3, ""));
		// A file name without .apk becomes name_version_versionInt, with no extension added.
		assertEquals("setup_1.2_3", saveName.invoke(null, "http://h/d/setup", "1.2", 3, ""));
		// Here the version and versionInt become absolute hash codes. "1.2" gives 49*961 + 46*31 +
		// 50 = 48565 and "3" gives 51, so the name is my-game_48565_51.apk.
		assertEquals("my-game_" + Math.abs("1.2".hashCode()) + "_" + Math.abs("3".hashCode()) + ".apk",
				saveName.invoke(null, "http://h/d/my-game.apk", "1.2", 3, ""));
	}

	@Test
	public void descriptionCarriesTheAppDataThereAndBack() throws Exception {
		DownloadAppItem in = new DownloadAppItem("http://h/a.apk", "app7", "说明", "t", "2.0", 20, 4096L, "0cc175b9");
		in.setPackageName("com.example.seven");
		in.setSaveName("com.example.seven_2.0_20.apk");
		SampleDBDataParser parser = SampleDBDataParser.getInstance();
		// out starts almost empty, so each field asserted below must come from the parse.
		DownloadAppItem out = new DownloadAppItem("u", null, null, null, null, 0, 0, null);
		assertTrue(parser.parseDBExtraData(parser.composeDBExtraData(in), out));
		assertEquals("app7", out.getGameId());
		assertEquals("2.0", out.getVersion());
		assertEquals(20, out.getVersionInt());
		assertEquals(4096L, out.getSize());
		assertEquals("com.example.seven", out.getPackageName());
		assertEquals("com.example.seven_2.0_20.apk", out.getSaveName());

		in.setPackageName(null);
		assertTrue(parser.parseDBExtraData(parser.composeDBExtraData(in), out));
		// A null package comes back as null rather than as text.
		assertNull(out.getPackageName());
		for (String foreign : new String[] { null, "", "plain words", "{\"version\":\"1\"}" }) {
			// null, empty text, plain words and JSON not in the composed form are each rejected,
			// and the item's label names the input.
			assertFalse(foreign, parser.parseDBExtraData(foreign, out));
		}
	}

	@Test
	public void rawProviderCodesMapToTheStatusLuaIsTold() {
		// Raw to Lua pairs: 190 to 1, 192 to 2, 193 through 196 to 4, 200 to 8, and 400, 404 and
		// 495 to 16.
		int[][] cases = { { 190, 1 }, { 192, 2 }, { 193, 4 }, { 194, 4 }, { 195, 4 }, { 196, 4 }, { 200, 8 },
				{ 400, 16 }, { 404, 16 }, { 495, 16 } };
		for (int[] c : cases) {
			DownloadStatus status = DownloadUtility.extractData(1, "u", "t", "d", "", null, 0, 0, 0, c[0]).getStatus();
			assertEquals("raw " + c[0], c[1], status.getStatusCode());
		}
	}

	@Test
	public void pauseTakesOnlyRunningRowsAndResumeLeavesRunningAndDoneRows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String slow = url("s.apk", 400000, true);
		// Four rows in one provider: running (192/0), paused (193/1), done (200/0) and failed
		// (495/0).
		long running = row(slow, 192, 0), paused = row(slow, 193, 1), done = row(slow, 200, 0), failed = row(slow, 495, 0);
		DownloadManagerHelper helper = DownloadManagerHelper.getInstance(app);

		helper.pauseDownload(running, paused, done, failed);
		// Pause turns only the running row into 193/1; done and failed rows keep their values.
		assertEquals("193/1", state(running));
		assertEquals("193/1", state(paused));
		assertEquals("200/0", state(done));
		assertEquals("495/0", state(failed));

		helper.resumeDownload(running, paused, done, failed);
		for (long id : new long[] { running, paused, failed }) {
			// After resume, the running, paused and failed rows each read 190 or 192 with control
			// 0; the pattern accepts either status.
			assertTrue(state(id), state(id).matches("19[02]/0"));
		}
		assertEquals("200/0", state(done));
		// Deletes every row in the provider, not just these four.
		app.getContentResolver().delete(Downloads.Impl.CONTENT_URI, null, null);
	}

	private long row(String url, int status, int control) {
		ContentValues values = new ContentValues();
		values.put(Downloads.Impl.COLUMN_URI, url);
		// The _DATA path is named after the status, so each row points at its own file.
		values.put(Downloads.Impl._DATA, RuntimeEnvironment.getApplication().getFilesDir() + "/r" + status + ".apk");
		values.put(Downloads.Impl.COLUMN_STATUS, status);
		values.put(Downloads.Impl.COLUMN_CONTROL, control);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Downloads.Impl.CONTENT_URI, values));
	}

	private String state(long id) {
		Uri uri = ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI, id);
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { Downloads.Impl.COLUMN_STATUS, Downloads.Impl.COLUMN_CONTROL }, null, null, null)) {
			// Assumes the row exists; a missing id would leave the cursor empty and getInt would
			// fail.
			c.moveToFirst();
			return c.getInt(0) + "/" + c.getInt(1);
		}
	}
}
