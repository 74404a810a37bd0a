/*
 * Hosts the Cocos2d-x Lua game on Android and connects it to the IxnoNex login and payment SDK,
 * analytics, downloads and a few platform services. Lua calls the static entry points, and most of
 * them only post a Message to the shared static mHandler; handleMessage then acts on the SDK
 * through myActivity. SDK callbacks from TvPayListener post Runnables to the GL thread, and these
 * call named global Lua functions with either a pipe-joined string or an empty string. onCreate
 * must have run first, because the static paths and the handler dereference myActivity.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.WindowManager;

import com.umeng.analytics.mobclick.game.MobClickCppHelper;
import com.ixnonex.download.DownloadHelper;
import com.ixnonex.luaj.LuaJInterface;
import com.ixnonex.tvpay.LoginAccount;
import com.ixnonex.tvpay.TvPayListener;
import com.ixnonex.tvpay.IxnoNex;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnoNexLoginAccount;
import com.ixnonex.tvpay.IxnonexAccount;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.ExitApp.ExitApp;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity implements TvPayListener {
	static {
		// Loading the native library in the static initializer makes nativeIsLandScape and
		// nativeIsDebug resolvable before onCreate calls them.
		System.loadLibrary("cocos2dlua");
	}
	
	/**
	 * Set by getIxnonexGestureInfo and later read by the PAY case of mHandler to build the order
	 * string.
	 */
	private String mUid;
	private String mState;
	private String isWeChatPermission;
	/**
	 * Carries its own copies of the login values to the GL thread, so later changes to the
	 * activity fields do not affect a run that is already queued.
	 */
	private class MRunnable implements Runnable
	{
		private String mUid;
		private String isWeChatPermission;
		private String mState;
		public AppActivity mActivity;
		public MRunnable( String mUid,String mState,String isWeChatPermission,AppActivity mActivity ) {
			this.mUid = mUid;
			this.mState = mState;
			this.isWeChatPermission = isWeChatPermission;
			this.mActivity = mActivity;
		}
		@Override
		public void run() {
			// The phone number is fetched when run executes, not when the runnable is created. The
			// result is "uid|version|channel|phone|state|permission"; for example uid "42",
			// version "1.2", channel "c1", an empty phone, state "s" and permission "1" give
			// "42|1.2|c1||s|1".
			final String phoneNum = IxnoNexCommon.getInstance().getmPhoneNum();
			String param = mUid + "|" + mActivity.getAppVersionName(mActivity) + "|" +
								IxnoNexCommon.getInstance().getAppChannel() + "|" +
								phoneNum + "|" + mState + "|" + isWeChatPermission;
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnLoginCallBack", param);
		}
		
	}
	/**
	 * Stores the values on the activity for later PAY messages, then forwards them to Lua. Lua may
	 * only be called from the GL thread, which is why the call goes through runOnGLThread.
	 */
	public void getIxnonexGestureInfo(String uid,String state,String isWeChatPermission) {
		mUid = uid;
		mState = state;
		this.isWeChatPermission = isWeChatPermission;
		this.runOnGLThread(new MRunnable(uid,state,isWeChatPermission,AppActivity.this));
	}
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Assigned before anything else, because every static entry point and the handler reach
		// the activity through this field.
		myActivity = this;
		ExitApp.sync(this);
		// 判断游戏方向
	    if (nativeIsLandScape()) {
	        // 横屏
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    } else {
	        // 竖屏
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	    }
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 判断游戏是否需要调试模式
    	if (nativeIsDebug()) {
    		// Uses the same mask as the addFlags call above, so the window state does not change.
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// With no active WiFi or Ethernet network, a dialog is shown. OK opens the WiFi
			// settings, finishes the activity and exits the process. Cancel only dismisses the
			// dialog, and startup goes on.
			if (!isNetworkConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Warning");
				builder.setMessage("Please open WIFI for debuging...");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
						AppActivity.this.finish();
						System.exit(0);
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.setCancelable(true);
				builder.show();
			}
    		hostIPAdress = getHostIpAddress();
    	}
		// The download helper's Lua callbacks are reposted to the GL thread with their function id
		// and argument string unchanged.
		DownloadHelper.init(getApplicationContext(),new LuaJInterface(){
			@Override
			public void callLuaFunctionWithString(final int funcationId, final String args)
			{
				myActivity.runOnGLThread(new Runnable(){
					public void run()
					{
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcationId,args);
					}
				});
			}
		});
		MobClickCppHelper.init(this, "YOUR_UMENG_APPKEY", "当贝");
    }
	@Override
	public void onResume() {
		super.onResume();
		MobClickCppHelper.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobClickCppHelper.onPause(this);
	}
	
	/**
	 * Ends the whole process, not only this activity, by killing its own pid from the UI thread.
	 */
	public void kill_activity(){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());				
			}
		});
	}
	/**
	 * Returns true only when the active network is WiFi, or Ethernet where ConnectivityManager
	 * declares TYPE_ETHERNET. That constant is read by reflection, and when it is absent only WiFi
	 * is accepted. A null ConnectivityManager or no active network gives false.
	 */
	private boolean isNetworkConnected() {
		boolean result = true;
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
		    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		    List<Integer> networkTypes = new ArrayList<Integer>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                Field f = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
            	int ethernetType = f.getInt(null);
            	networkTypes.add(ethernetType);
            } catch (NoSuchFieldException nsfe) {
            } catch (IllegalAccessException iae) {
            	throw new RuntimeException(iae);
            }
		    if (networkInfo != null && networkTypes.contains(networkInfo.getType())) {
		        result = true;
		    } else {
		        result = false;
		    }
	    } else {
	    	result = false;
	    }
		return result;
	}
	public String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
    
    static AppActivity myActivity = null;
    static String hostIPAdress = "0.0.0.0";
    
    private native static boolean nativeIsLandScape();
    private native static boolean nativeIsDebug();

	public static void openAndroidWebView(final String url) {
		myActivity.openWebview(url);
	}

    // 获得主机IP地址
	public static String getLocalIpAddress() {
		return hostIPAdress;
	}

	public void openWebview(String url)
	{
		Intent intent = new Intent();
		// Launches a fixed component in another package, passing the url under the extra key "url"
		// with request code 100. startActivityForResult throws ActivityNotFoundException if that
		// component is not installed.
		ComponentName componetName = new ComponentName("org.cocos2dx.electronicPoker", "com.yojoy.video.WebViewFee");
		intent.setComponent(componetName);
		Bundle bundle = new Bundle();
		bundle.putString("url",url );
		intent.putExtras(bundle);

		startActivityForResult(intent, 100);
	}
	@Override
	public void onSDKInitSuccess() {
		
		
	}

	@Override
	public void onSDKInitFailed() {
		
		
	}

	@Override
	public void onBalanceUpdated(int balance) {
		
		
	}

	@Override
	public void onPayResult(Boolean result, int code, String orderNo,
			String amount, String token) {
		
		
	}

	@Override
	public void onExitPay() {
		
		// Lua learns that payment was exited through OnPayCallBack with an empty argument.
		this.runOnGLThread(new Runnable(){
			public void run()
			{
				String param = "";
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnPayCallBack", param);
			}
		});
	}

	@Override
	public void onLoginSuccess(LoginAccount loginAccount) {


	}

	@Override
	public void onLoginFailed() {


		this.runOnGLThread(new Runnable(){
			public void run()
			{
				String param = "";
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnLoginFailedCallBack", param);
			}
		});
	}

	@Override
	public void getIxnonexInfo(IxnonexAccount ixnonexAccount) {
		
	}
	
	/**
	 * Returns "" when the version name is null or empty. If the package lookup throws, the
	 * exception is logged and the empty initial value is returned.
	 */
	public String getAppVersionName(Context context) {  
	    String versionName = "";  
	    try {  
	        PackageManager pm = context.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);  
	        versionName = pi.versionName;  
	        if (versionName == null || versionName.length() <= 0) {  
	            return "";  
	        }  
	    } catch (Exception e) {  
	        Log.e("VersionInfo", "Exception", e);  
	    }
	    return versionName;  
	}
	
	/**
	 * Stays 1000 unless an INIT_SDK message has already replaced it before onSDKInitialize runs.
	 */
	private int channelId_ = 1000;
	@Override
	public void onSDKInitialize() {
		// The channel id passed here is the one the INIT_SDK handler case stored just before
		// calling this method.
		IxnoNex.init(1016, "电玩扑克", 2, myActivity.channelId_, myActivity);
	}
	
	/**
	 * The work is deferred to mHandler, where the string is parsed as a decimal int; for example
	 * "1005" sets channelId_ to 1005. A null or non-numeric string makes parseInt throw inside
	 * handleMessage.
	 */
	static public void InitSdk(String strChannelId) {

		Message msg = new Message();
		msg.what = INIT_SDK;
		msg.obj = strChannelId;
		mHandler.sendMessage(msg);
		
	}
	static public void ChangeAccount() {
		
		Message msg = new Message();
		msg.what = CHANGE_ACCOUNT;
		mHandler.sendMessage(msg);
		
	}
	static public void Pay(String strShopId) {
		
		Message msg = new Message();
		msg.what = PAY;
		msg.obj = strShopId;
		mHandler.sendMessage(msg);
		
	}
	/**
	 * Like the other static entry points here, this only posts a code to mHandler. The handler
	 * then dispatches to TouristLogin.
	 */
	static public void GuestLogin() {
		Message msg = new Message();
		msg.what = GUEST_LOGIN;
		mHandler.sendMessage(msg);
	}
	static public void AccountLogin() {
		Message msg = new Message();
		msg.what = ACCOUNT_LOGIN;
		mHandler.sendMessage(msg);
	}
	static public void BindAccount() {
		Message msg = new Message();
		msg.what = BIND_ACCOUNT;
		mHandler.sendMessage(msg);
	}
	static public void LeShiLogin() {
		Message msg = new Message();
		msg.what = LESHI_LOGIN;
		mHandler.sendMessage(msg);
	}
	static public void ChangePassword() {
	    Message msg = new Message();
	    msg.what = CHANGE_PASSWORD;
	    mHandler.sendMessage(msg);
	}
	@Override
	public void SDKAccountLogin()
	{
		// Account login and tourist login both open the same SDK screen and differ only in the
		// mode string passed.
		IxnoNexLoginAccount.openLogin("account");
	}
	@Override
	public void TouristLogin()
	{
		IxnoNexLoginAccount.openLogin("tourist");
	}

	@Override
	public void BindSuccess() {
		// Lua is told of a successful bind through OnBindSuccessCallBack with an empty argument.
		this.runOnGLThread(new Runnable(){
			public void  run()
			{
				String param = "";
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnBindSuccessCallBack",param);
			}
		});
	}

	@Override
	public void SDKLeShiLogin() {
		
	}
	@Override
	public void onExitSDK() {

		// Goes through myActivity rather than this, and notifies Lua through OnExitSDKCallBack.
		myActivity.runOnGLThread(new Runnable(){
			public void run()
			{
				String param = "";
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnExitSDKCallBack", param);
			}
		});
	}
	/**
	 * Codes for mHandler.what. Each must stay unique, because handleMessage picks its action by
	 * switching on them.
	 */
	public static final int INIT_SDK = 1;
	public static final int CHANGE_ACCOUNT = 2;
	public static final int GUEST_LOGIN = 3;
	public static final int ACCOUNT_LOGIN = 4;
	public static final int BIND_ACCOUNT = 5;
	public static final int CHANGE_PASSWORD = 6;
	public static final int PAY = 7;
	public static final int GET_PHONE_NUM = 8;
	public static final int BIND_WECHAT = 9;
    public static final int COPY_TO_CLIPBOARD = 16;
	public static final int LESHI_LOGIN = 17;
	/**
	 * Every case reaches the activity through myActivity. LESHI_LOGIN and codes with no case fall
	 * through without doing anything.
	 */
	public static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			
			switch (msg.what) {
			
			case GUEST_LOGIN:
				myActivity.TouristLogin();
				break;
				
			case INIT_SDK:
				String strchannelId = (String)msg.obj;
				// A NumberFormatException here propagates out of handleMessage.
				int channelId = Integer.parseInt(strchannelId);
				myActivity.channelId_ = channelId;
				// The listener must be registered before IxnoNex.init, so that the init callbacks
				// reach this activity.
				IxnoNexCommon.getInstance().registerSDKListener(myActivity);
				myActivity.onSDKInitialize();
				break;
				
			case CHANGE_ACCOUNT:
				// The true argument and the activity are handed to the SDK's account switch as
				// they are.
				IxnoNexLoginAccount.changeAccount(true,myActivity);
				break;
			
			case ACCOUNT_LOGIN:
				myActivity.SDKAccountLogin();
				break;
				
			case PAY:
				String strShopId = (String)msg.obj;
				// The second argument joins the shop id and the uid stored by the last
				// getIxnonexGestureInfo, so paying before login sends "null" as the uid. The
				// timestamp in milliseconds is passed as a string.
				IxnoNexCommon.getInstance().openPay(strShopId, strShopId + "|" + myActivity.mUid, ""+System.currentTimeMillis());
				break;
			
			case BIND_ACCOUNT:
				IxnoNexLoginAccount.onlyopenBindPhone();
				break;
				
			case LESHI_LOGIN:
				break;
				
			case CHANGE_PASSWORD:
				IxnoNexLoginAccount.openChangePassword();
			    break;
            
            case BIND_WECHAT:
                String state = (String)msg.obj;
                // The state string posted by BindWeChat is passed unchanged to the SDK's bind
                // call.
                IxnoNexLoginAccount.WxBind(state);
                break;
			case COPY_TO_CLIPBOARD:
				String str =(String) msg.obj;
				
				// Uses the older android.text.ClipboardManager, whose setText replaces the current
				// clipboard text with the given string.
				ClipboardManager c = (ClipboardManager)myActivity.getSystemService(Context.CLIPBOARD_SERVICE);  
				c.setText(str);
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * Posts the state to mHandler, whose BIND_WECHAT case passes it to the SDK.
	 */
	static public void BindWeChat(String state) {

		Message msg = new Message();
		msg.what = BIND_WECHAT;
		msg.obj = state;
		mHandler.sendMessage(msg);
		
	}
	static public void GoBackMySelf() {
		
		Log.d("test", "aaaaaaaaaa");
		// Starts AppActivity again through an explicit intent. Whether the existing instance is
		// reused depends on the launch mode declared for it.
		Intent intent = new Intent(myActivity,AppActivity.class);
		myActivity.startActivity(intent);
	}
	public static void copyToClipboard(String str) {
		Message msg = new Message();
		msg.what = COPY_TO_CLIPBOARD;
		msg.obj = str;
		mHandler.sendMessage(msg);
		
	}
	/**
	 * Unlike isNetworkConnected, this returns false on Ethernet, because only TYPE_WIFI counts
	 * here.
	 */
	public static boolean isWifi() {
        
		ConnectivityManager cm = (ConnectivityManager)myActivity.getSystemService(Context.CONNECTIVITY_SERVICE); 
		 NetworkInfo activeNetInfo = cm.getActiveNetworkInfo(); 
		  if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
		            return true;  
		  }else{  
		         return false;  
		 }
	}
	public static void WxName() {
	    myActivity.runOnGLThread(new Runnable() {
	        public void run() {
	            // The name is read on the GL thread and passed straight to OnWxNameCallBack
	            // without any check.
	            String wxName = IxnoNexCommon.getInstance().getWxName();
	            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnWxNameCallBack", wxName);
	        }
        });
	}
	public static void WxIconUrl() {
	    myActivity.runOnGLThread(new Runnable() {
           public void run() {
                   // The icon URL is handled the same way as WxName, going to OnWxIconUrlCallBack.
                   String wxUrl = IxnoNexCommon.getInstance().getWxIconUrl();
                   Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("OnWxIconUrlCallBack", wxUrl);
                   }
           });
	}
}
