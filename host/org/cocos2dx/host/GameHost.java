/*
 * The game host example: the start of the program here. It plays the parts that are not this
 * project's: the Android system (under Robolectric) that launches the activities and services
 * that the app starts and hands results back, the cocos2d-x engine whose Lua scripts call the
 * Java side, the TV remote's D-pad, and the user's phone (SMS codes, the WeChat scan). It starts
 * the SDK server stand-in on loopback and points the client at it with a setting.
 *
 * Run: mvn -q test -Dtest=GameHost -Dsteps="InitSdk(1000); GuestLogin()"
 * Steps, separated by ';':
 *   Method(args)          a Lua call: a public static method of AppActivity, DownloadHelper or
 *                         IxnoNexLoginAccount (or Class.method / a full class name), or an
 *                         instance method of the running AppActivity; args separated by ','
 *   keys(DOWN, CENTER)    D-pad keys to the screen in front (UP DOWN LEFT RIGHT CENTER BACK)
 *   type(13800138000)     the user types digits on the on-screen keypad of the focused field
 *   sms(13800138000)      the user types the SMS code the server sent to that phone
 *   scan(unionid, name)   the user scans the QR code on screen with WeChat
 *   wait(ms)              time passes
 * It prints what reaches Lua, the toasts and each screen that opens or closes.
 */
package org.cocos2dx.host;

import org.junit.Test;

public class GameHost extends Host {

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps", "");
		for (String step : steps.split(";")) {
			if (ended()) {
				break;
			}
			if (step.trim().length() > 0) {
				step(step.trim());
			}
		}
	}

}
