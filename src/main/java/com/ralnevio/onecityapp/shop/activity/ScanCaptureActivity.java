package com.ralnevio.onecityapp.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.utils.ScanUtils;
import com.ralnevio.wanbotongcheng.R;

/**
 * 扫一扫。
 * The camera preview and the barcode decoder (an outside library the build does not have) are
 * not part of this screen: it shows the scan frame and acts on a decoded text handed to
 * handleDecode. A web address opens WebViewActivity; any other text is shown on the screen.
 */
public class ScanCaptureActivity extends BaseActivity {

	private TextView mResultTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_capture_activity);
		mResultTv = (TextView) findViewById(R.id.scan_result_tv);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 处理扫描结果
	 */
	public void handleDecode(String result) {
		if (ScanUtils.isURL(result)) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", result);
			intent.putExtra("title", getString(R.string.shopcls_scan_result));
			startActivity(intent);
			finish();
		} else {
			mResultTv.setText(result);
			mResultTv.setVisibility(View.VISIBLE);
		}
	}
}
