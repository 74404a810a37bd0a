package com.ixnonex.activitynew;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnonex.tvpay.IxnoNexCommon;

import org.cocos2dx.host.Host;

/** The account screens' tests: the SDK started, the screens driven with the remote's keys. */
public abstract class ScreenHost extends Host {
	public static final String LOGIN = "\\|1\\.0\\|1000\\|";

	public void initSdk() throws Exception {
		call("InitSdk", "1000");
		assertTrue(waitFor(() -> IxnoNexCommon.getInstance().getSession().length() > 1, 5000));
	}

	/** A Lua call that opens a screen; the screen takes keys half a second after it opens. */
	public void open(String luaCall, Object... args) throws Exception {
		call(luaCall, args);
		settle(600);
	}

	public void keys(int... codes) {
		for (int code : codes) {
			press(code);
		}
	}

	/** Gets the code on the focused button and types the one the server sent to the phone. */
	public void typeCode(String phone) {
		int sent = output().split("\\[sms\\] " + phone).length;
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(waitFor(() -> output().split("\\[sms\\] " + phone).length > sent, 5000));
		type(server.lastCode(phone));
	}

	/** The next start: the SDK starts again and logs the saved phone account in by itself. */
	public void startsAgainLoggedIn(String phone) throws Exception {
		int from = output().length();
		call("InitSdk", "1000");
		assertTrue(output(), waitFor(() -> output().substring(from).matches("(?s).*\\[lua\\] OnLoginCallBack\\(\\d+" + LOGIN + phone + "\\|1\\|0\\).*"), 5000));
		assertFalse(output().contains("OnLoginFailedCallBack"));
	}

	public void waitForLua(String regex) {
		assertTrue(output(), waitFor(() -> output().matches("(?s).*\\[lua\\] " + regex + ".*"), 5000));
	}

	public String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	public View focused() {
		return top().getWindow().getDecorView().findFocus();
	}

	public int background(int id) {
		return shadowOf(top().findViewById(id).getBackground()).getCreatedFromResId();
	}
}
