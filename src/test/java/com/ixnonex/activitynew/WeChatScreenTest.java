/*
 * Drives WeChat login and binding with a simulated scan. The test server plays the phone that
 * scans the shown QR code, and the test checks the login callbacks plus the WeChat name, avatar
 * URL and saved avatar the SDK then reports.
 */
package com.ixnonex.activitynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ImageView;

import com.example.youjoyacountsystem.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.regex.Pattern;

import org.junit.Test;

public class WeChatScreenTest extends ScreenHost {

	/** The QR screen shows the server's code; the user scans it. */
	private void scan(String unionid, String nickname) {
		assertTrue(top() instanceof NewChatLoginActivity);
		// The scan waits until the QR image is shown, then answers the code the server issued
		// last.
		assertTrue(waitFor(() -> ((ImageView) top().findViewById(R.id.iv_qr)).getDrawable() != null, 5000));
		server.scanQr(server.lastQrCode(), unionid, nickname, server.avatarUrl(unionid));
	}

	@Test
	public void theLoginScreensWeChatButtonLogsInTheScanningUser() throws Exception {
		initSdk();
		open("AccountLogin");
		// Three downs from the phone field reach the WeChat button.
		keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(R.id.iv_login_wechat, focused().getId());
		keys(KeyEvent.KEYCODE_DPAD_CENTER);
		scan("wx-1", "小明");
		waitForLua("OnLoginCallBack\\(\\d+" + LOGIN + "微信登录\\|2\\|1\\)");
		assertNull(find(NewChatLoginActivity.class));
		assertNull(find(NewLoginActivity.class));
		call("WxName");
		waitForLua("OnWxNameCallBack\\(小明\\)");
	}

	@Test
	public void bindWeChatBindsTheGuestAndSavesTheAvatar() throws Exception {
		File folder = Files.createTempDirectory("avatar").toFile();
		initSdk();
		call("GuestLogin");
		waitForLua("OnLoginCallBack\\(");
		// Points the avatar save at the temporary folder under the name avatar.png.
		call("IxnoNexLoginAccount.setPN", folder.getPath(), "avatar.png");
		open("BindWeChat", "2");
		scan("wx-2", "小红");
		waitForLua("OnBindSuccessCallBack\\(\\)\\s+\\[lua\\] OnLoginCallBack\\(\\d+" + LOGIN + "微信登录\\|2\\|1\\)");
		call("WxIconUrl");
		waitForLua("OnWxIconUrlCallBack\\(" + Pattern.quote(server.avatarUrl("wx-2")) + "\\)");
		File avatar = new File(folder, "avatar.png");
		assertTrue(waitFor(() -> avatar.length() > 0, 5000));
		// The folder must end up readable, writable and listable by its owner only.
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(folder.toPath())));
	}
}
