/*
 * Runs a remote-control-driven password reset screen. The user enters an 11-digit phone number, a
 * 4-digit SMS code and a 6-digit new password through on-screen numeric keypads, requests the
 * code, then submits the reset. Key events arrive in dispatchKeyEvent, which opens the keypad for
 * the focused field, moves a highlighted cell over a 4x3 grid, and types, deletes or closes on
 * Enter. The fields row, col, key and keyPadShowing tie the keypad methods together. The confirm
 * cell and onBackPressed both close the keypad, validate the edited field and enable submit only
 * when all three inputs are valid. A Handler drives the resend countdown and automatic resubmits
 * after failed resets.
 */
package com.ixnonex.activitynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.youjoyacountsystem.R;
import com.gs.GSErrorTool;
import com.gs.GSPreferenceTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;
import com.ixnonex.utils.NetWorkUrlTool;
import com.ixnonex.utils.PrintUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's own GSRequestInterface methods are stubs; each network request passes its own
 * anonymous GSRequestInterface instead.
 */
@SuppressLint("NewApi")
public class NewForgetActivity extends Activity implements GSRequestInterface{
	private Button btn;
	/**
	 * row (0-3) and col (0-2) locate the highlighted keypad cell, and key picks the keypad and
	 * field: 0 phone, 1 code, 2 password. Button ids are built as btn_number_ + row + col plus the
	 * suffix "", "1" or "2" for that key. For example, row 1, col 2 and key 1 give btn_number_121.
	 */
	private int row = 0,col = 0,key = 0;
	/**
	 * True while a keypad is open. While it is set, directional keys move the keypad highlight
	 * instead of focus, and the text watchers never make the submit button focusable.
	 */
	private boolean keyPadShowing = false;
	private ImageView ivMessageImage,ivPasswordImage,
	ivMessageCheck,ivPasswordCheck,ivPhoneImage,ivPhoneCheck,
	view1,view2,view3;
	private EditText etPhoneNumber,etPassword,etMessage;
	private Button btnMessage,btnSure;
	private LinearLayout passwordKey,messageKey,accountKey;
	private Context context;
	/**
	 * Seconds left on the resend countdown. 60 means idle, so any other value keeps btnMessage
	 * unfocusable when a keypad closes.
	 */
	private int second = 60;
	/**
	 * miao_1 holds the creation time until the first key event; miao_2 is the time of the current
	 * event.
	 */
	private long miao_1,miao_2;
	
	/**
	 * Cleared in onDestroy; every request callback reports it through getActivityRunnable.
	 */
	private boolean mAlive;

	/**
	 * Message 100 is one countdown tick; message 1000 is a delayed resubmit of the reset request.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Trace: clickBtn shows 60 and posts the first tick, and the ticks then show 59
				// down to 2. The tick that reaches 1 restores the label, makes the button
				// focusable and resets second to 60. It posts no further tick, so the chain ends
				// there.
				second -- ;
				if (second > 1) {
					btnMessage.setText(second + " 秒");
					handler.sendEmptyMessageDelayed(100, 1000);
				}else{
					btnMessage.setText("获取验证码");
					btnMessage.setFocusable(true);
					handler.removeCallbacksAndMessages(this);
					second = 60;
				}
				break;
			// Posted by the reset request's failure callback, so clickBtnSure revalidates the
			// current input and sends again.
			case 1000:
				clickBtnSure();
				break;
			}
		}
	};
	/**
	 * addOne counts Enter presses since the keypad opened; addNumber ignores count 1, the press
	 * that opened it. failCount counts consecutive reset failures to limit automatic retries.
	 */
	private int addOne = 0,failCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_new);
		context = this;
		mAlive = true;
		// Starts the 500 ms window that dispatchKeyEvent uses to skip the first key event after
		// creation.
		miao_1 = System.currentTimeMillis();
		Utils.initSound(context);
		IxnoNexCommon.getInstance().addActivity(this);
		initView();
		getFocus();
	}
	
	/**
	 * 控件初始化
	 */
	private void initView(){
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		etMessage = (EditText) findViewById(R.id.et_message_number);
		etPassword = (EditText) findViewById(R.id.et_password_number);
		
		ivPhoneImage = (ImageView) findViewById(R.id.iv_phone_image);
		ivPhoneCheck = (ImageView) findViewById(R.id.iv_phone_check);
		
		view1 = (ImageView) findViewById(R.id.view_account);
		view2 = (ImageView) findViewById(R.id.view_message);
		view3 = (ImageView) findViewById(R.id.view_password);
		
		ivMessageImage = (ImageView) findViewById(R.id.iv_message_image);
		ivMessageCheck = (ImageView) findViewById(R.id.iv_message_check);
		ivPasswordImage = (ImageView) findViewById(R.id.iv_password_image);
		ivPasswordCheck = (ImageView) findViewById(R.id.iv_password_check);
		btnMessage = (Button) findViewById(R.id.btn_get_message);
		btnSure = (Button) findViewById(R.id.btn_sure);
		
		accountKey = (LinearLayout) findViewById(R.id.key_account);
		messageKey = (LinearLayout) findViewById(R.id.key_message);
		passwordKey = (LinearLayout) findViewById(R.id.key_password);
		
		Utils.setLocation(etPhoneNumber);
		etPhoneNumber.setFocusable(true);
		etPhoneNumber.setFocusableInTouchMode(true);
		etMessage.setFocusable(true);
		etMessage.setFocusableInTouchMode(true);
		btnMessage.setFocusable(true);
		btnMessage.setFocusableInTouchMode(true);
		etPassword.setFocusable(true);
		etPassword.setFocusableInTouchMode(true);
		// The submit button starts unreachable by D-pad focus. It becomes focusable only once the
		// phone, code and password all pass their checks.
		btnSure.setFocusable(false);
		
	}
	/**
	 * 设置焦点和输入框的响应
	 */
	private void getFocus(){
		etPhoneNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The field is highlighted while focused. On leaving it, the field shows the
				// completed look only for an 11-character number that Utils.checkNumber accepts,
				// and the grey idle look otherwise.
				if(hasFocus){
					Utils.hide(NewForgetActivity.this);
					etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
					etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
					ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_2);
					view1.setBackgroundResource(R.drawable.line2_nsdk);
				}else{
					if(etPhoneNumber.getText().toString().trim().length() == 11 && Utils.checkNumber(context, etPhoneNumber.getText().toString().trim())){
						etPhoneNumber.setTextColor(Color.parseColor("#000000"));
						ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_3);
						view1.setBackgroundResource(R.drawable.line3_nsdk);
					}else{
						etPhoneNumber.setTextColor(Color.parseColor("#919191"));
						etPhoneNumber.setHintTextColor(Color.parseColor("#919191"));
						ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_1);
						view1.setBackgroundResource(R.drawable.line1_nsdk);
					}
				}
			}
		});
		
		etPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text changes nothing. A number that checkNumber accepts gets the right
				// icon; the wrong icon appears only at length 11, so partial numbers are not
				// flagged. The keyPadShowing test keeps submit unfocusable while digits are still
				// being typed.
				if(s.length() != 0){
					boolean result = Utils.checkNumber(context, s.toString());
					if(result)ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					if(s.length() == 11 && !result)ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					if(result && !keyPadShowing && etPassword.getText().toString().trim().length() == 6 && etMessage.getText().toString().trim().length() == 4){
						btnSure.setFocusable(true);
					}
				}
			}
		});
		
		etMessage.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Utils.hide(NewForgetActivity.this);
					etMessage.setTextColor(Color.parseColor("#15BFE9"));
					etMessage.setHintTextColor(Color.parseColor("#15BFE9"));
					ivMessageImage.setBackgroundResource(R.drawable.icon_message_2_nsdk);
					view2.setBackgroundResource(R.drawable.line2_nsdk);
				}else{
					// The completed look needs exactly 4 code characters; any other length, empty
					// included, reverts to grey.
					if(etMessage.getText().toString().trim().length() == 4){
						etMessage.setTextColor(Color.parseColor("#000000"));
						ivMessageImage.setBackgroundResource(R.drawable.icon_message_3_nsdk);
						view2.setBackgroundResource(R.drawable.line3_nsdk);
					}else{
						etMessage.setTextColor(Color.parseColor("#919191"));
						etMessage.setHintTextColor(Color.parseColor("#919191"));
						ivMessageImage.setBackgroundResource(R.drawable.icon_message_1_nsdk);
						view2.setBackgroundResource(R.drawable.line1_nsdk);
					}
				}
			}
		});
		
		etMessage.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String phoneNumber = etPhoneNumber.getText().toString().trim();
				if(s.length() != 0){
					// A 4-character code earns the right icon. Together with a valid phone, a
					// 6-character password and a closed keypad, it also unlocks the submit button.
					if(s.length() == 4)ivMessageCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					if(s.length() == 4 && Utils.checkNumber(context, phoneNumber) && !keyPadShowing && etPassword.getText().toString().trim().length() == 6){
						btnSure.setFocusable(true);
					}
				}
			}
		});
		
		etPassword.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					Utils.hide(NewForgetActivity.this);
					etPassword.setTextColor(Color.parseColor("#15BFE9"));
					etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
					ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
					view3.setBackgroundResource(R.drawable.line2_nsdk);
				}else{
					// The completed look needs exactly 6 password characters; any other length
					// reverts to grey.
					if(etPassword.getText().toString().trim().length() == 6){
						etPassword.setTextColor(Color.parseColor("#000000"));
						ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_3_nsdk);
						view3.setBackgroundResource(R.drawable.line3_nsdk);
					}else{
						etPassword.setTextColor(Color.parseColor("#919191"));
						etPassword.setHintTextColor(Color.parseColor("#919191"));
						ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_1_nsdk);
						view3.setBackgroundResource(R.drawable.line1_nsdk);
					}
				}
			}
		});
		
		etPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String phoneNumber = etPhoneNumber.getText().toString().trim();
				if(s.length() != 0){
					// A 6-character password earns the right icon. Together with a valid phone, a
					// 4-character code and a closed keypad, it also unlocks the submit button.
					if(s.length() == 6)ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					if(s.length() == 6 && Utils.checkNumber(context, phoneNumber) && !keyPadShowing && etMessage.getText().toString().trim().length() == 4){
						btnSure.setFocusable(true);
					}
				}
			}
		});
		
		// Only a colour change; whether the button can take focus is decided by the countdown and
		// keypad code.
		btnMessage.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					btnMessage.setBackgroundResource(R.drawable.bg_option_2);
					btnMessage.setTextColor(Color.parseColor("#f0f0f0"));
				}else{
					btnMessage.setBackgroundResource(R.drawable.bg_option_gray);
					btnMessage.setTextColor(Color.parseColor("#919191"));
				}
			}
		});
		
		// Focused, the submit button is fully opaque. Unfocused, it is dimmed to 0.3 alpha, with
		// the active background when all inputs are valid and no keypad is open, and the inactive
		// background otherwise.
		btnSure.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					btnSure.setBackgroundResource(R.drawable.bg_button_2);
					btnSure.setAlpha(1.0f);
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				}else{
					if(Utils.checkNumber(context, etPhoneNumber.getText().toString().trim()) && !keyPadShowing && etPassword.getText().toString().trim().length() == 6 && etMessage.getText().toString().trim().length() == 4){
						btnSure.setBackgroundResource(R.drawable.bg_button_2);
						btnSure.setAlpha(0.3f);
					}else{
						btnSure.setBackgroundResource(R.drawable.bg_button_1);
						btnSure.setAlpha(0.3f);
					}
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				}
			}
		});
	}
	
	/**
	 * 获取按钮id
	 */
	private int getIdFromR(String strId){
		// getIdentifier returns 0 when no id of that name exists in this package; setButton relies
		// on this to skip cells that do not exist.
		Resources resources = getResources();
		return resources.getIdentifier(strId, "id", context.getPackageName());
	}
	/***
	 * 初始化numkey的按钮
	 * @param keyCode 按键码
	 */
	private void setBteFoucsed(int keyCode){
		// First restores the current cell's idle look: delete (3,0) and confirm (3,2) get a grey
		// drawable, and digit cells get a plain light colour.
		String name = "";
		if(key == 0){
			name = "btn_number_" + row + col;
		}else if(key == 1){
			name = "btn_number_" + row + col+ "1";
		}else if(key == 2){
			name = "btn_number_" + row + col+ "2";
		}
		btn = (Button) findViewById(getIdFromR(name));
		PrintUtils.i("按键码keyCode ==>" + keyCode + " 键盘坐标before ==>" + row + " 和 " + col);
		if(row == 3 && col == 0){
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		}else if(row == 3 && col == 2){
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		}else{
			btn.setBackgroundColor(Color.parseColor("#f0f0f0"));
		}
		btn.setTextColor(Color.parseColor("#000000"));
		// The letter keys D, U, L and R act like the D-pad. Movement is clamped to the 4x3 grid,
		// so pressing down on row 3 stays on row 3. Any other key code leaves the position
		// unchanged and only re-highlights the same cell.
		switch (keyCode) {
		case KeyEvent.KEYCODE_D : case KeyEvent.KEYCODE_DPAD_DOWN:
			row ++;
			if(row > 3){
				row = 3;
			}
			break;
		case KeyEvent.KEYCODE_U : case KeyEvent.KEYCODE_DPAD_UP:
			row --;
			if(row < 0){
				row = 0;
			}
			break;
		case KeyEvent.KEYCODE_L : case KeyEvent.KEYCODE_DPAD_LEFT:
			col --;
			if(col < 0){
				col = 0;
			}
			break;
		case KeyEvent.KEYCODE_R : case KeyEvent.KEYCODE_DPAD_RIGHT:
			col ++;
			if(col > 2){
				col = 2;
			}
			break;
		}
		// Rebuilds the id for the new position and highlights that cell: red for delete, green for
		// confirm, the normal key background for digits.
		if(key == 0){
			name = "btn_number_" + row + col;
		}else if(key == 1){
			name = "btn_number_" + row + col+ "1";
		}else if(key == 2){
			name = "btn_number_" + row + col+ "2";
		}
		btn = (Button) findViewById(getIdFromR(name));
		PrintUtils.i("button的资源ID==>" + getIdFromR(name));
		btn.setFocusable(true);
		if(row == 3 && col == 0){
			btn.setBackgroundResource(R.drawable.key_number_delete_red);
		}else if(row == 3 && col == 2){
			btn.setBackgroundResource(R.drawable.key_number_sure_green);
		}else{
			btn.setBackgroundResource(R.drawable.key_number_bg);
		}
		btn.setTextColor(Color.parseColor("#f0f0f0"));
	}
	/**
	 * 识别按键获取焦点
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key event can fall inside the window. If it arrives within 500 ms of
		// onCreate, the custom handling is skipped and miao_1 becomes 0, after which the
		// difference is always large. In every case the event still reaches
		// super.dispatchKeyEvent.
		miao_2 = System.currentTimeMillis();
		if(miao_2 - miao_1 < 500 && miao_1 != 0){
			PrintUtils.i("确认按钮的时间差" + (miao_2 - miao_1));
			miao_1 = 0;
		}else{
			// Only key releases are handled, so each press acts once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_ENTER : case KeyEvent.KEYCODE_DPAD_CENTER:
					// Opening a keypad makes every field and button unfocusable, so the D-pad
					// cannot move focus while the keypad owns the arrows. The cursor goes to the
					// end so that typed digits append.
					if(!keyPadShowing && etPhoneNumber.hasFocus()){
						keyPadShowing = true;
						key = 0;
						etPhoneNumber.setFocusable(false);
						etMessage.setFocusable(false);
						etPassword.setFocusable(false);
						btnMessage.setFocusable(false);
						btnSure.setFocusable(false);
						etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
						etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
						ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_2);
						view1.setBackgroundResource(R.drawable.line2_nsdk);
						String word = etPhoneNumber.getText().toString().trim();
						if(word.length() != 0)etPhoneNumber.setSelection(word.length());
						showKeyPad();
					}else if(!keyPadShowing && etMessage.hasFocus()){
						keyPadShowing = true;
						key = 1;
						etPhoneNumber.setFocusable(false);
						etMessage.setFocusable(false);
						etPassword.setFocusable(false);
						btnMessage.setFocusable(false);
						btnSure.setFocusable(false);
						etMessage.setHintTextColor(Color.parseColor("#15BFE9"));
						etMessage.setTextColor(Color.parseColor("#15BFE9"));
						ivMessageImage.setBackgroundResource(R.drawable.icon_message_2_nsdk);
						view2.setBackgroundResource(R.drawable.line2_nsdk);
						String word = etMessage.getText().toString().trim();
						if(word.length() != 0)etMessage.setSelection(word.length());
						showKeyPad();
					}else if(!keyPadShowing && etPassword.hasFocus()){
						keyPadShowing = true;
						key = 2;
						etPhoneNumber.setFocusable(false);
						etMessage.setFocusable(false);
						etPassword.setFocusable(false);
						btnMessage.setFocusable(false);
						btnSure.setFocusable(false);
						etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
						etPassword.setTextColor(Color.parseColor("#15BFE9"));
						ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
						view3.setBackgroundResource(R.drawable.line2_nsdk);
						String word = etPassword.getText().toString().trim();
						if(word.length() != 0)etPassword.setSelection(word.length());
						showKeyPad();
					}
					// A field branch needs that field to hold focus, and only one view holds
					// focus, so these button clicks run only when no keypad was opened on this
					// press.
					if(btnMessage.hasFocus()){
						clickBtn(1);
					}else if(btnSure.hasFocus()){
						clickBtn(2);
					}
					break;
				default:
					if(keyPadShowing){
						setBteFoucsed(event.getKeyCode());
					}else{
						Utils.playMusic(context, "move");
					}
					break;
				}

			// This also runs on the same Enter press that opened a keypad. addOne becomes 1 then
			// and addNumber ignores it, so opening while on cell (0,0) does not type a 1. Later
			// presses act on the highlighted cell: digits 1-9 by row and column, (3,0) deletes,
			// (3,1) types 0 and (3,2) closes.
			if(keyPadShowing && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)){
				addOne ++ ;
				if(row == 0 && col == 0){
					addNumber("1");
					Utils.playMusic(context, "sure");
				}else if(row == 0 && col == 1){
					addNumber("2");
					Utils.playMusic(context, "sure");
				}else if(row == 0 && col == 2){
					addNumber("3");
					Utils.playMusic(context, "sure");
				}else if(row == 1 && col == 0){
					addNumber("4");
					Utils.playMusic(context, "sure");
				}else if(row == 1 && col == 1){
					addNumber("5");
					Utils.playMusic(context, "sure");
				}else if(row == 1 && col == 2){
					addNumber("6");
					Utils.playMusic(context, "sure");
				}else if(row == 2 && col == 0){
					addNumber("7");
					Utils.playMusic(context, "sure");
				}else if(row == 2 && col == 1){
					addNumber("8");
					Utils.playMusic(context, "sure");
				}else if(row == 2 && col == 2){
					addNumber("9");
					Utils.playMusic(context, "sure");
				}else if(row == 3 && col == 0){
					deleteNumber();
					Utils.playMusic(context, "delete");
				}else if(row == 3 && col == 1){
					addNumber("0");
					Utils.playMusic(context, "sure");
				}else if(row == 3 && col == 2){
					// Closing hides the active keypad and resets its highlight to (0,0) through
					// setButton. It then restores focusability, keeping btnMessage unreachable
					// while a countdown runs.
					PrintUtils.i("按键确认键");
					keyPadShowing = false;
					if(key == 0){
						accountKey.setVisibility(View.GONE);
						Utils.setLocation(etPhoneNumber);
					}else if(key == 1){
						messageKey.setVisibility(View.GONE);
						Utils.setLocation(etMessage);
						etMessage.setFocusableInTouchMode(true);
					}else if(key == 2){
						passwordKey.setVisibility(View.GONE);
						Utils.setLocation(etPassword);
						etPassword.setFocusableInTouchMode(true);
					}
					Utils.playMusic(context, "sure");
					setButton(key, 0, 0);
					addOne = 0;
					etPhoneNumber.setFocusable(true);
					etPassword.setFocusable(true);
					etMessage.setFocusable(true);
					btnSure.setFocusable(false);
					if(second != 60){
						btnMessage.setFocusable(false);
					}else{
						btnMessage.setFocusable(true);
					}
					Utils.hide(NewForgetActivity.this);
					String account = etPhoneNumber.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					String message = etMessage.getText().toString().trim();
					boolean result = Utils.checkNumber(context, account);
					// Only the field just edited is checked. A valid phone moves focus to the code
					// button, and a 4-character code moves it to the password field.
					if(!result && key == 0){
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}else if(result && key == 0){
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
						btnMessage.requestFocus();
					}else if(password.length() == 6 && key == 2){
						ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					}else if(password.length() < 6 && key == 2){
						ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}else if(message.length() == 4 && key == 1){
						ivMessageCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
						etPassword.requestFocus();
					}else if(message.length() < 4 && key == 1){
						ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}
					// Focus jumps to submit only when all three inputs are valid, whichever field
					// was just edited.
					if(Utils.checkNumber(context, account) && password.length() == 6 && message.length() == 4){
						btnSure.setFocusable(true);
						btnSure.requestFocus();
					}
				}
			}
			PrintUtils.i("按键==> " + event.getKeyCode() + "账号还是密码==> " + key + "keyPadShowing==>" + keyPadShowing);
			}
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * 返回键：数字键盘显示时先收起键盘，否则关闭页面
	 */
	@Override
	public void onBackPressed() {
		// Hides whichever keypad is visible. If keyPadShowing is set, it then repeats the confirm
		// cell's close-and-validate steps, so Back closes an open keypad first and finishes the
		// activity only when none was open.
		if(accountKey.getVisibility() == View.VISIBLE){
			accountKey.setVisibility(View.GONE);
			Utils.setLocation(etPhoneNumber);
		}else if(messageKey.getVisibility() == View.VISIBLE){
			messageKey.setVisibility(View.GONE);
			etMessage.setFocusableInTouchMode(true);
			Utils.setLocation(etMessage);
		}else if(passwordKey.getVisibility() == View.VISIBLE){
			passwordKey.setVisibility(View.GONE);
			etPassword.setFocusableInTouchMode(true);
			Utils.setLocation(etPassword);
		}
		if(keyPadShowing){
			keyPadShowing = false;
			setButton(key, 0, 0);
			addOne = 0;
			etPhoneNumber.setFocusable(true);
			etPassword.setFocusable(true);
			etMessage.setFocusable(true);
			if(second != 60){
				btnMessage.setFocusable(false);
			}else{
				btnMessage.setFocusable(true);
			}
			Utils.hide(NewForgetActivity.this);
			String account = etPhoneNumber.getText().toString().trim();
			String message = etMessage.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			boolean result = Utils.checkNumber(context, account);
			if(!result && key == 0){
				ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			}else if(result && key == 0){
				ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
				btnMessage.requestFocus();
			}else if(password.length() == 6 && key == 2){
				ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
			}else if(password.length() < 6 && key == 2){
				ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			}else if(message.length() == 4 && key == 1){
				ivMessageCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
				etPassword.requestFocus();
			}else if(message.length() < 4 && key == 1){
				ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			}
			if(Utils.checkNumber(context, account) && password.length() == 6 && message.length() == 4){
				btnSure.setFocusable(true);
				btnSure.requestFocus();
			}
		}else{
			finish();
		}
	}
	/**
	 * 选中是初始化按钮
	 * @param type 键盘类型
	 * @param row 新的行
	 * @param col 新的列
	 */
	private void setButton(int type,int row,int col){
		// The parameters shadow the fields, and this.row and this.col hold the stored position.
		// The old cell in keypad type is cleared to no background and black text, then the
		// position moves and the new cell is highlighted. An id of 0 for an unknown name skips
		// either step. Callers pass (key, 0, 0), so each keypad reopens on its top-left cell.
		String name = "";
		if(type == 0){
			name = "btn_number_" + this.row + this.col;
		}else if(type == 1){
			name = "btn_number_" + this.row + this.col+ "1";
		}else if(type == 2){
			name = "btn_number_" + this.row + this.col+ "2";
		}
		int id = getIdFromR(name);
		if(id > 0){
			btn = (Button) findViewById(getIdFromR(name));
			btn.setBackgroundResource(0);
			btn.setTextColor(Color.parseColor("#000000"));
		}
		this.row = row;
		this.col = col;
		if(type == 0){
			name = "btn_number_" + this.row + this.col;
		}else if(type == 1){
			name = "btn_number_" + this.row + this.col+ "1";
		}else if(type == 2){
			name = "btn_number_" + this.row + this.col+ "2";
		}
		if(getIdFromR(name) > 0){
			btn = (Button) findViewById(getIdFromR(name));
			btn.setFocusable(true);
			btn.setBackgroundResource(R.drawable.key_number_bg);
			btn.setTextColor(Color.parseColor("#f0f0f0"));
		}
	}
	/**
	 * 选中EditText，显示出键盘
	 */
	private void showKeyPad(){
		// Only sets visibility, so key must already name the field being edited.
		if(key == 0){
			accountKey.setVisibility(View.VISIBLE);
		}else if(key == 1){
			messageKey.setVisibility(View.VISIBLE);
		}else if(key == 2){
			passwordKey.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 处理获取验证码按钮和确定按钮的点击
	 */
	private void clickBtn(int type){
		switch (type) {
		case 1:
			// A rejected phone number only shows a toast. Otherwise focus moves to the code field,
			// and the button turns unfocusable and grey, showing 60 seconds. The first countdown
			// tick is posted one second later, and then the code is requested.
			if(!Utils.checkNumber(context, etPhoneNumber.getText().toString().trim())){
				Utils.toastCenter(context, "手机号输入有误,请重新输入");
			}else{
				etMessage.requestFocus();
				btnMessage.setFocusable(false);
				btnMessage.setBackgroundResource(R.drawable.bg_option_gray);
				btnMessage.setTextColor(Color.parseColor("#919191"));
				btnMessage.setText(second + "秒");
				handler.sendEmptyMessageDelayed(100, 1000);
				getCode();
			}
			break;
		case 2:
			clickBtnSure();
			break;
		}
	}
	/**
	 * 向输入框中添加数字
	 * @param number 添加的数字
	 */
	private void addNumber(String number){
		// Ignored while addOne is 1, the opening press. Digits beyond the limit (11 for phone, 4
		// for code, 6 for password) are dropped; for example, a 12th phone digit leaves the text
		// unchanged.
		if(addOne == 1){
			return;
		}else{
			if(key == 0){
				String firstNumber = etPhoneNumber.getText().toString().trim();
				if(firstNumber.length() < 11){
					etPhoneNumber.setText(firstNumber + number);
				}
			}else if(key == 1){
				String firstNumber = etMessage.getText().toString().trim();
				if(firstNumber.length() < 4){
					etMessage.setText(firstNumber + number);
				}
			}else if(key == 2){
				String firstNumber = etPassword.getText().toString().trim();
				if(firstNumber.length() < 6){
					etPassword.setText(firstNumber + number);
				}
			}
		}
	}
	/**
	 * 剔除输入的数字
	 */
	private void deleteNumber(){
		// Removes the last character of the active field's trimmed text, and an empty field stays
		// empty. For example, "1385" becomes "138".
		if(key == 0){
			String firstNumber = etPhoneNumber.getText().toString().trim();
			if(!TextUtils.isEmpty(firstNumber)){
				if(firstNumber.length() == 1){
					etPhoneNumber.setText("");
				}else if(firstNumber.length() > 1){
					String secondNumber = firstNumber.substring(0, firstNumber.length() - 1);
					if(secondNumber.length() != 0){
						etPhoneNumber.setText(secondNumber);
					}
				}
			}
		}else if(key == 1){
			String firstNumber = etMessage.getText().toString().trim();
			if(!TextUtils.isEmpty(firstNumber)){
				if(firstNumber.length() == 1){
					etMessage.setText("");
				}else if(firstNumber.length() > 1){
					String secondNumber = firstNumber.substring(0, firstNumber.length() - 1);
					if(secondNumber.length() != 0){
						etMessage.setText(secondNumber);
					}
				}
			}
		}else if(key == 2){
			String firstNumber = etPassword.getText().toString().trim();
			if(!TextUtils.isEmpty(firstNumber)){
				if(firstNumber.length() == 1){
					etPassword.setText("");
				}else if(firstNumber.length() > 1){
					String secondNumber = firstNumber.substring(0, firstNumber.length() - 1);
					if(secondNumber.length() != 0){
						etPassword.setText(secondNumber);
					}
				}
			}
		}
	}
	/**
	 * 点击获取验证码
	 */
	private void getCode(){
		// Sends the untrimmed phone text as phonenumber to the send-code endpoint. A Boolean false
		// result shows a failure toast; true or any other result type is silent. A request failure
		// toasts the message it receives.
		GSRequestTool.startRequest(this, new GSRequestInterface() {
			
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phonenumber", etPhoneNumber.getText().toString());
				return NetWorkUrlTool.initUrl(context, "account/sendSetPasswordCode?", map);
			}
			
			@Override
			public void onRequestFinish(Object obj) {
				if(obj instanceof Boolean){
					boolean codeSent = (Boolean) obj;
					if(!codeSent){
						Utils.toastCenter(context, "获取验证码失败,请检查手机号是否有误");
					}
				}
			}
			
			@Override
			public void onRequestFailed(String msg) {
				Utils.toastCenter(context, msg);
			}
			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}
	
	/**
	 * 点击确定
	 */
	private void clickBtnSure(){
		final String account = etPhoneNumber.getText().toString().trim();
		final String message = etMessage.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		PrintUtils.i("this is phone number==>" + account);
		PrintUtils.i("this is code length==>" + message.length());
		PrintUtils.i("this is password length==>" + password.length());
		// Checks the phone first, then a code length of 4, then a password length of 6. It toasts
		// the first failure and sends nothing.
		if(!Utils.checkNumber(context, account)){
			Utils.toastCenter(context, "手机号输入有误,请重新输入");
		}else if(message.length() != 4){
			Utils.toastCenter(context, "验证码输入有误,请重新输入");
		}else if(password.length() != 6){
			Utils.toastCenter(context, "密码输入有误,请重新输入");
		}else{
			GSRequestTool.startRequest(this, new GSRequestInterface() {
				
				@Override
				public String onRequestStart() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("phonenumber", account);
					map.put("password", password);
					map.put("code", message);
					return NetWorkUrlTool.initUrl(context, "account/setPassword?", map);
				}
				
				@Override
				public void onRequestFinish(Object obj) {
					try {
						// Expects a JSONObject with integer user_id, gold and type. A missing key
						// throws JSONException, which is only printed, so nothing is stored and no
						// login is reported.
						String userId = String.valueOf(((JSONObject)obj).getInt("user_id"));
						String userGold = String.valueOf(((JSONObject)obj).getInt("gold"));
						String type = String.valueOf(((JSONObject)obj).getInt("type"));
						// On success, stores the phone number and password in preferences, marks
						// the account type, reports a login through IxnoNexCommon, and removes the
						// login activity and this one from its list.
						GSPreferenceTool.putString(context, "account", account);
	 					GSPreferenceTool.putString(context, "password", password);
	 					IxnonexAccount ixnonexAccount = new IxnonexAccount(userId, userGold,account, type);
	 					GSPreferenceTool.putString(context, "accounttype", "account");
	 					IxnoNexCommon.getInstance().setmPhoneNum(account);
	 					IxnoNexCommon.getInstance().setAccountType("account");
	 					IxnoNexCommon.getInstance().youleLoginSuccess(ixnonexAccount, "0");
	 					IxnoNexCommon.getInstance().deleteActivity(NewLoginActivity.class.getName());
						IxnoNexCommon.getInstance().deleteActivity(NewForgetActivity.class.getName());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onRequestFailed(String msg) {
					String error = "";
					// Retry trace: failures at failCount 0, 1 and 2 each schedule a resubmit one
					// second later and send error 1004, 1005 and 1006. The fourth consecutive
					// failure resets failCount to 0 and reports nothing, so one submit makes at
					// most four requests.
					if(failCount < 3){
						handler.sendEmptyMessageDelayed(1000, 1000);
						// Only the first failure shows a toast: a session message when the shared
						// session is empty, and the server text otherwise. Server texts that match
						// exactly move focus to the field they blame: unregistered phone, wrong or
						// expired code, or failed reset.
						if(failCount == 0){
							error = "1004";
							if(IxnoNexCommon.getInstance().getSession().equals("")){
								Utils.toastCenter(context, "SDK初始化存在问题尝试重新登录");
							}else{
								Utils.toastCenter(context, msg);
							}
							if(msg.equals("手机号码未注册,请先注册")){
								etPhoneNumber.requestFocus();
								ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
								ivPasswordCheck.setBackgroundResource(0);
							}else if(msg.equals("校验码不正确或已过期")){
								etMessage.requestFocus();
								ivMessageCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
							}else if(msg.equals("重设密码失败")){
								etPassword.requestFocus();
								ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
							}
						}else if(failCount == 1){
							error = "1005";
						}else{
							error = "1006";
						}
						failCount ++;
					}else{
						failCount = 0;
					}
					if (!error.equals("")) {
						GSErrorTool.sendError(error, context);
					}
				}
				
			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
		}
	}

	@Override
	protected void onDestroy() {
		// getActivityRunnable reports false from here on. The null token removes every pending
		// countdown tick and resubmit, so none of them runs after destruction.
		super.onDestroy();
		mAlive = false;
		handler.removeCallbacksAndMessages(null);
		IxnoNexCommon.getInstance().onExitSdk();
	}

	/**
	 * Stub callbacks for the activity's own GSRequestInterface; the requests use anonymous
	 * instances instead.
	 */
	@Override
	public String onRequestStart() {
		return null;
	}

	@Override
	public void onRequestFinish(Object obj) {
		
	}
	@Override
	public void onRequestFailed(String msg) {
		
	}
	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}
}
