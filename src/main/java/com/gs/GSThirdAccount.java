/*
 * Two static entry points each send one request through GSRequestTool with a third-party user id
 * and act on the JSON data that comes back. getAccount logs in with that id: the server's user_id
 * and gold become an IxnonexAccount, which is passed to youleLoginSuccess. checkBind asks the
 * server to bind the id. Only when the session is a tourist on app channel 1011 with the same user
 * id does it start payment through the shared third manager and record the bind.
 */
package com.gs;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;
import com.ixnonex.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSThirdAccount {
	public static void getAccount(final String id, final Context context,
			final String name) {
		// With a null context nothing is requested, so no login callback fires.
		if (context != null)
			GSRequestTool.startRequest(new GSRequestInterface() {
				@Override
				public String onRequestStart() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("third_user_id", id);
					return NetWorkUrlTool.initUrl(context,
							"account/thirdPartyLogin?", map);
				}

				@Override
				public void onRequestFinish(Object obj) {
					if (obj instanceof JSONObject) {
						try {
							// Both fields are read as ints and turned into strings, so
							// {"user_id":42,"gold":100} gives "42" and "100". A missing or
							// non-numeric field jumps to the catch block.
							String user_id = String
									.valueOf(((JSONObject) obj).getInt("user_id"));
							String gold = String.valueOf(((JSONObject) obj)
									.getInt("gold"));
							IxnoNexCommon.getInstance().setAccountType("account");
							GSPreferenceTool.putString(context, "accounttype",
									"乐视");
							IxnonexAccount account = new IxnonexAccount(user_id,
									gold, name, "5");
							IxnoNexCommon.getInstance().youleLoginSuccess(account,
									"0");
						} catch (JSONException e) {

							e.printStackTrace();
							// A parse failure is reported through the same toast as a request
							// failure, and onRequestFailed appends the failure suffix.
							onRequestFailed("登录");
						}
					}
				}

				@Override
				public void onRequestFailed(String msg) {
					Toast.makeText(context, msg + "失败", Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public boolean getActivityRunnable() {
					return true;
				}
			});
	}

	public static void checkBind(final String uid,final Context activity) {
		GSRequestTool.startRequest(activity, new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("third_user_id", uid);
				return NetWorkUrlTool.initUrl(activity,
						"user/bindThirdParty?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				if (obj instanceof JSONObject) {
					try {
						String user_id = String
								.valueOf(((JSONObject) obj).getInt("user_id"));
						// All three conditions must hold. Otherwise, for example when the returned
						// user_id differs from the current one, only the toast below is shown and
						// nothing is paid or stored.
						if (IxnoNexCommon.getInstance().getAppChannel() == 1011
								&& IxnoNexCommon.getInstance().getAccountType()
										.equals("tourist")
								&& IxnoNexCommon.getInstance().getUserId()
										.equals(user_id)) {
							Log.d("leshibind", "绑定完成");
							IxnoNexCommon.getInstance().getThirdManager()
									.startPay();
							IxnoNexCommon.getInstance().setmBindFlag(true);
							IxnoNexCommon.getInstance().IsBind();
							GSPreferenceTool.putString(activity, "accounttype",
									"乐视");
						} else {
							Toast.makeText(
									activity,
									"该乐视账号已经被绑定过，请登陆乐视账号进行支付",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestFailed(String msg) {

			}

			@Override
			public boolean getActivityRunnable() {
				return true;
			}
		});
	}

}
