/*
 * Static helpers for the SDK's TV screens: key sound effects, cursor and soft-keyboard control, a
 * phone-number check and a centred toast. initSound must run before playMusic, since both use the
 * one static SoundPlay.
 */
package com.ixnonex.activitynew;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.youjoyacountsystem.R;
import com.gs.SoundPlay;

public class Utils {

	private static SoundPlay sound;

	/*
	 * 加载按键音效(移动、确认、删除)
	 */
	public static void initSound(Context context) {
		sound = new SoundPlay();
		sound.initSounds(context);
		// Indexes 1, 2 and 3 match the lookups in playMusic.
		sound.loadSfx(context, R.raw.move_music, 1);
		sound.loadSfx(context, R.raw.sure_music, 2);
		sound.loadSfx(context, R.raw.delete_music, 3);
	}

	/*
	 * 播放音效: "move"、"sure"、"delete"
	 */
	public static void playMusic(Context context, String type) {
		// Any type other than "move" or "sure", null included, plays the delete sound: "sure"
		// gives 2, "abc" gives 3.
		sound.play("move".equals(type) ? 1 : "sure".equals(type) ? 2 : 3, 0);
	}

	/*
	 * 光标移到文字末尾
	 */
	public static void setLocation(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/*
	 * 隐藏系统软键盘
	 */
	public static void hide(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// With nothing focused, the decor view's window token is used instead.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/*
	 * 手机号校验: 1开头的11位数字
	 */
	public static boolean checkNumber(Context context, String number) {
		// Needs a 1, then a digit from 3 to 9, then nine more digits: 13800138000 passes,
		// 12800138000 and any 10-digit number fail. The context is not used.
		return number != null && number.matches("^1[3-9]\\d{9}$");
	}

	/*
	 * 屏幕中间显示的提示
	 */
	public static void toastCenter(Context context, String message) {
		// The custom layout's text view carries the message; setView below replaces the text view
		// makeText built.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tusi, null);
		TextView textView = (TextView) view.findViewById(R.id.tv_dialog_tusi);
		textView.setText(message);
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);
		toast.show();
	}
}
