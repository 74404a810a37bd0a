/*
 * Callback contract the host game implements to hear SDK events: init start, success or failure,
 * login results, account binding and info, exits, pay results with a code, order number, amount
 * and token, and balance updates in virtual currency.
 */
package com.ixnonex.tvpay;

public interface TvPayListener {
	  public abstract void onSDKInitSuccess();
	  
	  public abstract void onSDKInitFailed();
	  
	  public abstract void onLoginSuccess(LoginAccount mLoginAccount);
	  
	  public abstract void onLoginFailed();
	  
	  public abstract void onExitSDK();
	  public abstract void onExitPay();
	  
	  /**
	   * 初始化之前的回调
	   */
	  public abstract void onSDKInitialize();
	  
	  
	  /**
	   * 支付结果通知, code 返回码
	   */
	  public abstract void onPayResult(final Boolean result, int code, final String orderNo, final String amount, final String token);
	  
	  /**
	   * 余额更新通知
	   * 更新玩家当前的虚拟币余额
	   */
	  public abstract void onBalanceUpdated(int balance);
	  
	  public abstract void  BindSuccess();

	  public abstract void TouristLogin();//游客登陆
	  
	  public abstract void SDKAccountLogin(); //sdk账号安装登陆
	  
	  public abstract void getIxnonexInfo(IxnonexAccount ixnonexAccount); //获得账号信息
	  
	  public abstract void getIxnonexGestureInfo(String uid, String accountType, String tag); //获得更换账号
	  
	  public abstract void SDKLeShiLogin();
	
	  
}
