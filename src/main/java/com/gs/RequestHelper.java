/*
 * Opens an HTTP connection to a URL and returns the response body stream, which the caller must
 * close.
 */
package com.gs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestHelper {

	public static InputStream getURL(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds, so 10000 gives ten seconds to connect and ten to
		// read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn.getInputStream();
	}
}
