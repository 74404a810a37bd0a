/*
 * Drives the three screens that send an SMS code through the remote's keys. Each test ends with
 * the login callback for the phone and, on the next SDK start, an automatic login of that account.
 */
package com.ixnonex.activitynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.example.youjoyacountsystem.R;
import com.ixnonex.tvpay.ServerAccounts;

import org.junit.Test;

/** The screens that send an SMS code: register, set the password, bind a phone. */
public class CodeScreensTest extends ScreenHost {

	/** Phone, the code button, the code, the password, then sure, as the focus leads. */
	private void fill(String phone, String password) {
		type(phone);
		// Once the phone is typed, the focus must sit on the code button, which typeCode then
		// presses.
		assertEquals(R.id.btn_get_message, focused().getId());
		typeCode(phone);
		type(password);
		assertEquals(R.id.btn_sure, focused().getId());
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void registerFromTheLoginScreenCreatesTheAccountAndLogsIn() throws Exception {
		initSdk();
		open("AccountLogin");
		// Two downs then center pick the register entry on the login screen.
		keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(top() instanceof NewRegisterActivity);
		settle(600);
		fill("13800138000", "123456");
		waitForLua("OnLoginCallBack\\(\\d+" + LOGIN + "13800138000\\|1\\|0\\)");
		assertNull(find(NewRegisterActivity.class));
		assertNull(find(NewLoginActivity.class));
		startsAgainLoggedIn("13800138000");
	}

	@Test
	public void changePasswordSetsTheNewPasswordThatTheNextLoginAccepts() throws Exception {
		ServerAccounts.register(server, "13800138000", "123456");
		initSdk();
		open("ChangePassword");
		assertTrue(top() instanceof NewForgetActivity);
		fill("13800138000", "222222");
		// The new password logs in at once; the later login with 222222 confirms the server stored
		// it.
		waitForLua("OnLoginCallBack\\(\\d+" + LOGIN + "13800138000\\|1\\|0\\)");
		assertNull(find(NewForgetActivity.class));
		startsAgainLoggedIn("13800138000");

		call("ChangeAccount");
		open("AccountLogin");
		type("13800138000");
		type("222222");
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
		// The output keeps earlier lines, so the pattern demands a second OnLoginCallBack after
		// the first.
		waitForLua("OnLoginCallBack.*OnLoginCallBack\\(\\d+" + LOGIN + "13800138000\\|1\\|0\\)");
	}

	@Test
	public void bindAccountBindsTheGuestToAPhone() throws Exception {
		initSdk();
		call("GuestLogin");
		waitForLua("OnLoginCallBack\\((\\d+)" + LOGIN + "\\|0\\|0\\)");
		// Pulls the guest's numeric id out of the first login callback, so the bind can be checked
		// to keep that same id.
		String guest = output().replaceFirst("(?s).*OnLoginCallBack\\((\\d+)\\|.*", "$1");
		open("BindAccount");
		assertTrue(top() instanceof NewBindActivity);
		fill("13900139000", "333333");
		waitForLua("OnBindSuccessCallBack\\(\\)\\s+\\[lua\\] OnLoginCallBack\\(" + guest + LOGIN + "13900139000\\|1\\|0\\)");
		assertNull(find(NewBindActivity.class));
		startsAgainLoggedIn("13900139000");
	}
}
