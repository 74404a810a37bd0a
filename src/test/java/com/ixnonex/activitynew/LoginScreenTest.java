/*
 * Drives the phone-and-password login screen: success, the server's refusals, local rejection of
 * bad numbers, and how back closes the keypad before the screen. Each case starts the SDK, opens
 * the screen with AccountLogin and types with the remote's keys.
 */
package com.ixnonex.activitynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.example.youjoyacountsystem.R;
import com.ixnonex.tvpay.ServerAccounts;

import java.util.Arrays;

import org.junit.Test;

public class LoginScreenTest extends ScreenHost {

	/**
	 * Leaves the credentials typed but unsent, so each test decides whether to press sure.
	 */
	private void login(String phone, String password) throws Exception {
		initSdk();
		open("AccountLogin");
		type(phone);
		type(password);
	}

	@Test
	public void aRegisteredPhoneAndItsPasswordLogIn() throws Exception {
		ServerAccounts.register(server, "13800138000", "123456");
		login("13800138000", "123456");
		assertEquals(R.id.btn_sure, focused().getId());
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
		waitForLua("OnLoginCallBack\\(\\d+" + LOGIN + "13800138000\\|1\\|0\\)");
		assertNull(find(NewLoginActivity.class));
		startsAgainLoggedIn("13800138000");
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndMarksThePassword() throws Exception {
		ServerAccounts.register(server, "13800138000", "123456");
		login("13800138000", "654321");
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
		// The toast text is the server's own message, and the password mark and focus show which
		// field was wrong.
		assertTrue(waitFor(() -> output().contains("[toast] 密码错误"), 5000));
		assertEquals(R.drawable.icon_wrong_nsdk, background(R.id.iv_password_check));
		assertEquals(R.id.et_password_number, focused().getId());
		assertFalse(output().contains("OnLoginCallBack"));
	}

	@Test
	public void leavingTheScreenAfterAFailedLoginStopsTheRetry() throws Exception {
		ServerAccounts.register(server, "13800138000", "123456");
		login("13800138000", "654321");
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(waitFor(() -> output().contains("[toast] 密码错误"), 5000));
		keys(KeyEvent.KEYCODE_BACK);
		assertNull(find(NewLoginActivity.class));
		// Waits 3.5 seconds; the server must still hold just one recorded error, so no login
		// request followed the closed screen.
		settle(3500);
		assertEquals(Arrays.asList("1004"), server.errors());
	}

	@Test
	public void anUnregisteredPhoneShowsTheServersMessageAndMarksThePhone() throws Exception {
		login("13700137000", "123456");
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(waitFor(() -> output().contains("[toast] 手机号未注册,请先注册"), 5000));
		assertEquals(R.drawable.icon_wrong_nsdk, background(R.id.iv_phone_check));
		assertEquals(R.id.et_phone_number, focused().getId());
	}

	@Test
	public void aPhoneNumberOfTenDigitsOrNotAMobileNumberIsRefusedBeforeAnyRequest() throws Exception {
		initSdk();
		// Ten digits, and eleven digits starting with 12, both get the wrong mark at once.
		for (String phone : new String[] { "1380013800", "12800138000" }) {
			open("AccountLogin");
			type(phone);
			assertEquals(R.drawable.icon_wrong_nsdk, background(R.id.iv_phone_check));
			keys(KeyEvent.KEYCODE_DPAD_DOWN);
			type("123456");
			assertEquals("123456", text(R.id.et_password_number));
			// The password field still takes input, but sure cannot take focus, so no request goes
			// out and no toast or callback appears.
			assertFalse(top().findViewById(R.id.btn_sure).isFocusable());
			keys(KeyEvent.KEYCODE_BACK);
		}
		settle(500);
		assertFalse(output().contains("[toast]"));
		assertFalse(output().contains("OnLoginCallBack"));
	}

	@Test
	public void backClosesTheKeypadThenLeavesTheScreen() throws Exception {
		initSdk();
		open("AccountLogin");
		// With the keypad open, the first back only closes it and must not fire the exit callback.
		keys(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
		assertFalse(top().findViewById(R.id.linear_key_board_1).isShown());
		assertFalse(output().contains("OnExitSDKCallBack"));
		keys(KeyEvent.KEYCODE_BACK);
		waitForLua("OnExitSDKCallBack\\(\\)");
		assertNull(find(NewLoginActivity.class));
	}
}
