/*
 * Shows a web page in a WebView for the user id passed as the "userid" extra, with JavaScript
 * enabled and the back button closing the screen.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

public class bangzhuka extends BaseActivity {
	private WebView wv_bangzhuka; 
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bangzhuka);

		// A missing extra yields userid 0, which is still appended to the query string.
		int userid = getIntent().getIntExtra("userid", 0);
		url = "http://portal.example/wweb35/vipcard.php?accid=35&fromApp=1&userid=" + userid;
		System.out.println(url);
		
		((TextView) findViewById(R.id.ec_title)).setText("我的帮主卡");

		wv_bangzhuka = (WebView) findViewById(R.id.wv_bangzhuka);

		wv_bangzhuka.getSettings().setJavaScriptEnabled(true);
		try {
			wv_bangzhuka.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Installed after the first loadUrl; links tapped after that load inside this WebView
		// instead of being passed to another app.
		wv_bangzhuka.setWebViewClient(new WebViewClient() { // 读取WebView资源（这里是读取一个URL链接）
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) { // 开始加载组件回调方法
						view.loadUrl(url); // 调用loaurl加载url并显示在WebView中
						return true; // WebView调用低层代码进行资源解析，这里返回true避免直接调用系统resolve解析默认的URL方案
					}
				});

		
		
		((ImageButton) findViewById(R.id.ec_back))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bangzhuka.this.finish();
					}
				});
	}

}
