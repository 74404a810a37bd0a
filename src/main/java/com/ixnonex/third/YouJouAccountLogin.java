/*
 * Login handler that the IxnoNexLoginAccount facade passes to IxnoNexCommon, turning each account
 * action into the matching screen started from the current activity. One lazily built instance
 * holds the path and name from setPathAndName and the type from wxBinding. wxBinding posts message
 * 1, and the handler posts it again every 500 ms while the session is the string "null". Once the
 * session is set, it opens the chat login screen with those three extras.
 */
package com.ixnonex.third;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixnonex.activitynew.NewBindActivity;
import com.ixnonex.activitynew.NewChatLoginActivity;
import com.ixnonex.activitynew.NewForgetActivity;
import com.ixnonex.activitynew.NewLoginActivity;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnoNexLogin;
import com.ixnonex.utils.PrintUtils;

public class YouJouAccountLogin extends IxnoNexLogin {

	private static YouJouAccountLogin manager = null;
	private String path;
	private String name;
	private String type;
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * first creates the singleton.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// wait until a session exists before opening the chat login screen
				if (IxnoNexCommon.getInstance().getSession().equals("null")) {
					PrintUtils.i("打印session："+IxnoNexCommon.getInstance().getSession());
					handler.sendEmptyMessageDelayed(1, 500);
				}
				else {
					Intent intent = new Intent();
					intent.setClass(getCurrentActivity(), NewChatLoginActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("name", name);
					intent.putExtra("type", type);
					getCurrentActivity().startActivity(intent);
				}
				break;
			default:
				break;
			}
		};
	};
	public static YouJouAccountLogin getInstance() {
		if (manager == null) {
			manager = new YouJouAccountLogin();
		}
		return manager;
	}
	/**
	 * Must run before wxBinding, because the handler reads these fields when it finally starts the
	 * chat login screen.
	 */
	public void setPathAndName(String mpath,String mname) {
		this.path = mpath;
		this.name = mname;
	};

	@Override
	public void changePassword() {
		super.changePassword();
		Intent intent = new Intent(getCurrentActivity(),
				NewForgetActivity.class);
		getCurrentActivity().startActivity(intent);
	}

	@Override
	public void bindPhone() {
		super.bindPhone();
		Intent intent = new Intent(getCurrentActivity(), NewLoginActivity.class);
		getCurrentActivity().startActivity(intent);
	}
	@Override
	public void onlybindPhone() {
		super.bindPhone();
		Intent intent = new Intent(getCurrentActivity(), NewBindActivity.class);
		getCurrentActivity().startActivity(intent);
	}

	@Override
	public void openLoging() {
		Intent intent = new Intent();
		intent.setClass(getCurrentActivity(), NewLoginActivity.class);
		getCurrentActivity().startActivity(intent);
	}

	@Override
	public void wxBinding(String type) {
		this.type = type;
		handler.sendEmptyMessage(1);
	}

}
