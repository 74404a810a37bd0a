/*
 * A slow download is paused partway, shown to stay at a fixed length, then resumed until the file
 * equals the expected bytes. A second download is removed while running: its record goes at once
 * and its file soon after, while the first download stays finished. status reads status_int from
 * the app's query.
 */
package com.ixnonex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A running download paused, resumed to the whole file, and removed. */
public class PauseResumeRemoveTest extends DownloadHost {
	/**
	 * Large enough that, from the slow source, the pause lands before the end, as paused < SIZE
	 * checks.
	 */
	static final int SIZE = 120000;

	@Test
	public void pauseStopsResumeGoesOnRemoveDropsTheRecord() throws Exception {
		call("DownloadHelper.registerDownloadReportMethod", LUA_FUNC);
		call("DownloadHelper.download", url("a.apk", SIZE, true), "a", "1.0", 1, SIZE, "d", "", "com.example.a");
		assertTrue(waitFor(() -> query("a").optLong("current_bytes") > 0, 5000));
		call("DownloadHelper.pauseDownload", "a");
		// Status 4 is the paused state.
		assertTrue(waitFor(() -> reports("download").stream().anyMatch(r -> r.optInt("status_int") == 4), 3000));
		assertEquals(4, status("a"));
		File file = new File(query("a").getString("dest_path"));
		settle(300);
		long paused = file.length();
		// An unchanged length 500 ms later shows nothing is written while paused.
		settle(500);
		assertEquals(paused, file.length());
		assertTrue(paused < SIZE);

		call("DownloadHelper.resumeDownload", "a");
		assertTrue(waitFor(() -> status("a") == 8, 10000));
		byte[] expected = new byte[SIZE];
		for (int i = 0; i < SIZE; i++) {
			expected[i] = data(i);
		}
		// data(i) is the byte expected at position i, so resuming must neither skip nor repeat
		// bytes.
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));

		call("DownloadHelper.download", url("b.apk", SIZE, true), "b", "1.0", 1, SIZE, "d", "", "com.example.b");
		assertTrue(waitFor(() -> query("b").optLong("current_bytes") > 0, 5000));
		File fileB = new File(query("b").getString("dest_path"));
		call("DownloadHelper.removeDownload", "b");
		// The record is gone at once, while the file disappears a little later.
		assertEquals("", call("DownloadHelper.queryDownload", "b"));
		assertTrue(waitFor(() -> !fileB.exists(), 3000));
		settle(300);
		assertFalse(fileB.exists());
		assertEquals(8, status("a"));
	}

	private int status(String appId) {
		return query(appId).optInt("status_int");
	}
}
