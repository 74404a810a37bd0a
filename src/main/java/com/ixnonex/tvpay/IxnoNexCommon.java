/*
 * Holds the process-wide state of a TV payment SDK in one lazily created singleton and drives its
 * init, login and purchase flows. newInit stores the game id, channel, activity and third-party
 * manager. login then calls application/init, whose reply supplies the session and product
 * catalogue, after which initSuccess notifies the registered TvPayListener and posts codes to
 * mPayHandler. Handler messages sequence the follow-up steps, such as a guest login once a session
 * exists or resuming a deferred purchase. openPay records the product and order, and ToCheck uses
 * the catalogue to choose between the third-party payment and a server-side gold deduction.
 */
package com.ixnonex.tvpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.gs.GSErrorTool;
import com.gs.GSPreferenceTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.GSThirdManager;
import com.gs.SoundPlay;
import com.ixnonex.Wechat.ConfigHelper;
import com.ixnonex.utils.Device;
import com.ixnonex.utils.NetWorkUrlTool;
import com.ixnonex.youjoylib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager and singleton for IxnoNexSDK
 */
public final class IxnoNexCommon {
	final static String tag = "IxnoNexCommon";
	/**
	 * newInit compares its debug argument with this value: only an exact match turns
	 * Constants.DEBUG off, and any other value, such as SANDBOX_ENV (1), turns it on.
	 */
	public static int PROD_ENV    = 2;
	/**
	 * The shared instance; getInstance creates it on demand and exit sets it back to null.
	 */
	static IxnoNexCommon inst = null;

	/**
	 * -1 marks the value as not yet set; in this class only setmGold changes it.
	 */
	private int mGold = -1;//金币
	private String userId = "";//个人ID
	/**
	 * Set true only by initSuccess, and only when a listener is registered; exit resets it to
	 * false.
	 */
	private Boolean mIsInit = false;//是否初始化成功
	/**
	 * Counts failed init requests; login's failure callback retries while this is below 3, and
	 * nothing in this class resets it.
	 */
	private int initFailCount = 0;
	/**
	 * mProductName, mProductEx and mGameOrder are written together by openPay and later read by
	 * ToCheck when it builds the purchase request.
	 */
	private String mProductName = "";//道具名称
	private String mProductEx = "";//拓展类型，如：游戏的角色ID
	private String mGameOrder = "";//游戏的订单号
	/**
	 * Session from the init reply. Empty means init has not completed; openPay and the 9003/9004
	 * handler branches test for it.
	 */
	private String mSession = "";//sdk登陆的session
	/**
	 * Catalogue keyed by product name, replaced on every successful init reply; null until the
	 * first one.
	 */
	private JSONObject mProducts = null;
	/**
	 * Written only by refreshSession when its request starts.
	 */
	private long initRequestTime = 0;
	private int mPrice = 0;	//支付的的价格
	private int appId = 0;	//游戏ID
	private String appName = "";//游戏名称
	private String mThirdName = "";
    /**
     * Starts as SANDBOX_ENV and is not reassigned anywhere in this class.
     */
    private int env = SANDBOX_ENV; // Prod or Sandbox
	/**
	 * True only while a guest-login request is in flight: set when requestLogin builds its URL and
	 * cleared on either outcome.
	 */
	public boolean already_login = false;//是否登陆（去除多次登陆的可能）
	private int loginCount = 0;
	private int login_sdkfailed_again = 0;
	/**
	 * Replaced by ConfigHelper's value in newInit.
	 */
	private String payChannel = "channel_name";
	/**
	 * Channel 1011 enables special branches in login's auto-login and in ToCheck's bind-before-pay
	 * check.
	 */
	private int channel = 0;//渠道号
	private Activity mCurActivity = null;
	private TvPayListener mListener = null;	//SDK的监听
	/**
	 * Balance source for ToCheck's price comparison; updated from the server reply after a gold
	 * deduction.
	 */
	private AccountInfo mUserData = new AccountInfo();
	private String mGestureId = "";
	/**
	 * Activities registered by addActivity; deleteActivity finishes and removes them by class
	 * name.
	 */
	private List<Activity> mActivityList = new ArrayList<Activity>();
	/**
	 * Timestamp of the last accepted pay attempt, used by both ToCheck branches for a 1500 ms
	 * throttle.
	 */
	private long mLastCallDepositTime = 0;
	private IxnoNexLogin mIxnoNexLogin = null;
    private GSThirdManager mThirdManager = null;
    /**
     * Static, so it outlives exit, which only drops the instance.
     */
    private static SoundPlay mSoundTool = null;
    private String mPhoneNum = "";
    /**
     * Holds "", "tourist", "account" or "weixin" in this class; empty means no login, and openPay
     * refuses to proceed in that case.
     */
    private String accountType = "";
    private boolean openPayFlag = false;
    /**
     * Marks a purchase waiting for init or login; the 5003 and 5004 handler branches consume and
     * clear it.
     */
    private boolean is_loadpay = false;
    private boolean Login_sdkfailed = false;
    private boolean  is_comment =false;

    /**
     * Set by onThirdLoginSuccess; getThirdName reads its name.
     */
    private LoginAccount mThirdAccount;//乐视登陆用

    private boolean mThirdFlag = false;//乐视登录是否成功标志
    private boolean mBindFlag = false;
    private boolean mChangePasswordFlag = false;
    /**
     * When true, initSuccess skips posting messages 1000 and 5004.
     */
    private boolean is_usesuccess = false;

    public int getAppEnv() {
        return env;
    };

    public ProgressDialog mdialog;

    public void setis_use(boolean is_usesuccesss){
        is_usesuccess = is_usesuccesss;
    };

    public boolean getis_use(){
        return is_usesuccess;
    };

    public boolean ismBindFlag() {
        return mBindFlag;
    }

    public void setmBindFlag(boolean mBindFlag) {
        this.mBindFlag = mBindFlag;
    }

    public boolean ismChangePasswordFlag() {
        return mChangePasswordFlag;
    }

    public void setmChangePasswordFlag(boolean mChangePasswordFlag) {
        this.mChangePasswordFlag = mChangePasswordFlag;
    }

    protected IxnoNexCommon() {
	}

	/**
	 * Synchronized so concurrent first calls share one instance; after exit the next call builds a
	 * fresh instance with default fields.
	 */
	public static synchronized IxnoNexCommon getInstance() {
		if ( inst == null ) {
			inst = new IxnoNexCommon();
		}
		return inst;
	}

    /**
     * 乐视登陆是否完成
     */
    public boolean getThirdFlag() {
        return mThirdFlag;
    }
    public void setThirdFlag(boolean flag) {
        mThirdFlag = flag;
    }

    public String getThirdName() {
        String name = "";
        // A name is returned only while the account type is "account"; in every other state the
        // result is an empty string.
        if (mThirdAccount != null&&getAccountType().equals("account")) {
            name = mThirdAccount.getName();
        }

        return name;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
     * the first getInstance call must happen on a looper thread such as the main thread. Each
     * branch below is selected by msg.what.
     */
    public final Handler mPayHandler = new Handler() {
		public void handleMessage( Message msg ) {
			super.handleMessage(msg);
			// A RuntimeException from any branch is caught and dropped, so one failing step does
			// not propagate out of handleMessage.
			try{
				if(msg.what==0){
					Toast.makeText(
                            mCurActivity.getApplicationContext(),
							"初始化失败", Toast.LENGTH_SHORT).show();
				}else if(msg.what==123){//sdk初始化成功初始化登陆
					requestLogin();
				}else if(msg.what==1000){
                    if (Login_sdkfailed == true) {
                        is_comment = true;
                        if(getAccountType().equals("tourist")){
                            mListener.TouristLogin();
                        }else if(getAccountType().equals("account")){
                            mListener.SDKAccountLogin();
                        }
                        Login_sdkfailed = false;
                    }
                }
                else if(msg.what==5003){
					if(is_loadpay){
						ToCheck();
						is_loadpay =false;
					}
                }

                else if(msg.what==5004){
                    if (getAccountType().equals("tourist")) {
                        mListener.TouristLogin();
                    } else {
                        if (getAccountType().equals("") && is_loadpay)
                            Toast.makeText(mCurActivity, "支付前请先登陆", Toast.LENGTH_SHORT)
                                    .show();
                        is_loadpay = false;
                    }
                }

                else if(msg.what == 7000){
                    Toast.makeText(getCurrentActivity(), "游客账号无法支付，请登陆小米账号支付",
                            Toast.LENGTH_SHORT).show();
                }

                else if(msg.what == 8000){
                }
                else if(msg.what == 9000){
                    Toast.makeText(mCurActivity, "SDK初始化超时",
                            Toast.LENGTH_SHORT).show();
                }
                else if(msg.what == 9001){
                }

                else if(msg.what == 9002){
                    if(mdialog!=null){
                        mdialog.dismiss();
                    }
                }

                else if(msg.what == 9003){
                    if(getInstance().getSession().equals("null")||getInstance().getSession().equals("")){
                        Log.i("get login session 9003：",""+getInstance().getSession());
                        mPayHandler.sendEmptyMessageDelayed(9003, 500);
                    }else {
                        accountType = "tourist";
                        GSPreferenceTool.putString(mCurActivity,"accounttype","游客");
                        requestLogin();
                    }

                }
                else if(msg.what == 9004){
                    if(getInstance().getSession().equals("null")||getInstance().getSession().equals("")){
                        Log.i("get login session 9004 session null：",""+getInstance().getSession());
                        mPayHandler.sendEmptyMessageDelayed(9004, 500);
                    }else {
                        Log.i("get login session 9004 not null session","u_id="+getInstance().getUserId());
                        mIxnoNexLogin.openLoging();
                    }

                }

                else if (msg.what == 1111) {
                    String text = (String) msg.obj;
                    Toast.makeText(mCurActivity, ""+text, Toast.LENGTH_SHORT).show();
                }

                                
            }catch (RuntimeException e){

            }
		}
	};

	/**
	 * Must run before login, because login's request reads appId and channel and the handler
	 * branches use mCurActivity. For example, debug 2 sets Constants.DEBUG false, while debug 1
	 * sets it true. The bind flag is reset on every call, and the third-party manager is
	 * initialised last with the stored activity.
	 */
	protected synchronized  void newInit( int game_id, String name, int debug, int appChannel, Activity curActivity, GSThirdManager manager ) {

        //第三方sdk对象保存，用于Activity生命周期
        mThirdManager = manager;
		//Save current activity
		mCurActivity = curActivity;
		//Save channel
		channel = appChannel;

		appId = game_id;
		appName = name;

		if ( debug == PROD_ENV ) {
			Constants.DEBUG = false;
		}
		else {
			Constants.DEBUG = true;
		}
        setmBindFlag(false);
		payChannel = ConfigHelper.getPayChannel(mCurActivity);
        mThirdManager.init(mCurActivity);
	}
	public void registerSDKListener( TvPayListener listener ) {
		// Registering the same listener again changes nothing; passing null clears the listener,
		// as unregisterSDKListener does.
		if ( mListener != listener ) {
			mListener = listener;
		}
	}

    /**
     * 当乐视登陆成功时调用
     * @param name
     * @param uId
     */
    public void onThirdLoginSuccess(String name, String uId) {
        // Without a registered listener the login is neither recorded nor reported. The listener
        // receives its own LoginAccount instance, separate from the one stored in mThirdAccount.
        if (mListener != null) {
            Log.d("ixnonex", "登陆成功");
            mThirdAccount = new LoginAccount(name, uId);
            mListener.onLoginSuccess(new LoginAccount(name, uId));
        }
    }

	public void unregisterSDKListener() {
		mListener = null;
	}

	/**
	 * Sends the device-init request; the reply provides the session and catalogue, triggers
	 * initSuccess, and may start an automatic login. Every call clears openPayFlag.
	 */
	public synchronized void login( final Context context ) {
        openPayFlag = false;
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("version", "1");
		mapValue.put("platform", "2");
		mapValue.put("device_code", Device.getDeviceId(context));
		// StringFilter replaces markup and quote characters in the device name before it becomes a
		// query parameter.
		mapValue.put("device_name", StringFilter(Device.getDeviceName()));
        mapValue.put("channel_id", getInstance().getAppChannel()+"");
        mapValue.put("game_id", getInstance().getAppId() + "");
		final String url = NetWorkUrlTool.initUrl(context,
				"application/init?", mapValue);

        GSRequestTool.startRequest(context, new GSRequestInterface() {

            @Override
            public String onRequestStart() {
                return url;
            }
            @Override
            public boolean getActivityRunnable() {
                return true;
            }

            // The first three failures each re-issue login with the current activity and report
            // error codes 1001, 1002 and 1003 in turn, raising initFailCount to 3. The fourth and
            // later failures only toast the message.
            @Override
            public void onRequestFailed(String message) {
                if(initFailCount < 3) {
                    login(mCurActivity);
                    String error;
                    if(initFailCount==0){
                        error = "1001";
                    }else if(initFailCount==1){
                        error = "1002";
                    }else {
                        error = "1003";
                    }

                    initFailCount++;
                    GSErrorTool.sendError(error, context);
                }else {
                    Toast.makeText(getCurrentActivity(), "" + message,
                            Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onRequestFinish(Object result) {
                boolean flag = onDeviceReportCompletedNew((JSONObject) result);
                initSuccess();
                // Only logs whether the session is empty, never its value.
                Log.d("session值=", getSession().isEmpty() ? "empty" : "received");
                if (flag) {
                    // The stored type defaults to the same label requestLogin writes for guests,
                    // and that label matches none of the branches below, so guests are not logged
                    // in again here.
                    String typee = GSPreferenceTool.getString(mCurActivity,"accounttype","游客");
                    if(typee.equals("account")){
                        String phonenumber=GSPreferenceTool.getString(mCurActivity,"account","123");
                        String password=GSPreferenceTool.getString(mCurActivity,"password","123");

                        // "123" is the stored default, meaning no saved credential; both phone and
                        // password must be present.
                        if(!phonenumber.equals("123")&&!password.equals("123")){
                            accountLogin(phonenumber,password);
                        }

                    }else if(typee.equals("weixin")){
                        String unionid=GSPreferenceTool.getString(mCurActivity,"unionid","123");
                        if(!unionid.equals("123")){
                            accountWx(unionid);
                        }
                    }
                    else if(typee.equals("乐视")&&channel==1011){
                        mListener.SDKLeShiLogin();
                    }
                }

            }

        });
	}


    /**@Description: 手机登露
     * @param  phonenumber 手机号
     * @param  password   密码
     */
    public void accountLogin(final String phonenumber,final String password){
        GSRequestTool.startRequest(mCurActivity,
                new GSRequestInterface() {
                    @Override
                    public String onRequestStart() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("phonenumber", phonenumber);
                        map.put("password", password);
                        return NetWorkUrlTool
                                .initUrl(mCurActivity,
                                        "account/login?", map);
                    }

                    @Override
                    public void onRequestFinish(Object result) {
                        if (result instanceof JSONObject) {
                            String user_id = null;
                            String gold = null;
                            String type = null;
                            try {
                                user_id = String
                                        .valueOf(((JSONObject) result)
                                                .getInt("user_id"));
                                gold = String
                                        .valueOf(((JSONObject) result)
                                                .getInt("gold"));
                                type = String.valueOf(((JSONObject) result)
                                        .getInt("type"));
                                GSPreferenceTool.putString(mCurActivity,"accounttype","account");
                                getInstance().setmPhoneNum(phonenumber);
                                getInstance().setAccountType("account");
                                IxnonexAccount mIxnonexAccount = new IxnonexAccount(
                                        user_id, gold, phonenumber, type);
                                getInstance().youleLoginSuccess(mIxnonexAccount, "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mListener.onLoginFailed();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        mListener.onLoginFailed();
                        Toast.makeText(mCurActivity, message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean getActivityRunnable() {
                        return true;
                    }
                });


    }



    /**@Description: 微信登陆
     * @param  unionid    微信的ID
     */
    public void accountWx(final String unionid){
        GSRequestTool.startRequest(mCurActivity,
                new GSRequestInterface() {
                    @Override
                    public String onRequestStart() {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("unionid", unionid);

                        return NetWorkUrlTool
                                .initUrl(mCurActivity,
                                        "thirdParty/wxmp/login?", map);
                    }

                    @Override

                    public void onRequestFinish(Object result) {
                        if (result != null) {
                            JSONObject jo = (JSONObject) result;
                            try {
                                int coid = jo.getInt("gold");
                                int type = jo.getInt("type");
                                int id = jo.getInt("id");
                                String name = GSPreferenceTool.getString(getInstance().getCurrentActivity(), "extra_name", "");

                                Log.i("wx login success",jo.toString());

                                GSPreferenceTool.putString(mCurActivity,"accounttype","weixin");
                                getInstance().setAccountType("weixin");
                                getInstance().setmPhoneNum("微信登录");

                                IxnonexAccount mIxnonexAccount = new IxnonexAccount(
                                        ""+id, ""+coid, name,""+type);
                                getInstance().youleLoginSuccess(mIxnonexAccount, "0");


                            } catch (JSONException e) {
                                e.printStackTrace();
                                mListener.onLoginFailed();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(String message) {
                        mListener.onLoginFailed();
                        Toast.makeText(mCurActivity, message,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public boolean getActivityRunnable() {
                        return true;
                    }
                });

    }

	/**
	 * Does nothing without a listener, so mIsInit stays false and no messages are posted. The
	 * messages are only queued, so their handling starts after the current callback returns.
	 */
	private void initSuccess() {
		if (mListener != null) {
            mIsInit = true;
            Log.d("onSDKInitSuccess","onSDKInitSuccess");
            mListener.onSDKInitSuccess();
            if (getis_use()){

            }else {
                mPayHandler.sendEmptyMessage(1000);
                mPayHandler.sendEmptyMessage(5004);

            }
            mPayHandler.sendEmptyMessage(8000);
            mPayHandler.sendEmptyMessage(9002);

		}

	}

	public int getmGold() {
		return mGold;
	}

	public void setmGold(int mGold) {
		this.mGold = mGold;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

    /**
     * Overload used when no product is available: shows a missing-product toast and reports the
     * error, only when an activity is set.
     */
    public void openPay(){
        if(mCurActivity != null){
            String errorMessage ="商品不存在";
            Toast.makeText(mCurActivity,
                    errorMessage, Toast.LENGTH_SHORT).show();
            GSErrorTool.sendError(errorMessage,mCurActivity);
        }
    }
	/**
	 * Records the order so ToCheck can read it. With no session, it marks the purchase pending,
	 * posts 9001 and asks the listener to reinitialise; the 5003 or 5004 branch later resumes or
	 * drops the purchase. With a session but no account type, it only prompts the user to log in.
	 */
	public void openPay(String produName, String ex, String gameOrder) {
        int channel = getAppChannel();
        String accounttype = getAccountType();
        boolean is_bind = ismBindFlag();
		Log.i("openPay:","u_id="+getInstance().getUserId());
		mGameOrder = gameOrder;
		mProductName = produName;
		mProductEx = ex;

        if(mSession.equals("")){
            Toast.makeText(mCurActivity, "SDK初始化异常尝试重新初始化",
                    Toast.LENGTH_SHORT).show();
            is_loadpay = true;
            mPayHandler.sendEmptyMessage(9001);
            mListener.onSDKInitialize();
        }else {

            if(getAccountType().equals("")){
                Toast.makeText(mCurActivity, "支付前请先登陆", Toast.LENGTH_SHORT)
                        .show();
            }else {
                ToCheck();
                Log.i("ToCheck:", "u_id="+getInstance().getUserId());
            }
        }


	}

    /**
     * Picks the payment path from the catalogue. Gold products always go to pay(). Other products
     * need a completed init, then go to pay() when price exceeds the balance, or else to a server
     * deduction. For example, price 600 with balance 500 goes to pay(); with balance 800 the
     * server request runs. Both pay branches share a 1500 ms throttle: a second call 1000 ms after
     * the first returns silently, and one at 1600 ms proceeds.
     */
    public void ToCheck(){
        mPrice = getProductPrice(mProductName);
        if ( getProductIsGold(mProductName) ) {
            //Is gold type
            long time = System.currentTimeMillis();
            if ( time-mLastCallDepositTime < 1500 ) {
                return;
            }
            mLastCallDepositTime = time;
            mPrice = getProductPrice(mProductName);
            pay();
        }
        else {
            //Is a real product
            if ( !getSDKInitStatus() ) {
                //SDK init failed
                if ( mListener != null ) {
                    mListener.onSDKInitFailed();
                }
            }
            else {

                //Check balance if it's enough to buy this product
                int price = getProductPrice(mProductName);
                if ( price > getAccountBalance() ) {
                    //Gold is not enough, need to deposit

                    //Dispatch event
                    long time = System.currentTimeMillis();
                    if ( time-mLastCallDepositTime < 1500 ) {
                        return;
                    }
                    mLastCallDepositTime = time;
                    mPrice = getProductPrice(mProductName);
                    // On channel 1011, an unbound guest account is sent to account binding instead
                    // of payment.
                    if(channel == 1011 &&getAccountType().equals("tourist") && !ismBindFlag()){//乐视sdk游客登陆，跳转绑定
                        mThirdManager.bindAccount();
                    }else {
                        pay();
                    }

                }
                else {
                    if ( !getProductIsGold(mProductName) ) {
                        // Asks the server to buy the product with in-app gold, passing the
                        // product, extra value and game order number.
                        GSRequestTool.startRequest(mCurActivity,
                                new GSRequestInterface() {
                                    @Override
                                    public String onRequestStart() {
                                        HashMap<String, String> urlParams = new HashMap<String, String>();
                                        urlParams.put("product_id", mProductName);
                                        urlParams.put("extra_params", mProductEx);
                                        urlParams.put("out_order_no", mGameOrder);
                                        String url = NetWorkUrlTool.initUrl(
                                                mCurActivity, "pay/ixnonex/request?",
                                                urlParams);
                                        return url;
                                    }

                                    @Override
                                    public void onRequestFinish(Object result) {
                                        if (result instanceof JSONObject) {
                                            JSONObject jsonObject = (JSONObject) result;
                                            // The balance is updated only when the reply carries
                                            // "gold"; a non-JSON reply or one without that key is
                                            // ignored.
                                            if (jsonObject.has("gold")) {
                                                int left;
                                                try {
                                                    left = jsonObject.getInt("gold");

                                                    mUserData.setBalance(left);
                                                    if (mListener != null) {
                                                        mListener.onBalanceUpdated(left);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(mCurActivity,
                                                            "充值失败", Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed(String message) {
                                        Toast.makeText(mCurActivity, message,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public boolean getActivityRunnable() {
                                        return true;
                                    }

                                });
                    }

                }
            }
        }
    }

    /**
     * Hands the payment to the third-party manager; ToCheck sets mPrice before calling this.
     */
    public void pay(){
        mThirdManager.startPay();
    }


	//游客登录
	public synchronized void requestLogin(){
		GSRequestTool.startRequest(mCurActivity,
				new GSRequestInterface() {
					@Override
					public String onRequestStart() {
                        already_login = true;
						return NetWorkUrlTool.initUrl(mCurActivity,
								"account/guestLogin?");
					}

					@Override
					public void onRequestFinish(Object result) {
                        already_login = false;
                        String user_id = null;
                        String gold = null;
                        String type = null;
                        // Logs the raw reply before its type is checked.
                        Log.i("返回参数:",""+result.toString());
                        if (result instanceof JSONObject) {

                            try {
                                user_id = String
                                        .valueOf(((JSONObject) result)
                                                .getInt("user_id"));
                                gold = String
                                        .valueOf(((JSONObject) result)
                                                .getInt("gold"));
                                type = String.valueOf(((JSONObject) result)
                                        .getInt("type"));

                                setAccountType("tourist");
                                GSPreferenceTool.putString(mCurActivity,"accounttype","游客");
                                getInstance().setmPhoneNum("");

                                getInstance().getUID(user_id, type, "0");
                                getInstance().setUserId(user_id);
                                mPayHandler.sendEmptyMessage(5003);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mListener.onSDKInitFailed();
                            }

                        }
					}

					@Override
					public void onRequestFailed(String message) {
                        already_login = false;
                        mListener.onSDKInitFailed();
					}

					@Override
					public boolean getActivityRunnable() {
						return true;
					}
				});
	}

    /**
     * Replaces &, >, <, ' and " with spaces; for example "A&B<1>" becomes "A B 1 ". str must be
     * non-null.
     */
    public static String StringFilter(String str) {
        String result = str.replace("&", " ");
        result = result.replace(">", " ");
        result = result.replace("<", " ");
        result = result.replace("'", " ");
        result = result.replace("\"", " ");
        return result;
    }


    /**
     * Notifies the listener, destroys the third-party manager and drops the singleton, so the next
     * getInstance starts from defaults. The static sound tool is not cleared.
     */
    public synchronized void exit(Context context) {
		if ( inst != null ) {
			if ( inst.mListener != null ) {
				inst.mListener.onExitPay();
			}

            if(mThirdManager!=null){
                mThirdManager.destroy();
            }

            //Clear variables
            inst.appName = null;
            inst.mCurActivity = null;
            inst.payChannel = null;
            inst.mIsInit = false;

            inst = null;
        }
	}

	/**
	 * After exit this is false even on an old reference, because inst is null.
	 */
	public Boolean getSDKInitStatus() {
		return inst != null && mIsInit;
	}

	/**
	 * Returns false when "session" or "product" is missing. The session is stored before the
	 * catalogue is read, so a reply with only a session still updates mSession.
	 */
	public boolean onDeviceReportCompletedNew( JSONObject data) {
		try {
			String session = data.getString("session");
			setSession(session);

			mProducts = data.getJSONObject("product");
		} catch ( JSONException e ) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public AccountInfo getAccountInfo() {
		return mUserData;
	}

	public int getAccountBalance() {
		return mUserData.getBalance();
	}

	public int getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public int getAppChannel() {
		return channel;
	}

	public void setSession( String session ) {
		mSession = session;
	}

	public String getSession() {
		return mSession;
	}

	public Activity getCurrentActivity() {
		return mCurActivity;
	}

	public int getPrice() {
		return mPrice;
	}

	/**
	 * Created once, on the first call made while an activity is set, loading the button sound
	 * under id 1. Until then it returns null.
	 */
	public SoundPlay getSoundTool() {
		if ( mSoundTool == null ) {
			if ( mCurActivity != null ) {
				mSoundTool = new SoundPlay();
				mSoundTool.initSounds(mCurActivity);
				//Init
				mSoundTool.loadSfx( mCurActivity, R.raw.button, 1 );

			}
		}
		return mSoundTool;
	}

	public void playButtonMusic() {
		// Plays sound id 1, the button sound, only when the tool exists.
		if (getSoundTool() != null )
			mSoundTool.play( 1, 0 );
	}
	
	public GSThirdManager getThirdManager() {
		return mThirdManager;
	}
	
	/**
	 * Returns null and reports an error when the catalogue is not loaded or lacks the name. It
	 * also returns null, after logging, when the entry is not a JSON object.
	 */
	public JSONObject getProduct( String name ) {
		JSONObject result = null;
		if ( mProducts != null && mProducts.has(name) ) {
			try {
				result = mProducts.getJSONObject(name);
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		else {
            String errorMessage ="获取商品"+name+"失败";
			GSErrorTool.sendError(errorMessage,mCurActivity);
		}
		return result;
	}
	
	/**
	 * For example, with catalogue entry "gem" = {"amount":600,"is_gold":false}, this returns
	 * false. It also returns false with a toast for an unknown product, or when "is_gold" is
	 * absent.
	 */
	public boolean getProductIsGold( String name )  {
		boolean result = false;
		JSONObject object = this.getProduct(name);
		if ( object == null ) {
			//SDK unavailable
			if ( mCurActivity != null ) {
				Toast.makeText(mCurActivity, "商品不存在",Toast.LENGTH_SHORT).show();
			}
		}
		else {
			if ( object.has("is_gold") ) {
				try {
					result = object.getBoolean("is_gold");
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * With the same "gem" entry this returns 600. An unknown product, or a missing or non-integer
	 * "amount", gives 0.
	 */
	public int getProductPrice( String name ) {
		int result = 0;
		JSONObject object = this.getProduct(name);
		if ( object == null ) {
			//SDK unavailable
			if ( mCurActivity != null ) {
				Toast.makeText(mCurActivity, "商品不存在",Toast.LENGTH_SHORT).show();
			}
		}
		else {
			if ( object.has("amount") ) {
				try {
					result = object.getInt("amount");
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Returns null when the product or its "third_product_id" is missing.
	 */
	public String getThirdProductId( String name ){
		String result = null;
		JSONObject object = this.getProduct(name);
		if ( object == null ) {
			//SDK unavailable
			if ( mCurActivity != null ) {
				Toast.makeText(mCurActivity, "商品不存在",Toast.LENGTH_SHORT).show();
			}
		}
		else {
			if ( object.has("third_product_id") ) {
				try {
					result = object.getString("third_product_id");
				} catch ( JSONException e ) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

    /**
     * Returns the catalogue's display "name", or null when absent.
     */
    public String getTypeProductName( String name ){
        String result = null;
        JSONObject object = this.getProduct(name);
        if ( object == null ) {
            //SDK unavailable
            if ( mCurActivity != null ) {
                Toast.makeText(mCurActivity, "商品不存在",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            if ( object.has("name") ) {
                try {
                    result = object.getString("name");
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


	//商品图片地址，固定返回同一张图片
	public String getProductURL(String productName) {
		return "http://pay.sdkvendor.example/static/sdk_img/le.png";
	}

    public String getmPhoneNum() {
        return mPhoneNum;
    }

    public void setmPhoneNum(String mPhoneNum) {
        this.mPhoneNum = mPhoneNum;
    }

	public String getGameOrder_no(){
		return mGameOrder;
	}
 	public String getProductName(){
		return mProductName;
	}
	/**
	 * Re-reads the price from the catalogue on each call, rather than returning the cached mPrice.
	 */
	public int getNowProductPrice(){
        return getProductPrice(getInstance()
                .getProductName());

	}
    public String getProductEx(){
        return mProductEx;
    }

	/**
	 * Both native methods are implemented in the library loaded by this class's static block.
	 */
	public native String dontTouchMePlease(String str);
	public native String getToken();

	public void finishPay(){
		if(mListener != null){
			mListener.onExitPay();
		}
	}

    /**
     * This and the next two methods call the listener without a null check, so a listener must be
     * registered first.
     */
    public void onInitFailed(){
        mListener.onSDKInitFailed();
    }

    public void onExitSdk(){
        mListener.onExitSDK();//sdk会退出
    }

    public void onInitSuccess(){
        mListener.onSDKInitSuccess();
    }

	/**
	 * Sends the same init request as login, but only refreshes session and catalogue. It skips
	 * initSuccess and the automatic login, and failures are ignored.
	 */
	public void refreshSession(){
		Map<String, String> mapValue = new HashMap<String, String>();
		mapValue.put("version", "1");
		mapValue.put("platform", "2");
		mapValue.put("device_code", Device.getDeviceId(mCurActivity));
		mapValue.put("device_name", StringFilter(Device.getDeviceName()));
		mapValue.put("channel_id", getInstance().getAppChannel()+"");
		mapValue.put("game_id", getInstance().getAppId() + "");
		final String url = NetWorkUrlTool.initUrl(mCurActivity,
				"application/init?", mapValue);

		GSRequestTool.startRequest(mCurActivity, new GSRequestInterface() {

			public void onRequestFailed(String message) {
			}

			public void onRequestFinish(Object result) {
				onDeviceReportCompletedNew((JSONObject) result);
			}

			public String onRequestStart() {
				initRequestTime = System.currentTimeMillis();
				return url;
			}

			@Override
			public boolean getActivityRunnable() {
				return true;
			}

		});
	}

	/**
	 * Stores the account type even when it matches neither branch. "tourist" starts the 9003
	 * session poll that leads to a guest login; "account" with a non-null login object starts the
	 * 9004 poll that opens the login UI.
	 */
	public void openLogin(String accountType, IxnoNexLogin ixnonexLogin) {
		mIxnoNexLogin  = ixnonexLogin;
        setAccountType(accountType);
        if(accountType.equals("tourist")){
            mPayHandler.sendEmptyMessage(9003);
        }
        if(accountType.equals("account") && mIxnoNexLogin !=null){
            mPayHandler.sendEmptyMessage(9004);


        }
	}
    /**
     * This method and the next three set their flag before delegating, so the flag is already set
     * when the login object's method runs.
     */
    public void openBindPhone(IxnoNexLogin ixnonexLogin) {
        setmBindFlag(true);
        ixnonexLogin.bindPhone();
    }
    public void onlyopenBindPhone(IxnoNexLogin ixnonexLogin) {
        setmBindFlag(true);
        ixnonexLogin.onlybindPhone();
    }

    public void wxBind(IxnoNexLogin ixnonexLogin,String type) {
        setmBindFlag(true);
        ixnonexLogin.wxBinding(type);
    }

    public void openChangePassword(IxnoNexLogin ixnonexLogin) {
        setmChangePasswordFlag(true);
        ixnonexLogin.changePassword();
    }
    /**
     * Forwards to the listener; without one, the call does nothing.
     */
    public void getUID(String user_id, String type, String tag) {
    	if(mListener != null){
    		mListener.getIxnonexGestureInfo(user_id, type, tag);
    	}
    }

    public void IsBind(){
        if(mListener!=null){
            mListener.BindSuccess();
        }
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
    /**
     * Delivers the account first and then the uid/type/tag callback; both are skipped without a
     * listener.
     */
    public void youleLoginSuccess(IxnonexAccount ixnonexAccount,String tag) {
    	if(mListener != null){
    		mListener.getIxnonexInfo(ixnonexAccount);
    		mListener.getIxnonexGestureInfo(ixnonexAccount.getUid(), ixnonexAccount.getType(),tag);
    	}
    }

	public void addActivity(Activity activty) {
		mActivityList.add(activty);
	}

	public Activity setCurrentActivity(Activity activity) {
		mCurActivity = activity;
		return mCurActivity;
	}

	public String getmGestureId() {
		return mGestureId;
	}

	public void setmGestureId(String mGestureId) {
		this.mGestureId = mGestureId;
	}

	/**
	 * Matches fully qualified class names. The i-- after remove makes the element that shifted
	 * into slot i get checked too; for example, matches at indexes 0 and 1 are both finished.
	 */
	public void deleteActivity(String className) {
		for (int i = 0; i < mActivityList.size(); i++) {
			if (mActivityList.get(i).getClass().getName().equals(className)) {
				mActivityList.get(i).finish();
				mActivityList.remove(i--);
			}
		}
	}
    /**
     * 通知监听重新初始化SDK
     */
    public void onInitialize(){
        mListener.onSDKInitialize();
    }
    /**
     * 三方生命周期 Activity 恢复
     */
    public void doOnResume() {
        if (mThirdManager != null) {
            mThirdManager.Resume();
        }
    }

    /**
     * 三方生命周期 Activity 暂停
     */

    public void doOnPause() {
        if (mThirdManager != null) {
            mThirdManager.pause();
        }

    }
    /**
     * 三方生命周期 Activity 销毁
     */

    public void doOnDestory() {
        if (mThirdManager != null) {
            mThirdManager.destroy();
        }

    }
    /**
     * 获取微信名称
     */
    public String getWxName() {
        // Reads the stored "extra_name" preference with an empty default; the result is exactly
        // the stored value.
        String biaozhi = GSPreferenceTool.getString(getInstance().getCurrentActivity(), "extra_name", "");
        if(biaozhi.equals("")){
            biaozhi="";
        }
        return biaozhi;
    }
    /**
     * 获取微信头像路径
     */
    public String getWxIconUrl(){
        String icon_url = GSPreferenceTool.getString(getInstance().getCurrentActivity(),"avatar_url","");
        if(icon_url.equals("")){
            icon_url="";
        }
        return icon_url;
    }

    public void onThirdLoginOut() {
        if (mThirdManager != null) {
            mThirdManager.onThirdLoginOut();
        }
    }

    /**
     * True only when an active network exists and it is Wi-Fi; with no active network the result
     * is false.
     */
    public boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    static {
        // Runs when the class is initialised, so the native methods are bound before any instance
        // exists.
        System.loadLibrary("youjoytv");
    }
    /**
     * Depends on getPackageInfo returning a value.
     */
    public int getVersionCode(Context context) {
        return this.getPackageInfo(context).versionCode;
    }

    /**
     * Returns null when the package lookup throws.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * used for sandbox environment
     */
    @Deprecated
    public static int  SANDBOX_ENV = 1;
}
