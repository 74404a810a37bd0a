/*
 * Test helpers that GET a path from an SdkServer and parse the reply as a JSON object; register
 * chains three such requests: a session, a code request, then registration with lastCode's code.
 */
package com.ixnonex.tvpay;

import com.ixnonex.server.SdkServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Makes a phone account on the server stand-in, as an earlier run of the app would have. */
public class ServerAccounts {

	public static JSONObject get(SdkServer server, String pathAndQuery) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + pathAndQuery).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static void register(SdkServer server, String phone, String password) throws Exception {
		// The session from application/init is reused by both later requests, whose replies are
		// read but not checked.
		String session = get(server, "application/init?device_code=elsewhere").getJSONObject("data").getString("session");
		get(server, "account/sendRegisterCode?phonenumber=" + phone + "&session=" + session);
		get(server, "account/register?phonenumber=" + phone + "&password=" + password + "&code="
				+ server.lastCode(phone) + "&session=" + session);
	}
}
