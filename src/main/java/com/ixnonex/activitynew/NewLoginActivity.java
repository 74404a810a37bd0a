/*
 * Drives a phone-number and password login screen that is worked with a D-pad or remote rather
 * than touch. Pressing Enter on a field opens an on-screen 4x3 digit pad. dispatchKeyEvent then
 * moves a highlighted cursor (row, col) over the pad through setBteFoucsed and types or deletes
 * digits through addNumber and deleteNumber, while the other controls stay unfocusable until the
 * pad's confirm key or Back closes it. Focus listeners and text watchers recolor the fields and
 * check icons, and btnSure becomes focusable only when the phone passes Utils.checkNumber and the
 * password has six characters. clickBtnSure sends the login through GSRequestTool, caches the
 * account on success, and on failure posts handler messages that retry up to three times.
 */
package com.ixnonex.activitynew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

@SuppressLint("NewApi")
public class NewLoginActivity extends Activity implements GSRequestInterface {

	private Context context;
	private LinearLayout accountKey, passwordKey;
	private EditText etPhoneNumber, etPassword;
	private ImageView ivPhoneImage,ivPhoneCheck,ivPasswordImage,ivPasswordCheck,view1,view2,ivWeChat;
	private Button btnRegister, btnForget, btnSure,btn;
	/**
	 * Set true in onCreate and false in onDestroy; getActivityRunnable returns it both for this
	 * activity and for the login request's callback object.
	 */
	private boolean mAlive;
	/**
	 * Row stays within 0..3 and col within 0..2, clamped in setBteFoucsed; setButton puts the
	 * cursor back at (0,0) whenever a pad closes.
	 */
	private int row = 0, col = 0;// 软键盘上光标的位置
	private int key = 0;// 表示键盘显示的时候，光标是放在手机号键盘0还是密码键盘1上
	private boolean keyPadShowing = false;// 软键盘是否显示
	private int addOne = 0;// 弹出键盘的那次确认键不输入数字

	/**
	 * Counts consecutive failed login responses. Values 0 to 2 each trigger a retry and choose
	 * error code 1004, 1005 or 1006, and reaching 3 stops retrying and resets it to 0.
	 */
	private int failCount = 0;// 统计用户登录次数
	
	/**
	 * miao_1 holds the creation time; dispatchKeyEvent compares each key event's time, stored in
	 * miao_2, against it, and zeroes it after skipping one early event.
	 */
	private long miao_1,miao_2;

	// 使用Handler类当登录出错的时候可以隔一段时间再去请求登录接口
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The login failure callback posts message 1000 with a one-second delay, so a failed
			// login re-runs clickBtnSure with whatever the fields hold at that moment.
			case 1000:
				clickBtnSure();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		context = this;
		mAlive = true;
		// Starts the 500 ms window in which dispatchKeyEvent skips its own handling.
		miao_1 = System.currentTimeMillis();
		// Registers with the shared IxnoNexCommon instance; a successful login removes it again by
		// class name, and onDestroy calls onExitSdk.
		IxnoNexCommon.getInstance().addActivity(this);
		Utils.initSound(context);
		initView();
		getFocus();
	}

	/*
	 * 初始化UI
	 */
	private void initView() {
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		etPassword = (EditText) findViewById(R.id.et_password_number);
		ivPhoneImage = (ImageView) findViewById(R.id.iv_phone_image);
		ivPhoneCheck = (ImageView) findViewById(R.id.iv_phone_check);
		ivPasswordImage = (ImageView) findViewById(R.id.iv_password_image);
		ivPasswordCheck = (ImageView) findViewById(R.id.iv_password_check);
		view1 = (ImageView) findViewById(R.id.view_1);
		view2 = (ImageView) findViewById(R.id.view_2);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnForget = (Button) findViewById(R.id.btn_password_forget);
		btnSure = (Button) findViewById(R.id.btn_sure);
		ivWeChat = (ImageView) findViewById(R.id.iv_login_wechat);
		accountKey = (LinearLayout) findViewById(R.id.linear_key_board_1);
		passwordKey = (LinearLayout) findViewById(R.id.linear_key_board_2);
		// Both digit pads start hidden; showKeyPad makes one of them visible according to key.
		accountKey.setVisibility(View.GONE);
		passwordKey.setVisibility(View.GONE);
		Utils.setLocation(etPhoneNumber);
		etPhoneNumber.setFocusable(true);
		etPhoneNumber.setFocusableInTouchMode(true);
		
		btnRegister.setFocusable(true);
		btnRegister.setFocusableInTouchMode(true);
		btnForget.setFocusable(true);
		btnForget.setFocusableInTouchMode(true);
		etPassword.setFocusable(true);
		etPassword.setFocusableInTouchMode(true);
		
		// btnSure starts unfocusable so D-pad navigation cannot land on it; the text watchers or
		// the closing of a pad make it focusable once both fields are valid.
		btnSure.setFocusable(false);
		ivWeChat.setFocusable(true);
		ivWeChat.setFocusableInTouchMode(true);
	}
	
	/*
	 * 监听控件的焦点变化
	 */
	private void getFocus() {
		etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Utils.hide(NewLoginActivity.this);
					// #15BFE9 marks the focused field. When focus leaves, the text turns black if
					// the number is complete and valid, or gray #919191 otherwise.
					etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
					etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
					ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_2);
					view1.setBackgroundResource(R.drawable.line2_nsdk);
				} else {
					// Valid here means exactly 11 trimmed characters that Utils.checkNumber
					// accepts; for example, a 10-digit entry takes the gray branch.
					if (etPhoneNumber.getText().toString().trim().length()==11 && Utils.checkNumber(context, etPhoneNumber.getText().toString().trim())) {
						etPhoneNumber.setTextColor(Color.parseColor("#000000"));
						ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_3);
						view1.setBackgroundResource(R.drawable.line3_nsdk);
					}else {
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
				// An empty field leaves the icon untouched. The right icon appears as soon as
				// checkNumber accepts the text, but the wrong icon is set only at 11 characters,
				// so a partial number keeps the previous icon.
				if (s.length()!=0) {
					boolean result = Utils.checkNumber(context, s.toString());
					if (result) {
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					}
					if (s.length()==11 && !result) {
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}
					// Only enables btnSure while the pad is hidden. During pad typing
					// keyPadShowing is true, so the pad's confirm branch in dispatchKeyEvent does
					// this step instead.
					if (result && keyPadShowing==false && etPassword.getText().toString().trim().length()==6) {
						btnSure.setFocusable(true);
					}
				}
			}
		});
		
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Utils.hide(NewLoginActivity.this);
					etPassword.setTextColor(Color.parseColor("#15BFE9"));
					etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
					ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
					view2.setBackgroundResource(R.drawable.line2_nsdk);
				} else {
					// A password counts as complete at exactly 6 trimmed characters, the same
					// limit that addNumber caps at and that clickBtnSure checks.
					if (etPassword.getText().toString().trim().length()==6) {
						etPassword.setTextColor(Color.parseColor("#000000"));
						ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_3_nsdk);
						view2.setBackgroundResource(R.drawable.line3_nsdk);
					}else {
						etPassword.setTextColor(Color.parseColor("#919191"));
						etPassword.setHintTextColor(Color.parseColor("#919191"));
						ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_1_nsdk);
						view2.setBackgroundResource(R.drawable.line1_nsdk);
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
				if (s.length()!=0) {
					// Short passwords get no wrong icon here; that icon is set when the pad closes
					// with fewer than 6 characters.
					if (s.length()==6) {
						ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					}
					if (s.length()==6 && Utils.checkNumber(context, etPhoneNumber.getText().toString().trim()) && keyPadShowing==false) {
						btnSure.setFocusable(true);
					}
				}
			}
		});
		
		btnRegister.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnRegister.setBackgroundResource(R.drawable.bg_option_2);
					btnRegister.setTextColor(Color.parseColor("#f0f0f0"));
				} else {
					btnRegister.setBackgroundResource(R.drawable.bg_option_gray);
					btnRegister.setTextColor(Color.parseColor("#919191"));
				}
			}
		});
		
		btnForget.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnForget.setBackgroundResource(R.drawable.bg_option_2);
					btnForget.setTextColor(Color.parseColor("#f0f0f0"));
				} else {
					btnForget.setBackgroundResource(R.drawable.bg_option_gray);
					btnForget.setTextColor(Color.parseColor("#919191"));
				}
			}
		});
		
		btnSure.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btnSure.setBackgroundResource(R.drawable.bg_button_2);
					btnSure.setAlpha(1);
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				} else {
					// An unfocused btnSure is always dimmed to 0.3 alpha; the background shows
					// whether login is currently possible (bg_button_2) or not (bg_button_1).
					if (Utils.checkNumber(context, etPhoneNumber.getText().toString().trim()) && keyPadShowing==false && etPassword.getText().toString().trim().length()==6) {
						btnSure.setBackgroundResource(R.drawable.bg_button_2);
						btnSure.setAlpha(0.3f);
					} else {
						btnSure.setBackgroundResource(R.drawable.bg_button_1);
						btnSure.setAlpha(0.3f);
					}
					btnSure.setTextColor(Color.parseColor("#f0f0f0"));
				}
			}
		});
		
		ivWeChat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ivWeChat.setBackgroundResource(R.drawable.icon_wei_2_nsdk);
				} else {
					ivWeChat.setBackgroundResource(R.drawable.icon_wei_1_nsdk);
				}
			}
		});
	}

	/*
	 * 显示键盘的方法
	 */
	private void showKeyPad(){
		// key 0 selects the phone field's pad and key 1 the password pad.
		if (key==0) {
			accountKey.setVisibility(View.VISIBLE);
		}else {
			passwordKey.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 移动软键盘光标到指定位置并切换按钮背景的方法
	 */
	private void setButton(int type,int row,int col) {
		// Clears the highlight at the stored this.row/this.col, then stores the given row and col
		// and highlights that key. For type 1 the number 1 is appended as text, so row 0, col 0
		// gives the name btn_number_001 rather than btn_number_00. getIdFromR returns 0 for an
		// unknown name, and each step is then skipped.
		String name;
		if (type == 0) {
			name = "btn_number_" + this.row + this.col;
		}else {
			name = "btn_number_" + this.row + this.col + 1;
		}
		int id = getIdFromR(name);
		if (id>0) {
			btn = (Button) findViewById(getIdFromR(name));
			btn.setBackgroundResource(0);
			btn.setTextColor(Color.parseColor("#000000"));
		}
		
		this.row = row;
		this.col = col;
		if (type == 0) {
			name = "btn_number_" + this.row + this.col;
		}else {
			name = "btn_number_" + this.row + this.col + 1;
		}
		if (getIdFromR(name)>0) {
			btn = (Button) findViewById(getIdFromR(name));
			btn.setFocusable(true);
			btn.setBackgroundResource(R.drawable.key_number_bg);
			btn.setTextColor(Color.parseColor("#f0f0f0"));
		}
	}
	
	/*
	 * 根据名称获取控件id的方法
	 */
	private int getIdFromR(String strId) {
		// Looks up a view id from its resource name at run time; Resources.getIdentifier returns 0
		// when nothing matches.
		Resources resources = getResources();
		return resources.getIdentifier(strId, "id", context.getPackageName());
	}

	/*
	 * 设置软键盘的光标item的方法
	 */
	private void setBteFoucsed(int keyCode) {
		// Moves the cursor one step per key. The D-pad arrows or the letters U, D, L and R change
		// row within 0..3 or col within 0..2, clamping at the edges, and any other key code leaves
		// it in place. Example: at (3,2), pressing RIGHT makes col 3, which is clamped back to 2,
		// so confirm stays highlighted.
		String name;
		if (key == 0) {
			name = "btn_number_" + row + col;
		}else {
			name = "btn_number_" + row + col + 1;
		}
		PrintUtils.i("keyCode ==>" + keyCode + " 键盘坐标before ==>" + row
				+ " 和 " + col);
		// Uses findViewById's result directly, so the layout must define a button for every
		// position the cursor can reach.
		btn = (Button) findViewById(getIdFromR(name));
		// Delete (3,0) and confirm (3,2) go back to the gray key drawable; digit keys go back to a
		// plain #f0f0f0 fill.
		if (row==3 && col==0) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		}else if (row==3 && col==2) {
			btn.setBackgroundResource(R.drawable.key_number_gray_bg);
		}else {
			btn.setBackgroundColor((Color.parseColor("#f0f0f0")));
		}
		btn.setTextColor(Color.parseColor("#000000"));
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_U:
			row--;
			if (row < 0) {
				row = 0;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_D:
			row++;
			if (row > 3) {
				row = 3;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_L:
			col--;
			if (col < 0) {
				col = 0;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_R:
			col++;
			if (col > 2) {
				col = 2;
			}
			break;
		default:
			break;
		}
		PrintUtils.i("键盘坐标next ==>" + row + " 和 " + col);
		if (key == 0) {
			name = "btn_number_" + row + col;
		}else {
			name = "btn_number_" + row + col + 1;
		}
		btn = (Button) findViewById(getIdFromR(name));
		// The new position is highlighted with red for delete, green for confirm and the normal
		// key drawable for digits.
		if (row==3 && col==0) {
			btn.setBackgroundResource(R.drawable.key_number_delete_red);
		}else if (row==3 && col==2) {
			btn.setBackgroundResource(R.drawable.key_number_sure_green);
		}else {
			btn.setBackgroundResource(R.drawable.key_number_bg);
		}
		btn.setTextColor(Color.parseColor("#f0f0f0"));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Events within 500 ms of onCreate go straight to the default dispatch without opening a
		// pad or moving the cursor. Zeroing miao_1 then makes this happen for at most one event.
		miao_2 = System.currentTimeMillis();
		if (miao_2 - miao_1 < 500 && miao_1 != 0) {
			PrintUtils.i("确认键的时间差" + (miao_2 - miao_1));
			miao_1 = 0;
			return super.dispatchKeyEvent(event);
		}
		// Only key releases are handled, so each press acts once.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				PrintUtils.i("keyPadShowing==>" + keyPadShowing);
				// Enter on a focused field opens that field's pad and makes all six controls
				// unfocusable, which keeps D-pad moves on the pad instead of the layout.
				if (keyPadShowing == false && etPhoneNumber.hasFocus()) {
					keyPadShowing = true;
					key = 0;
					etPhoneNumber.setFocusable(false);
					etPassword.setFocusable(false);
					btnRegister.setFocusable(false);
					btnForget.setFocusable(false);
					btnSure.setFocusable(false);
					ivWeChat.setFocusable(false);
					
					etPhoneNumber.setHintTextColor(Color.parseColor("#15BFE9"));
					etPhoneNumber.setTextColor(Color.parseColor("#15BFE9"));
					ivPhoneImage.setBackgroundResource(R.drawable.icon_phone_2);
					view1.setBackgroundResource(R.drawable.line2_nsdk);
					String word = etPhoneNumber.getText().toString().trim();
					if (word.length()!=0) {
						// Puts the text cursor at the end so that typed digits follow the existing
						// ones.
						etPhoneNumber.setSelection(word.length());
					}
					showKeyPad();
				}else if (keyPadShowing == false && etPassword.hasFocus()){
					keyPadShowing = true;
					key = 1;
					etPhoneNumber.setFocusable(false);
					etPassword.setFocusable(false);
					btnRegister.setFocusable(false);
					btnForget.setFocusable(false);
					btnSure.setFocusable(false);
					ivWeChat.setFocusable(false);
					
					etPassword.setHintTextColor(Color.parseColor("#15BFE9"));
					etPassword.setTextColor(Color.parseColor("#15BFE9"));
					ivPasswordImage.setBackgroundResource(R.drawable.icon_lock_2_nsdk);
					view2.setBackgroundResource(R.drawable.line2_nsdk);
					String word = etPassword.getText().toString().trim();
					if (word.length()!=0) {
						etPassword.setSelection(word.length());
					}
					showKeyPad();
				}
				
				// Only one control holds focus, so at most one of these runs. clickBtn(4) needs
				// btnSure, which is focusable only when both fields are valid.
				if (btnRegister.hasFocus()) {
					clickBtn(1);
				}else if (btnForget.hasFocus()) {
					clickBtn(2);
				}else if (ivWeChat.hasFocus()) {
					clickBtn(3);
				}else if (btnSure.hasFocus()) {
					clickBtn(4);
				}
				
				break;
			default:
				// While a pad is open, every non-Enter key, arrows included, goes to
				// setBteFoucsed. Otherwise only a move sound plays, and the default dispatch moves
				// focus.
				if (keyPadShowing) {
					setBteFoucsed(event.getKeyCode());
				} else {
					Utils.playMusic(context, "move");
				}
				break;
			}
			// This also runs in the same event that opened the pad, because keyPadShowing was just
			// set. addOne then becomes 1 with the cursor at (0,0), so addNumber returns early and
			// the opening Enter types no "1".
			if (keyPadShowing
					&& (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event
							.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				addOne++;
				// Rows 0 to 2 hold the digit row*3+col+1, so (2,1) gives 8; row 3 holds delete, 0
				// and confirm.
				if (row == 0 && col == 0) {// 1
					addNumber("1");
					Utils.playMusic(context, "sure");
				} else if (row == 0 && col == 1) {// 2
					addNumber("2");
					Utils.playMusic(context, "sure");
				} else if (row == 0 && col == 2) {// 3
					addNumber("3");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 0) {// 4
					addNumber("4");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 1) {// 5
					addNumber("5");
					Utils.playMusic(context, "sure");
				} else if (row == 1 && col == 2) {// 6
					addNumber("6");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 0) {// 7
					addNumber("7");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 1) {// 8
					addNumber("8");
					Utils.playMusic(context, "sure");
				} else if (row == 2 && col == 2) {// 9
					addNumber("9");
					Utils.playMusic(context, "sure");
				} else if (row == 3 && col == 0) {// delete
					deleteNumber();
					Utils.playMusic(context, "delete");
				} else if (row == 3 && col == 1) {// 0
					addNumber("0");
					Utils.playMusic(context, "sure");
				} else if (row == 3 && col == 2) {// sure
					PrintUtils.i("点击确认按钮==>keyPadShowing" + keyPadShowing);
					keyPadShowing = false;
					if (key == 0) {
						accountKey.setVisibility(View.GONE);
						Utils.setLocation(etPhoneNumber);
					}else {
						passwordKey.setVisibility(View.GONE);
						etPassword.setFocusableInTouchMode(true);
						Utils.setLocation(etPassword);
					}
					Utils.playMusic(context, "sure");
					setButton(key, 0, 0);
					addOne = 0;
					etPhoneNumber.setFocusable(true);
					etPassword.setFocusable(true);
					btnRegister.setFocusable(true);
					btnForget.setFocusable(true);
					btnSure.setFocusable(false);
					ivWeChat.setFocusable(true);
					Utils.hide(this);
					String account = etPhoneNumber.getText().toString().trim();
					String password = etPassword.getText().toString().trim();
					boolean result = Utils.checkNumber(context, account);
					// With key 0, a valid number moves focus on to the password field and an
					// invalid one only gets the wrong icon. With key 1, the password is marked
					// right at 6 characters and wrong below that.
					if (result==false && key==0) {
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}else if (result==true && key==0) {
						ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
						etPassword.requestFocus();
						etPassword.setFocusableInTouchMode(true);
					}else if (password.length()==6 && key==1) {
						ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
					}else if (password.length()<6 && key==1) {
						ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
					}
					// When both fields are valid, btnSure becomes focusable and takes focus, so
					// the next Enter submits the login.
					if (result && password.length()==6) {
						btnSure.setFocusable(true);
						btnSure.requestFocus();
					}
				}
			}
			PrintUtils.i("账号0还是密码1==> " + key + " keyPadShowing==>" + keyPadShowing);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back hides whichever pad is visible. If a pad was open, it repeats the confirm key's
		// reset and checks; otherwise it closes the activity.
		if (accountKey.getVisibility()==View.VISIBLE) {
			accountKey.setVisibility(View.GONE);
			Utils.setLocation(etPhoneNumber);
		}else if (passwordKey.getVisibility()==View.VISIBLE) {
			passwordKey.setVisibility(View.GONE);
			etPassword.setFocusableInTouchMode(true);
			Utils.setLocation(etPassword);
		}
		if (keyPadShowing) {
			keyPadShowing = false;
			setButton(key, 0, 0);
			addOne = 0;
			etPhoneNumber.setFocusable(true);
			etPassword.setFocusable(true);
			btnRegister.setFocusable(true);
			btnForget.setFocusable(true);
			btnSure.setFocusable(false);
			ivWeChat.setFocusable(true);
			Utils.hide(this);
			
			String account = etPhoneNumber.getText().toString().trim();
			String password = etPassword.getText().toString().trim();
			boolean result = Utils.checkNumber(context, account);
			if (result==false && key==0) {
				ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			}else if (result==true && key==0) {
				ivPhoneCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
				etPassword.requestFocus();
			}else if (password.length()==6 && key==1) {
				ivPasswordCheck.setBackgroundResource(R.drawable.icon_right_nsdk);
			}else if (password.length()<6 && key==1) {
				ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
			}
			if (result && password.length()==6) {
				btnSure.setFocusable(true);
				btnSure.requestFocus();
			}
		} else {
			finish();
		}
	}

	/*
	 * 软键盘输入字符的方法
	 */
	private void addNumber(String number) {
		// addOne equals 1 only on the Enter that opened the pad, and that press must not type.
		if (addOne == 1) {
			return;
		}
		// Caps the phone at 11 characters and the password at 6; further digits are dropped
		// without notice.
		if (key == 0) {
			String firstNumber = etPhoneNumber.getText().toString().trim();
			if (firstNumber.length() < 11) {
				etPhoneNumber.setText(firstNumber + number);
			}
		}else {
			String firstNumber = etPassword.getText().toString().trim();
			if (firstNumber.length() < 6) {
				etPassword.setText(firstNumber + number);
			}
		}
	}

	/*
	 * 删除字符的方法
	 */
	private void deleteNumber() {
		// Drops the last character of the trimmed text in the field chosen by key; an empty field
		// is left unchanged.
		if (key==0) {
			String firstNumber = etPhoneNumber.getText().toString().trim();
			if (TextUtils.isEmpty(firstNumber)) {
				return;
			}
			if (firstNumber.length() == 1) {
				etPhoneNumber.setText("");
			}else if (firstNumber.length() > 1) {
				String secondNumber = firstNumber.substring(0,
						firstNumber.length() - 1);
				if (secondNumber.length() == 0) {
					return;
				}
				etPhoneNumber.setText(secondNumber);
			}
		}else {
			String firstNumber = etPassword.getText().toString().trim();
			if (TextUtils.isEmpty(firstNumber)) {
				return;
			}
			if (firstNumber.length() == 1) {
				etPassword.setText("");
			}else if (firstNumber.length() > 1) {
				String secondNumber = firstNumber.substring(0,
						firstNumber.length() - 1);
				if (secondNumber.length() == 0) {
					return;
				}
				etPassword.setText(secondNumber);
			}
		}
	}

	/**
	 * Reports whether the activity is still alive. The other three callbacks here are empty or
	 * return null.
	 */
	@Override
	public boolean getActivityRunnable() {
		return mAlive;
	}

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

	/*
	 * 点击"注册、忘记密码、微信登录、确认按钮"的监听方法，显示软件盘时无法点击
	 */
	private void clickBtn(int type) {
		// 1 opens registration, 2 opens forgot-password, 3 opens NewChatLoginActivity with the
		// extra type "1", and 4 submits the login; any other value does nothing.
		Intent intent = new Intent();
		switch (type) {
		case 1:
			intent.setClass(context, NewRegisterActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(context, NewForgetActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent.setClass(context, NewChatLoginActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case 4:
			clickBtnSure();
			break;
		}
	}

	private void clickBtnSure() {
		// The handler's retry message also calls this method, so both fields are read again here
		// rather than reusing the values of the failed attempt.
		final String account = etPhoneNumber.getText().toString().trim();
		final String password = etPassword.getText().toString().trim();
		PrintUtils.i("this is phone number==>" + account);
		PrintUtils.i("this is password length==>" + password.length());
		// Checks input locally before any request; only a valid phone number and a 6-character
		// password reach GSRequestTool.
		if (!Utils.checkNumber(context, account)) {
			Utils.toastCenter(context, "手机号输入有误,请重新输入");
		}else if(password.length() != 6){
			Utils.toastCenter(context, "密码输入有误,请重新输入");
		}else{
			GSRequestTool.startRequest(this, new GSRequestInterface() {

				@Override
				public String onRequestStart() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("phonenumber", account);
					map.put("password", password);
					// The phone number and password go in as the map's parameters to
					// NetWorkUrlTool.initUrl, which builds the request for the login path.
					return NetWorkUrlTool.initUrl(context, "v110/account/login?", map);
				}

				@Override
				public void onRequestFinish(Object obj) {
					// getInt throws JSONException when user_id, gold or type is missing or not
					// numeric. The catch only prints it, so nothing is cached and the screen stays
					// open.
					if (obj instanceof JSONObject) {
						try {
							String userId = String.valueOf(((JSONObject) obj)
									.getInt("user_id"));
							String userGold = String.valueOf(((JSONObject) obj)
									.getInt("gold"));
							String type = String.valueOf(((JSONObject) obj)
									.getInt("type"));

							//保存登录账号的缓存
							GSPreferenceTool.putString(context, "account", account);
							GSPreferenceTool.putString(context, "password", password);//保存登录密码

							IxnonexAccount ixnonexAccount = new IxnonexAccount(userId, userGold,account, type);

							// Marks the cached login as one made with a phone account.
							GSPreferenceTool.putString(context, "accounttype","account");// 标记下手机号登录的账号
							IxnoNexCommon.getInstance().setmPhoneNum(account);
							IxnoNexCommon.getInstance().setAccountType("account");//设置登录类型

							// Hands the login to IxnoNexCommon, then removes this activity from
							// its list by class name.
							IxnoNexCommon.getInstance().youleLoginSuccess(ixnonexAccount,"0");
							IxnoNexCommon.getInstance().deleteActivity(NewLoginActivity.class.getName());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onRequestFailed(String msg) {
					String error = "";
					// Failures with failCount 0, 1 and 2 each post message 1000 to retry one
					// second later and send error 1004, 1005 or 1006. The fourth failure in a row
					// resets failCount to 0, sends nothing and does not retry.
					if(failCount < 3){
						handler.sendEmptyMessageDelayed(1000, 1000);
						// Only the first failure shows a toast and moves focus; the automatic
						// retries add just their error codes.
						if (failCount==0) {
							error = "1004";
							// An empty session string shows a setup message instead of the
							// server's msg.
							if(IxnoNexCommon.getInstance().getSession().equals("")){

								Utils.toastCenter(context, "SDK初始化存在问题尝试重新登录");
							}else{

								Utils.toastCenter(context, msg);
							}
							// Matches exact server messages to move focus to the field the message
							// names.
							if (msg.equals("手机号未注册,请先注册")) {
								etPhoneNumber.requestFocus();
								ivPhoneCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
								ivPasswordCheck.setBackgroundResource(0);
							}else if (msg.equals("密码错误")) {
								etPassword.requestFocus();
								ivPasswordCheck.setBackgroundResource(R.drawable.icon_wrong_nsdk);
							}
							btnSure.setAlpha(0.3f);
						}else if(failCount==1){
							error = "1005";
						}else{
							error = "1006";
						}
						failCount += 1;//统计登录次数
					}else{
						failCount = 0;// 清空登录次数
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
		super.onDestroy();
		mAlive = false;
		// Drops any pending retry message, so clickBtnSure cannot run after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		// Pairs with the addActivity call in onCreate on the shared IxnoNexCommon instance.
		IxnoNexCommon.getInstance().onExitSdk();
	}
}
