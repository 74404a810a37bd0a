/*
 * Base class for a payment channel. A subclass supplies getName, which picks the server path, and
 * pay, which runs the channel's own payment. startPay, or initSDKSuccess through the main-thread
 * handler, creates a server order. On success the order number is kept in mOrder_no and pay is
 * called, and the subclass later reports back through sendOrderResult or opens the result screen
 * with getResult. The create_order flag, shared across these calls, allows one automatic retry of
 * order creation per startPay.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GSThirdManager {
	private String mOrder_no = "";
	/**
	 * When true, getURL points to the debug host and getPrice returns 0.01 instead of the shared
	 * price.
	 */
	private static boolean SDKDEBUG = false;
	private boolean create_order = false;

	protected abstract void pay();

	public abstract String getName();

	public void init(Context context) {
		IxnoNexCommon.getInstance().login(context);
	}

	public void startPay() {
		// Resetting the flag here gives each new payment its own single retry. Orders started from
		// initSDKSuccess do not reset it.
		create_order = false;
		createOrder();
	}

	/**
	 * Posts message 0 so that createOrder runs on the thread whose looper mHandler was bound to
	 * when the manager was built.
	 */
	protected void initSDKSuccess() {
		mHandler.sendEmptyMessage(0);
	}

	public void destroy() {

	};

	public String getURL() {
		return SDKDEBUG ? "http://203.0.113.10/youjoysdk/index.php/external/"
				+ getName() + "/callback"
				: "http://sdk.pay-service.example/index.php/external/" + getName()
						+ "/callback";
	}

	public Double getPrice() {
		return SDKDEBUG ? 0.01 : IxnoNexCommon.getInstance()
				.getPrice();
	}

	public int getPriceInt() {
		// Casting truncates toward zero, and the floor of 1 keeps the amount positive. A price of
		// 6.5 gives 6, and the debug price 0.01 gives 0, which is raised to 1.
		int result = (int) (this.getPrice() / 1);
		return Math.max(1, result);
	}

	public void openLogin() {

	};

	public Activity getCurActivity() {
		return IxnoNexCommon.getInstance().getCurrentActivity();
	}

	protected void createOrder() {
		createOrderByName(getName());
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == 0) {
				createOrder();
			}

		};
	};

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
		// Stays null when the lookup throws; the exception is only printed.
		return pi;
	}

	public void createOrderByName(final String name) {
		final Activity activity = getCurActivity();
		GSRequestTool.startRequest(activity, new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("product_id", IxnoNexCommon.getInstance()
						.getProductName());
				map.put("extra_params", IxnoNexCommon.getInstance()
						.getProductEx());
				map.put("out_order_no", IxnoNexCommon.getInstance()
						.getGameOrder_no());

				map.put("version", getPackageInfo(
						IxnoNexCommon.getInstance().getCurrentActivity()).versionName);

				return NetWorkUrlTool.initUrl(activity, "pay/" + name
						+ "/createOrder?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;

				try {
					// A data object without order_no skips pay and reports onPayFailed instead.
					mOrder_no = jsonObject.getString("order_no");
					Log.d("xioami321", "支付");
					GSThirdManager.this.pay();
				} catch (JSONException e) {
					e.printStackTrace();
					GSThirdManager.this.onPayFailed();
				}

			}

			@Override
			public void onRequestFailed(String msg) {
				// retry once, then report the error
				if (!create_order) {
					GSThirdManager.this.createOrder();
					create_order = true;

					// The error code is sent only on the first failure, alongside the retry. A
					// second failure shows the server message instead.
					GSErrorTool.sendError("1021", activity);

				} else {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public boolean getActivityRunnable() {
				return true;
			}
		});
	}

	public final void sendOrderResult(final String order,
			final String third_order) {
		final Activity activity = getCurActivity();
		GSRequestTool.startRequest(activity, new GSRequestInterface() {

			@Override
			public boolean getActivityRunnable() {
				return true;
			}

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("order_no", order);
				map.put("third_order_no", third_order);
				// Reports the order created earlier as paid with status 1, along with the
				// channel's own order number.
				map.put("status", "1");
				return NetWorkUrlTool.initUrl(activity, "pay/" + getName()
						+ "/callback?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				// onPaySuccess runs only when the server returned a data value. A failed callback
				// request leads to onPayFailed instead.
				if (obj != null) {
					onPaySuccess();
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				onPayFailed();
			}
		});
	}

	public void getResult(String order_no) {
		Intent intent = new Intent();
		// Hands the order number to HandlerResultThirdActivity, which polls the server until the
		// order settles.
		intent.setClass(getCurActivity(), HandlerResultThirdActivity.class);
		intent.putExtra("order_no", order_no);
		getCurActivity().startActivity(intent);
	}

	public String getOrder() {
		return mOrder_no;
	}

	/**
	 * This and the empty hooks below are for subclasses to override. The base class itself calls
	 * only onPaySuccess and onPayFailed, from the order requests.
	 */
	public void onPaySuccess() {

	}

	public void onPayFailed() {

	}

	public void pause() {

	}

	public void Resume() {

	}

	public void onThirdLoginOut() {
	}

	public void bindAccount() {
	}

}
