/*
 * Static facade that passes the YouJouAccountLogin singleton to IxnoNexCommon for each account
 * action, so that class supplies the screens. setPN must come before WxBind for the chat login
 * screen to receive the path and name.
 */
package com.ixnonex.tvpay;

import android.app.Activity;

import com.gs.GSPreferenceTool;
import com.ixnonex.third.YouJouAccountLogin;

public class IxnoNexLoginAccount {
	
	
	
	public static void  openLogin(String accountType) {
		IxnoNexCommon.getInstance().openLogin(accountType, YouJouAccountLogin.getInstance());
	};
	
	public static void openBindPhone() {
		IxnoNexCommon.getInstance().openBindPhone(YouJouAccountLogin.getInstance());
	}
	public static void onlyopenBindPhone() {
		IxnoNexCommon.getInstance().onlyopenBindPhone(YouJouAccountLogin.getInstance());
	}
	public static void WxBind(String type){
		IxnoNexCommon.getInstance().wxBind(YouJouAccountLogin.getInstance(),type);
	}
	public static void setPN(String mpath,String mname){
		YouJouAccountLogin.getInstance().setPathAndName(mpath,mname);
	}

	
	public static void openChangePassword() {
		  IxnoNexCommon.getInstance().openChangePassword(YouJouAccountLogin.getInstance());
	  }
	
	public static boolean mFlag=false;
	/**
	 * With flag true, the stored credentials are blanked and the account type is reset to its
	 * guest value. In either case the session becomes the string "null", which
	 * YouJouAccountLogin's handler waits out. The bind flag is cleared and refreshSession runs
	 * last.
	 */
	public static void changeAccount(boolean flag,Activity activity) {
		if (flag) {
			GSPreferenceTool.putString(activity, "account", "");
			GSPreferenceTool.putString(activity, "password", "");
			GSPreferenceTool.putString(activity, "unionid", "");
			GSPreferenceTool.putString(activity, "extra_name", "");
			GSPreferenceTool.putString(activity, "accounttype", "游客");
		}
		IxnoNexCommon.getInstance().setSession("null");
		IxnoNexCommon.getInstance().setmBindFlag(false);
		IxnoNexCommon.getInstance().refreshSession();
	};
	
	class MyClass{
	    void getMethod(){
	    	
	    }
	}

	public void SS(MyClass mclass){
	    mclass.getMethod();
	}

	
	
}
