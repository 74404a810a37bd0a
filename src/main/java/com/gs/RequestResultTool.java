/*
 * Static helpers for settling a payment or login with the server. handleResult and handleResultWx
 * each send one query. While the server reports a pending state they schedule the same call again
 * after one second, for as long as the caller's getActivityRunnable stays true, and they pass a
 * final answer to the caller's RequestResultInterface. getHeaderImage copies a URL's content into
 * a file. The static context, set when a login query starts, is what the shared handle uses for
 * its toasts.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnonexAccount;
import com.ixnonex.utils.NetWorkUrlTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultTool {
	private static final String TAG = "RequestResultTool";
	/**
	 * Set from the activity's application context on each handleResultWx request; the handle
	 * toasts read it.
	 */
	private static Context context;

	public static void getHeaderImage(String path, String murl, String name) {
		byte[] buffer = new byte[256];
		FileOutputStream fos = null;
		InputStream is = null;
		File tempFile = null;
		File folder = new File(path);
		// The content is written to folder/s+name first and renamed to path/name only after the
		// whole stream is copied, so the final name is not given to a partly written file.
		try {
			is = RequestHelper.getURL(murl);
			final String exec[] = { "chmod", "700", path };
			Runtime.getRuntime().exec(exec);
			int i;
			if (!folder.exists()) {
				folder.mkdirs();
			}
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// download into a temporary file, then rename it to the final name
			tempFile = new File(folder + "/s" + name);

			if (!tempFile.exists())
				tempFile.createNewFile();
			if (!tempFile.exists()) {
				tempFile.createNewFile();
			}
			fos = new FileOutputStream(tempFile);
			// Copies up to 256 bytes at a time until read returns -1 at end of stream.
			while ((i = is.read(buffer)) != -1) {
				fos.write(buffer, 0, i);
			}
			fos.flush();
			fos.close();
			if (tempFile != null) {

				try {
					tempFile.renameTo(new File(path + "/" + name));
				} catch (Exception ex) {
				}
			}
			Log.i("打印下路径", "" + tempFile.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes both streams whether or not copying failed; fos is already closed on the
			// success path.
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	public static void handleResult(final String mOrderId,
			final RequestResultInterface mInterface, final Activity activity) {
		GSRequestTool.startRequest(new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("order_no", mOrderId);

				return NetWorkUrlTool.initUrl(activity, "order/check?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;

				try {
					String msg = "";
					int status = jsonObject.getInt("status");
					// Status 0 is pending, 1 success, 2 failure, and any other value is unknown.
					// Only status 0 keeps polling. Every other value ends the poll by calling the
					// interface and finishPay.
					if (status == 0) {
						// order still pending: poll again after one second
						Handler handler = new Handler() {
							public void handleMessage(android.os.Message msg) {
								super.handleMessage(msg);
								if (getActivityRunnable())
									handleResult(mOrderId, mInterface, activity);
								Log.v(TAG, "" + System.currentTimeMillis());
							}
						};
						// Checked both here and when the message arrives, so a screen destroyed
						// during the one-second wait cancels the next query.
						if (getActivityRunnable())
							handler.sendEmptyMessageDelayed(0, 1000);
					} else if (status == 1) {

						msg = "订单支付成功";
						mInterface.onResult();
						IxnoNexCommon.getInstance().finishPay();
					} else if (status == 2) {

						msg = "订单支付失败";
						mInterface.onFailed();
						IxnoNexCommon.getInstance().finishPay();
					} else {
						msg = "订单状态未知";
						mInterface.onFailed();
						IxnoNexCommon.getInstance().finishPay();
					}

					// The toast is shown only for a settled status, and only when getProductIsGold
					// flags the current product.
					if (!msg.equals("")
							&& IxnoNexCommon.getInstance()
									.getProductIsGold(
											IxnoNexCommon.getInstance()
													.getProductName())) {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestFailed(String msg) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean getActivityRunnable() {
				// With no interface the result is false, so VolleyRequest skips onRequestFinish
				// and drops parsed replies.
				return mInterface != null ? mInterface.getActivityRunnable()
						: false;
			}
		});
	}

	public static void handleResultWx(final String wxqrcode_id,
			final RequestResultInterface mInterface, final Activity activity,
			final String path, final String name) {
		GSRequestTool.startRequest(new GSRequestInterface() {
			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();

				Log.i(TAG, "上传的id==>" + wxqrcode_id);
				map.put("wxqrcode_id", wxqrcode_id);
				// Captured before the request runs so the static handle has a context when it
				// toasts a failure or a bind.
				context = activity.getApplicationContext();
				return NetWorkUrlTool.initUrl(activity, "thirdParty/wxmp/query?",
						map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;

				if (jsonObject != null) {
					try {

						int id = jsonObject.getInt("id");
						Log.i(TAG, "结果码==>" + id);
						// An id of 0 keeps polling every second, as handleResult does. Any other
						// id is used as the account's user id.
						if (id == 0) {
							Handler handler = new Handler() {
								public void handleMessage(android.os.Message msg) {
									super.handleMessage(msg);
									if (getActivityRunnable())
										handleResultWx(wxqrcode_id, mInterface,
												activity, path, name);
									Log.v(TAG, "" + System.currentTimeMillis());
								}
							};
							if (getActivityRunnable())
								handler.sendEmptyMessageDelayed(0, 1000);
						} else {

							// All six fields are required. A missing one throws before anything is
							// stored, and the poll then ends without any callback.
							int gold = jsonObject.getInt("gold");

							int type = jsonObject.getInt("type");

							String extra_name = jsonObject
									.getString("extra_name");

							String unionid = jsonObject.getString("unionid");

							String avatar_url = jsonObject.getString("avatar_url");
							
							String action_type = jsonObject.getString("action_type");
							
							GSPreferenceTool.putString(activity, "unionid", unionid);
							GSPreferenceTool.putString(activity, "accounttype", "weixin");
							GSPreferenceTool.putString(activity, "extra_name", extra_name);
							GSPreferenceTool.putString(activity, "avatar_url", avatar_url);
					
							// The screen is told first, then the shared state is updated. The
							// account takes the returned id, gold and type as strings, so id 42
							// and type 3 become "42" and "3".
							mInterface.onResult();
							IxnoNexCommon.getInstance().setmPhoneNum("微信登录");
							IxnonexAccount account = new IxnonexAccount("" + id,
									"" + gold, extra_name, ""+ type);
							IxnoNexCommon.getInstance().setAccountType("weixin");
							
							// Only a bind action shows the bind toast and calls IsBind, both
							// before the login is completed.
							if (action_type.equals("bind")) {
								handle.sendEmptyMessage(3);
								IxnoNexCommon.getInstance().IsBind();
							}
							
							Log.i("路径:" + path, "名:" + name);
							
							IxnoNexCommon.getInstance().youleLoginSuccess(account,"1");

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onRequestFailed(String msg) {
				// The failure text goes through the static handle as message 1. The caller still
				// gets onResult, so the waiting screen closes on failure too.
				Message mess = Message.obtain();
				mess.what = 1;
				mess.obj = msg;
				handle.sendMessage(mess);
				mInterface.onResult();
			}

			@Override
			public boolean getActivityRunnable() {
				return mInterface != null ? mInterface.getActivityRunnable()
						: false;
			}
		});
	}

	/**
	 * Message 1 toasts the text in obj, 2 a download error and 3 a bind confirmation. Other codes
	 * are ignored.
	 */
	private static Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "" + msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "网络异常下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "微信绑定成功", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
