/*
 * Builds the server endpoint URLs the SDK calls for device reports, balance pull and consume, card
 * deposits and their results, and a browser pay page. Most getters read the environment from the
 * IxnoNexCommon singleton, pick the sandbox or production base and append a fixed script path.
 * getSandBoxUrl and reportDeviceUrl return a separate fixed base that no environment check
 * touches. The scene size, version and platform values are plain constants for other code.
 */
package com.ixnonex.model;

import com.ixnonex.tvpay.IxnoNexCommon;

public class  config {
  /**
   * Design size of the scene in pixels, a 16:9 frame of 1280 by 720.
   */
  public static final float Scene_width = 1280F;
  public static final float Scene_height = 720F;
  public static final int VERSION = 1;
  public static final int PLATFORM = 2;
  
  /**
   * Fixed base with no environment check. reportDeviceUrl returns it unchanged, unlike
   * getDeviceReportUrl, which picks its base by environment.
   */
  public static String getSandBoxUrl() {
    return "https://sdk.gamehub.example/index.php/";
  }
  
  public static String reportDeviceUrl(){
	  return getSandBoxUrl() ;
  }

   // 沙盒
  public static String getSandboxUrl() {
    return "http://sdk-sandbox.paygate.example/";
  }
  
  // 生产
  public static String getProductionUrl() {
    return "https://sdk.paygate.example/";
  }

  
  /**
   * Pattern shared by the environment-based getters below. An environment equal to neither
   * SANDBOX_ENV nor PROD_ENV leaves the base empty, so the result is only the relative path, e.g.
   * apis/report_device.php.
   */
  public static String getDeviceReportUrl() {
	  IxnoNexCommon common = IxnoNexCommon.getInstance();
	  int appEnv = common.getAppEnv();
	  String baseUrl = "";
	  if( appEnv == IxnoNexCommon.SANDBOX_ENV ){
		  baseUrl = getSandboxUrl();
	  } else if(appEnv ==  IxnoNexCommon.PROD_ENV){
		baseUrl = getProductionUrl();
	}
    String funcUrl = "apis/report_device.php";
    String apiUrl = baseUrl + funcUrl;
    return apiUrl;
  }
  
  
  public static String getPullBalanceUrl() {
	  IxnoNexCommon common = IxnoNexCommon.getInstance();
	  int appEnv = common.getAppEnv();
	  String baseUrl = "";
	  if( appEnv == IxnoNexCommon.SANDBOX_ENV ){
		  baseUrl = getSandboxUrl();
	  } else if(appEnv ==  IxnoNexCommon.PROD_ENV){
		baseUrl = getProductionUrl();
	}	      
    String funcUrl = "apis/pull_balance.php";
    String apiUrl = baseUrl + funcUrl;
    return apiUrl;
  }
 
  // 平台支付接口
  public static String getConsumeBalanceUrl() {
	  IxnoNexCommon common = IxnoNexCommon.getInstance();
	  int appEnv = common.getAppEnv();
	  String baseUrl = "";
	  if( appEnv == IxnoNexCommon.SANDBOX_ENV ){
		  baseUrl = getSandboxUrl();
	  } else if(appEnv ==  IxnoNexCommon.PROD_ENV){
		baseUrl = getProductionUrl();
	}
	     
    String funcUrl = "apis/consume.php";
    String apiUrl = baseUrl + funcUrl;
    return apiUrl;
  }
 
  public static String getAlipayRequestUrl() {
	  IxnoNexCommon common = IxnoNexCommon.getInstance();
	  int appEnv = common.getAppEnv();
	  String baseUrl = "";
	  if( appEnv == IxnoNexCommon.SANDBOX_ENV ){
		  baseUrl = getSandboxUrl();
	  } else if(appEnv ==  IxnoNexCommon.PROD_ENV){
		baseUrl = getProductionUrl();
	}
	     
	  String funcUrl = "frontend/index_alipay.php";
    String apiUrl = baseUrl + funcUrl;
    return apiUrl;
  }

  public static String getSubmitCardUrl() {
	  IxnoNexCommon common = IxnoNexCommon.getInstance();
	  int appEnv = common.getAppEnv();
	  String baseUrl = "";
	  if( appEnv == IxnoNexCommon.SANDBOX_ENV ){
		  baseUrl = getSandboxUrl();
	  } else if(appEnv ==  IxnoNexCommon.PROD_ENV){
		baseUrl = getProductionUrl();
	}
	     
	  String funcUrl = "apis/card_deposit.php";
    String apiUrl = baseUrl + funcUrl;
    return apiUrl;
  }
  
  public static String getQueryCardDepositUrl() {
	  IxnoNexCommon common = IxnoNexCommon.getInstance();
	  int appEnv = common.getAppEnv();
	  String baseUrl = "";
	  if( appEnv == IxnoNexCommon.SANDBOX_ENV ){
		  baseUrl = getSandboxUrl();
	  } else if(appEnv ==  IxnoNexCommon.PROD_ENV){
		baseUrl = getProductionUrl();
	}
	     
	  String funcUrl = "apis/query_carddeposit_result.php";
    String apiUrl = baseUrl + funcUrl;
    return apiUrl;
  }
  
  /**
   * Both environments give the same base here, so only the query string varies. The three
   * arguments are concatenated as given: deviceId d1, appId 7 and channel tv give
   * ?deviceId=d1&appId=7&channel=tv after the base.
   */
  public static String getMobilePayUrl(String deviceId, String appId, String channel) {
    IxnoNexCommon common = IxnoNexCommon.getInstance();
	  int appEnv = common.getAppEnv();
	  String baseUrl = "";
	  if( appEnv == IxnoNexCommon.SANDBOX_ENV ){
		  baseUrl = "https://pay.tvshop.example/";
	  } else if(appEnv ==  IxnoNexCommon.PROD_ENV){
		  baseUrl = "https://pay.tvshop.example/";
	  }
	  
	  String funcUrl = "?deviceId=" + deviceId + "&appId="+appId+"&channel=" + channel;
    String apiUrl = baseUrl + funcUrl;
    return apiUrl;
  }

}
