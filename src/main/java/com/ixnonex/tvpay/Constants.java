/*
 * Shared constants for the pay SDK: logging tag, display name, colors, server endpoints, request
 * parameter keys, and enums for error codes, products, login and pay outcomes, pay channels and
 * device models. Most values are final, but ALLRESULT and DEBUG are mutable statics. ProductItem
 * and PayChannel set derived fields and defaults in their constructors, and ProductItem.valueOf
 * maps a numeric id back to its item.
 */
package com.ixnonex.tvpay;

import android.graphics.Color;

import java.math.BigDecimal;

public class Constants {
    public static final String DEBUG_TAG = "IXNONEX_SDK";
    public static final String PRODUCT_NAME = "乐币";

    public static final int DEFAULT_PRODUCT_COUNT = 1;
    
    public static final String LETV_SDK_APPKEY = "LetvSDKAppKey";
    public static final String KEY_PAY_CHANNEL = "PayChannel";
    	    
	/**
	 * Format pattern with one %s slot, filled with an order number through String.format to query
	 * that order's status.
	 */
	public static String ALLRESULT = "https://pay.tvshop.example/server.php?_m=common&_a=checkOrderStatus&orderno=%s";

    /**
     * Can be changed at run time, unlike the final flags here.
     */
    public static boolean DEBUG = false;

    /**
     * Color.rgb packs these as opaque ARGB ints with alpha 255.
     */
    public static final int GSGreen = Color.rgb(137, 230, 177);
    public static final int GSGray = Color.rgb(226, 226, 226);
    
	public enum CommonErrorCode {
		CONST_OTHER, // 其他
		CONST_SYSTEM, // 系统错误
		CONST_GAMESERVERERROR, // 游戏服务器错误
		CONST_VERSIONERROR, // 版本过低
		CONST_LOGIN                // 登陆出现了问题
	}
	
	public static enum ProductItem {
		PRODUCT_PRICE_10(10., "http://pay.tvshop.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_30(30., "http://pay.tvshop.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_35(35., "http://pay.tvshop.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_50(50., "http://pay.tvshop.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_100(100., "http://pay.tvshop.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_500(500., "http://pay.tvshop.example/static/sdk_img/le.png"),
		PRODUCT_PRICE_1000(1000., "http://pay.tvshop.example/static/sdk_img/le.png");
		
		/**
		 * Set by generateId from the price, so each item's id is ten times its price.
		 */
		public final int id;
		public final BigDecimal price;
		public final String imageUrl;
		/**
		 * new BigDecimal of a whole-number double such as 35.0 is exactly 35, so the stored price
		 * has no binary rounding tail.
		 */
		private ProductItem(double price, String imageUrl) {
			this.id = generateId(price);
			this.price = new BigDecimal(price);
			this.imageUrl = imageUrl;
		}
		
		/**
		 * Scales by ten and truncates toward zero: 10 gives 100, 35 gives 350 and 1000 gives
		 * 10000.
		 */
		private int generateId(double priceInYuan) {
			return (int) (priceInYuan * 10);
		}
		
		/**
		 * Overloads the built-in name lookup with a search by id. It scans every constant and
		 * returns null when none matches, e.g. 350 gives PRODUCT_PRICE_35 but 351 gives null.
		 */
		public static ProductItem valueOf(int id) {
			for (ProductItem item : ProductItem.values()) {
				if (item.id == id) {
					return item;
				}
			}
			return null;
		}
		
		/**
		 * BigDecimal.valueOf uses the double's shortest string form, so this is exactly 0.01
		 * rather than the long binary expansion that new BigDecimal(.01) would give.
		 */
		public static BigDecimal getDebugPrice(){
			return BigDecimal.valueOf(.01);
		}
	}
	
    public static enum LoginStatusCode {
    	LOGIN_SUCCESS,
    	LOGIN_FAIL,
    	LOGIN_CANCEL,
    	LOGIN_EXECUTED,
    }
    
    public static enum PayStatusCode {
    	PAY_SUCCESS,
    	PAY_FAIL,
    	PAY_CANCEL,
    	PAY_EXECUTED,
    	PAY_NOT_LOGIN, //登录之前调用支付
    }
    
    public static class Url {
    	public static final String XIAOMI_QUERY_ORDER = "http://mis.migc.xiaomi.com/api/biz/service/queryOrder.do";
    	public static final String CREATE_ORDER = "http://pay.tvshop.example/index.php?a=index&a=sdk_order";
    	public static final String ALITVPAY_NOTIFY_URL = "http://pay.tvshop.example/alipay/alitvpay/notify.php";
       	public static final String LESHENG_REPORT = "http://pay.tvshop.example/static/new_sdk/lesheng.php";
       	public static final String XIAOMI_VERIFY_SESSION = "http://mis.migc.xiaomi.com/api/biz/service/verifySession.do";
       	public static final String YST_REPORT = "http://pay.tvshop.example/static/new_sdk/yishiteng.php";
       	public static final String CYBER_NOTIFY_URL = "http://pay.tvshop.example/static/new_sdk/shiboyun.php";
       	public static final String NINE_CITY_NOTIFY_URL = "http://pay.tvshop.example/static/new_sdk/zte9c.php";
       	public static final String KUKAI_NOTIFY_URL = "http://pay.tvshop.example/static/new_sdk/chuangwei.php";
       	public static final String TEA_NOTIFY_URL = "http://pay.tvshop.example/static/new_sdk/shiboyunclient.php";
       	public static final String CYBER_CLIENT_URL = "http://pay.tvshop.example/static/new_sdk/shiboyunclient.php";
       	public static final String OTT_NOTIFY_URL = "http://pay.tvshop.example/static/new_sdk/dxott.php";
       	public static final String HISENSE_NOTIFY_URL = "http://pay.tvshop.example/static/new_sdk/hisense.php";
       	public static final String XKL_NOTIFY_URL = "http://pay.tvshop.example/static/new_sdk/xinkuanlian.php";
       	public static final String UNICOM_REPORT = "http://pay.tvshop.example/static/new_sdk/liantong.php";
       	public static final String WECHAT_QR_ORDER = "http://pay.tvshop.example/static/new_sdk/Api_weixin.php";
    }
    
	/**
	 * Literal field names used as keys when building request parameters or reading results.
	 */
	public static class ParamsName {
    	public static final String APP_ID = "app_id";
    	public static final String PACKAGE_NAME = "package_name";
    	public static final String AMOUNT = "charge_amount";
    	public static final String ORDER_ID = "order_id";
    	
    	public static final String TRADE_ID = "out_trade_no";
    	public static final String TRADE_STATUS = "trade_status";
    	public static final String TRADE_AMOUNT = "total_fee";
    	
    	public static final String LETV_APP_KEY = "appKey";
    	
    	public static final String MARKET_CHANNEL = "market_channel";
    	public static final String IP = "ip";
    	public static final String DEVICE_ID = "device_id";
    	public static final String CHARGE_CHANNEL_ID = "charge_channel_id";
    }
    
    /**
     * Each channel has a numeric id and two debug amounts, one in RMB and one in virtual currency.
     */
    public static enum PayChannel {
        ALIPAY ("alipay", 0),
        WECHAT ("wechat", 1),
        LETV ("letv", 2,0.01,0.01),
        XIAOMI ("xiaomi", 3, 1.0, 1.0),
        ALIPAYSDK ("alipaysdk", 4, 0.01, 1.0),
        DOMY ("domy", 5, 1.0, 1.0),
        AIYOUXI("aiyouxi", 6, 1.0, 1.0),
        SAFA ("safa", 7, 0.01, 0.01),
        KUKAI ("kukai", 8, 0.01, 0.01),
        
        OTHER ("other", 100);
                
        public final String name;
        public final int id;
        public final double debugAmountRMB;
        public final double debugAmountVirtualCurrency;
        private PayChannel(String name, int id, double debugAmountRMB, double debugAmountVirtualCurrency) {
        	this.name = name;
        	this.id = id;
        	this.debugAmountRMB = debugAmountRMB;
        	this.debugAmountVirtualCurrency = debugAmountVirtualCurrency;
        }
        
        /**
         * Short form for the channels without explicit debug amounts, ALIPAY, WECHAT and OTHER,
         * which sets both amounts to 0.01.
         */
        private PayChannel(String name, int id) {
        	this.name = name;
        	this.id = id;
        	this.debugAmountRMB = 0.01;
        	this.debugAmountVirtualCurrency = 0.01;
        }
	}
    
    /**
     * Maps a device family to a readable name and one or more keywords. LETV repeats the name and
     * keyword of the first constant, so those keywords alone cannot tell the two apart.
     */
    public enum DeviceModel {
    	XIAOMI ("小米", "xiaomi", "mibox"),
        TMALL ("天猫", "tmall", "tmb"),
        DIYOMATE ("迪优美特", "diyomate"),
        INPHIC ("英菲克", "inphic"),
        IDER ("忆典", "ider"),
        _10MOONS ("天敏", "10moons"),
        KAIBOER ("开博尔", "kaiboer"),
        GIEC ("杰科", "giec"),
        LG ("乐光", "LG"),
        HYUNDAI ("现代", "hyundai"),
        SKYWORTH ("创维", "skyworth"),
        HUAWEI ("华为", "huawei"),
        HIMEDIA ("海美迪", "himedia"),
        MELE ("迈乐", "mele"),
    	LETV ("小米", "xiaomi");
    	
    	public final String readableName;
    	public final String[] keywords;
    	private DeviceModel(String readableName, String... keyword) {this.readableName = readableName;this.keywords = keyword;}
    }
    
}
