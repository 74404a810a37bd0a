/*
 * Shows the page named by the url extra in a WebView, with a progress bar over it until loading
 * ends.
 */
package com.yojoy.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.cocos2dx.electronicPoker.R;

/*
 * 打开网页: bundle 中的 "url"
 */
public class WebViewFee extends Activity {

	private WebView wb;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		wb = (WebView) findViewById(R.id.wb);
		pb = (ProgressBar) findViewById(R.id.pb);
		// Setting a client keeps link navigation inside this view, and this one also hides the bar
		// when a page finishes.
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pb.setVisibility(View.GONE);
			}
		});
		Bundle bundle = getIntent().getExtras();
		String url = bundle != null ? bundle.getString("url") : null;
		if (url != null) {
			wb.loadUrl(url);
		} else {
			// Without a url nothing will load, so the bar is hidden here instead of spinning
			// forever.
			pb.setVisibility(View.GONE);
		}
	}
}
