/*
 * Checks the login screen's keypad as the remote drives it, and the length limits on the phone and
 * password fields.
 */
package com.ixnonex.activitynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.example.youjoyacountsystem.R;

import org.junit.Test;

/** The on-screen keypad of the login screen: 1-9 in rows, then delete 0 sure; the remote moves on it. */
public class KeypadTest extends ScreenHost {
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN,
			LEFT = KeyEvent.KEYCODE_DPAD_LEFT, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_DPAD_CENTER;

	private String phone() {
		return text(R.id.et_phone_number);
	}

	@Test
	public void theCursorStopsAtTheEdgesAndDeleteTakesTheLastDigit() throws Exception {
		initSdk();
		open("AccountLogin");
		keys(OK);
		assertTrue(top().findViewById(R.id.linear_key_board_1).isShown());
		assertEquals("", phone());
		keys(UP, LEFT, OK);
		assertEquals("1", phone());
		// From 1 the third right press stays on 3 at the edge, giving 13.
		keys(RIGHT, RIGHT, RIGHT, OK);
		assertEquals("13", phone());
		// Down from 3 passes 6 and 9 to sure, the fourth press stays there, and left gives 0.
		keys(DOWN, DOWN, DOWN, DOWN, LEFT, OK);
		assertEquals("130", phone());
		keys(LEFT, LEFT, OK);
		assertEquals("13", phone());
		// Two presses empty the field, and the third does nothing on empty text.
		keys(OK, OK, OK);
		assertEquals("", phone());
		// Right twice from delete reaches sure, the third press stays there, and OK on sure closes
		// the keypad.
		keys(RIGHT, RIGHT, RIGHT, OK);
		assertFalse(top().findViewById(R.id.linear_key_board_1).isShown());
	}

	@Test
	public void thePhoneTakesElevenDigitsAndThePasswordSix() throws Exception {
		initSdk();
		open("AccountLogin");
		type("138001380001");
		assertEquals("13800138000", phone());
		assertEquals(R.drawable.icon_right_nsdk, background(R.id.iv_phone_check));
		type("1234567");
		assertEquals("123456", text(R.id.et_password_number));
		assertEquals(R.id.btn_sure, focused().getId());
	}
}
