/*
 * Checks InitSdk against the test server. Init takes a session and the product catalogue. A saved
 * phone or weixin account logs in by itself, and a saved account the server does not know fails.
 * The device's guest logs in again with the same uid. ChangeAccount clears the saved account and
 * takes a new session. With the server stopped, init shows the connection error and the session
 * stays empty.
 */
package com.ixnonex.tvpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gs.GSPreferenceTool;

import org.cocos2dx.host.Host;
import org.json.JSONObject;
import org.junit.Test;

public class SdkInitTest extends Host {

	private String session() {
		return IxnoNexCommon.getInstance().getSession();
	}

	/**
	 * Arguments come in key, value pairs; an odd count would throw when reading i + 1.
	 */
	private void save(String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			GSPreferenceTool.putString(top(), keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	@Test
	public void initTakesASessionAndTheCatalogue() throws Exception {
		call("InitSdk", "1000");
		assertTrue(waitFor(() -> session().length() > 0, 5000));
		// The catalogue maps gold_60 to znds_gold_60 and prices double_card at 30.
		assertEquals("znds_gold_60", IxnoNexCommon.getInstance().getThirdProductId("gold_60"));
		assertEquals(30, IxnoNexCommon.getInstance().getProductPrice("double_card"));
	}

	@Test
	public void theGuestOfThisDeviceLogsInAgainAsTheSameGuest() throws Exception {
		call("InitSdk", "1000");
		assertTrue(waitFor(() -> session().length() > 0, 5000));
		call("GuestLogin");
		assertTrue(waitFor(() -> output().contains("[lua] OnLoginCallBack("), 5000));
		String first = output().substring(output().indexOf("OnLoginCallBack("));
		// The uid is the text between "(" and the first "|".
		String uid = first.substring("OnLoginCallBack(".length(), first.indexOf('|'));
		// A guest callback has an empty account field and type 0, e.g.
		// OnLoginCallBack(42|1.0|1000||0|0).
		assertTrue(first.startsWith("OnLoginCallBack(" + uid + "|1.0|1000||0|0)"));

		// One occurrence splits the output into two pieces: before and after it.
		assertEquals(2, output().split("OnLoginCallBack\\(").length);
		call("ChangeAccount");
		call("GuestLogin");
		// Three pieces means a second callback with the same uid after ChangeAccount.
		assertTrue(waitFor(() -> output().split("OnLoginCallBack\\(" + uid + "\\|").length == 3, 5000));
	}

	@Test
	public void aSavedPhoneAccountLogsInAgainByItself() throws Exception {
		ServerAccounts.register(server, "13900002222", "654321");
		save("account", "13900002222", "password", "654321", "accounttype", "account");
		call("InitSdk", "1000");
		// (?s) lets .* cross line breaks; a phone login shows the number as the account and type
		// 1.
		assertTrue(waitFor(() -> output().matches("(?s).*\\[lua\\] OnLoginCallBack\\(\\d+\\|1\\.0\\|1000\\|13900002222\\|1\\|0\\).*"), 5000));
	}

	@Test
	public void aSavedWeChatAccountLogsInAgainByItself() throws Exception {
		// A session and QR code are fetched straight from the server, then scanQr links the code
		// to the union id, so the server knows it before init.
		String session = ServerAccounts.get(server, "application/init?device_code=phone").getJSONObject("data").getString("session");
		JSONObject qr = ServerAccounts.get(server, "thirdParty/wxmp/qrcode?type=1&session=" + session).getJSONObject("data");
		server.scanQr(qr.getString("wxqrcode_id"), "wx-union-1", "小明", server.avatarUrl("wx-union-1"));
		save("accounttype", "weixin", "unionid", "wx-union-1", "extra_name", "小明");
		call("InitSdk", "1000");
		// A weixin login shows a fixed label in place of the account, and type 2.
		assertTrue(waitFor(() -> output().matches("(?s).*\\[lua\\] OnLoginCallBack\\(\\d+\\|1\\.0\\|1000\\|微信登录\\|2\\|0\\).*"), 5000));
	}

	@Test
	public void aSavedAccountThatTheServerRefusesFailsTheLogin() throws Exception {
		// The account was never registered, so the server refuses it.
		save("account", "13900003333", "password", "333333", "accounttype", "account");
		call("InitSdk", "1000");
		assertTrue(waitFor(() -> output().contains("[lua] OnLoginFailedCallBack()"), 5000));
		assertTrue(output().contains("[toast] 手机号未注册,请先注册"));
	}

	@Test
	public void changeAccountClearsTheSavedAccountAndTakesANewSession() throws Exception {
		save("account", "13900004444", "password", "444444", "accounttype", "account", "unionid", "wx");
		call("InitSdk", "1000");
		assertTrue(waitFor(() -> session().length() > 0, 5000));
		String before = session();

		call("ChangeAccount");
		// The "?" default proves the keys were written empty, not removed.
		assertEquals("", GSPreferenceTool.getString(top(), "account", "?"));
		assertEquals("", GSPreferenceTool.getString(top(), "unionid", "?"));
		assertEquals("游客", GSPreferenceTool.getString(top(), "accounttype", "?"));
		// Waits until the session is no longer the literal text "null".
		assertTrue(waitFor(() -> !session().equals("null"), 5000));
		assertNotEquals(before, session());
		// The catalogue is still available after the switch.
		assertNotNull(IxnoNexCommon.getInstance().getProduct("gold_60"));
	}

	@Test
	public void initRetriesThenShowsTheErrorWhenTheServerIsDown() throws Exception {
		server.stop();
		call("InitSdk", "1000");
		// Init retries; within 10 seconds a toast shows the Volley NoConnectionError.
		assertTrue(waitFor(() -> output().contains("[toast] com.android.volley.NoConnectionError"), 10000));
		assertEquals("", session());
	}
}
