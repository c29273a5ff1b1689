package com.ralnevio.onecityapp.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

/**
 * 网页浏览：显示传入地址的网页和标题。
 * Callers hand the address as "url" (home ads and shortcuts, LBS ads, express tracking) or as
 * "uri_key" (My tab, register terms, about us), and the title as "title" or "name". Links open in
 * this page; the back button leaves the screen.
 */
public class WebViewActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_webview_activity);

		String url = getIntent().getStringExtra("url");
		if (url == null) {
			url = getIntent().getStringExtra("uri_key");
		}
		String title = getIntent().getStringExtra("title");
		if (title == null) {
			title = getIntent().getStringExtra("name");
		}

		((TextView) findViewById(R.id.ec_title)).setText(title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.webview_wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
