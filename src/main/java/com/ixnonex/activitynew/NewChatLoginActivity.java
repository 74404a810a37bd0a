/*
 * Shows a WeChat QR code for login or binding and closes the screen once the scan is settled.
 * onCreate reads path, name and type from the intent, labels the screen by type and asks the
 * server for a QR code; on success the image is downloaded on a background thread while
 * RequestResultTool.handleResultWx waits on the QR id. mAlive, true from onCreate until onDestroy,
 * is what both requests report as getActivityRunnable, and it stops showFailed from touching views
 * after onDestroy.
 */
package com.ixnonex.activitynew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.youjoyacountsystem.R;
import com.gs.GSPreferenceTool;
import com.gs.GSRequestInterface;
import com.gs.GSRequestTool;
import com.gs.RequestHelper;
import com.gs.RequestResultInterface;
import com.gs.RequestResultTool;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.utils.NetWorkUrlTool;
import com.ixnonex.utils.PrintUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 微信扫码登录/绑定: type "1" 登录, 其它为绑定
 */
public class NewChatLoginActivity extends Activity {

	/**
	 * Same object as this, kept for use inside the anonymous callbacks.
	 */
	private Context context;
	private ImageView ivQr;
	private TextView tvQrWords, tvWxType;
	private ProgressBar pb;
	/**
	 * Intent extras: path and name go to the avatar fetch and the result check; type picks login
	 * or binding and is sent to the server.
	 */
	private String path, name, type;
	private boolean mAlive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_chatlogin);
		context = this;
		mAlive = true;
		IxnoNexCommon.getInstance().addActivity(this);

		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		name = intent.getStringExtra("name");
		type = intent.getStringExtra("type");

		ivQr = (ImageView) findViewById(R.id.iv_qr);
		tvQrWords = (TextView) findViewById(R.id.tv_qr_words);
		tvWxType = (TextView) findViewById(R.id.tv_wx_type);
		pb = (ProgressBar) findViewById(R.id.pb);
		// Only the exact string "1" shows the login label; null or any other value counts as
		// binding.
		tvWxType.setText("1".equals(type) ? "微信扫码登录" : "微信扫码绑定");
		// Runs after the views are found, since its failure path writes to pb and tvQrWords.
		getQrCode();
	}

	/*
	 * 向服务器请求二维码
	 */
	private void getQrCode() {
		GSRequestTool.startRequest(this, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", type);
				return NetWorkUrlTool.initUrl(context, "thirdParty/wxmp/qrcode?", map);
			}

			@Override
			public void onRequestFinish(Object obj) {
				try {
					// The cast expects a JSONObject; a missing wxqrcode_id or url key throws
					// JSONException and shows the failure text.
					JSONObject json = (JSONObject) obj;
					String id = json.getString("wxqrcode_id");
					PrintUtils.i("二维码id==>" + id);
					// The image download and the scan wait start together, so a failed image does
					// not stop the wait.
					loadQrImage(json.getString("url"));
					waitForScan(id);
				} catch (JSONException e) {
					e.printStackTrace();
					showFailed("二维码获取失败");
				}
			}

			@Override
			public void onRequestFailed(String msg) {
				showFailed(msg);
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		});
	}

	/*
	 * 子线程下载二维码图片, 回到主线程显示
	 */
	private void loadQrImage(final String url) {
		// Network access runs off the main thread; the views are touched only back in
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream is = RequestHelper.getURL(url);
					// decodeStream returns null for data that is not an image.
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap qr = bitmap;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// qr is null after an IOException or an undecodable body, and both end in
						// the same failure text.
						if (qr != null) {
							pb.setVisibility(View.GONE);
							ivQr.setImageBitmap(qr);
						} else {
							showFailed("二维码获取失败");
						}
					}
				});
			}
		}).start();
	}

	/*
	 * 轮询扫码结果
	 */
	private void waitForScan(String id) {
		// handleResultWx also receives this activity, path and name.
		RequestResultTool.handleResultWx(id, new RequestResultInterface() {

			@Override
			public void onResult() {
				// With no path the avatar is not fetched at all.
				if (path != null) {
					final String avatarUrl = GSPreferenceTool.getString(context, "avatar_url", "");
					// An empty or missing stored avatar_url skips the download.
					if (!TextUtils.isEmpty(avatarUrl)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs on its own thread so onResult returns at once.
								RequestResultTool.getHeaderImage(path, avatarUrl, name);
							}
						}).start();
					}
				}
				// Asks the SDK to remove NewLoginActivity by class name before this screen
				// finishes.
				IxnoNexCommon.getInstance().deleteActivity(NewLoginActivity.class.getName());
				finish();
			}

			@Override
			public void onFailed() {
				// A failed scan closes the screen without a message.
				finish();
			}

			@Override
			public boolean getActivityRunnable() {
				return mAlive;
			}
		}, this, path, name);
	}

	private void showFailed(String msg) {
		// Answers that arrive after onDestroy are dropped here.
		if (!mAlive) {
			return;
		}
		pb.setVisibility(View.GONE);
		tvQrWords.setText(msg);
		// The message appears both in place of the QR text and as a centred toast.
		Utils.toastCenter(context, msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on getActivityRunnable returns false and showFailed does nothing.
		mAlive = false;
		// Every destroy of this screen calls onExitSdk, whether the scan succeeded or not.
		IxnoNexCommon.getInstance().onExitSdk();
	}
}
