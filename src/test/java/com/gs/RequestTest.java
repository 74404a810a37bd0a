/*
 * Checks the SDK's request layer against a local HTTP server: that NetWorkUrlTool builds the
 * expected URL, and that GSRequestTool turns a JSON envelope into either data or a failure
 * message.
 */
package com.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixnonex.model.config;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.host.Host;
import org.json.JSONObject;
import org.junit.Test;

public class RequestTest extends Host {

	@Test
	public void theUrlIsTheBasePathParamsAndSession() {
		IxnoNexCommon.getInstance().setSession("s 1");
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("phonenumber", "138");
		params.put("name", "小 明&");
		assertEquals(server.baseUrl() + "account/login?phonenumber=138&name=%E5%B0%8F+%E6%98%8E%26&session=s+1",
				NetWorkUrlTool.initUrl(top(), "account/login?", params));
		assertEquals(server.baseUrl() + "account/guestLogin?session=s+1", NetWorkUrlTool.initUrl(top(), "account/guestLogin?"));

		// With the property cleared the base falls back to the configured URL; the assertions
		// above pass only because the property holds the host server's base.
		System.clearProperty(NetWorkUrlTool.SERVER_PROPERTY);
		assertTrue(NetWorkUrlTool.initUrl(top(), "x?").startsWith(config.reportDeviceUrl() + "x?"));
	}

	@Test
	public void theEnvelopeGivesTheDataOrTheMessage() throws Exception {
		// By index: code 0 with data, a non-zero code with a message, no code at all, and code 0
		// again but for a screen no longer running.
		final String[] bodies = { "{\"code\":0,\"data\":{\"user_id\":7}}", "{\"code\":3,\"message\":\"密码错误\"}",
				"{\"message\":\"no code\"}", "{\"code\":0,\"data\":{}}" };
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			// The request path /2 selects bodies[2]; port 0 above let the system pick a free port.
			int i = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
			byte[] body = bodies[i].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		final List<String> heard = new ArrayList<String>();
		try {
			for (int i = 0; i < bodies.length; i++) {
				final String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/" + i;
				// The fourth request reports its activity as not running, so no callback may reach
				// heard.
				final boolean runnable = i < 3;
				GSRequestTool.startRequest(top(), new GSRequestInterface() {
					public String onRequestStart() {
						return url;
					}

					public void onRequestFinish(Object data) {
						heard.add("data " + ((JSONObject) data).optInt("user_id"));
					}

					public void onRequestFailed(String message) {
						heard.add("failed " + message);
					}

					public boolean getActivityRunnable() {
						return runnable;
					}
				});
				// The count goes 1, 2, 3, then stays 3 for the last request; settle below gives a
				// late callback time to show up before the final check.
				final int expected = Math.min(i + 1, 3);
				assertTrue(waitFor(() -> heard.size() == expected, 5000));
			}
			settle(1000);
		} finally {
			http.stop(0);
		}
		assertEquals("[data 7, failed 密码错误, failed no code]", heard.toString());
	}
}
