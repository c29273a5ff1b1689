/*
 * Lets the user choose a sex and returns it at once. Tapping either row shows that row's check
 * mark, hides the other and passes the code to setBundleData, which sets the result and finishes;
 * the back icon finishes with no result.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

/**
 * 性别选择
 * 
 */
public class SexSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Codes returned under SEX_FLAG: 1 for the boy row, 2 for the girl row.
	 */
	public static final int SEX_BOY = 1;
	public static final int SEX_GRIL = 2;

	public static final String SEX_FLAG = "sex";
	/**
	 * Result code set on every choice, so the caller can tell this result apart from its other
	 * requests.
	 */
	public static final int SEX_CODE = 203;

	/**
	 * 默认男、女（选择数据）
	 */
	public int selectSexCode = -1;

	private ImageView boySelectIv;
	private ImageView grilSelectIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sex_setting_layout);

		initView();
	}

	private void initView() {
		ImageView backIb = (ImageView) findViewById(R.id.ec_back);
		RelativeLayout sexBoyRl = (RelativeLayout) findViewById(R.id.sex_boy_rl);
		RelativeLayout sexGrilRl = (RelativeLayout) findViewById(R.id.sex_gril_rl);
		boySelectIv = (ImageView) findViewById(R.id.boy_select_iv);
		grilSelectIv = (ImageView) findViewById(R.id.gril_select_iv);

		backIb.setOnClickListener(this);
		sexBoyRl.setOnClickListener(this);
		sexGrilRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ec_back:
			finish();
			System.gc();
			break;
		case R.id.sex_boy_rl:
			selectSexCode = SEX_BOY;
			boySelectIv.setVisibility(View.VISIBLE);
			grilSelectIv.setVisibility(View.GONE);
			setBundleData(selectSexCode);
			System.gc();
			break;
		case R.id.sex_gril_rl:
			selectSexCode = SEX_GRIL;
			boySelectIv.setVisibility(View.GONE);
			grilSelectIv.setVisibility(View.VISIBLE);
			setBundleData(selectSexCode);
			break;
		}

	}
	
	/**
	 * 传递数据
	 * 
	 * @param code
	 */
	private void setBundleData(int code) {
		// The target class only labels the intent; setResult delivers it to whichever activity
		// started this one.
		Intent intent = new Intent(SexSettingActivity.this,
				MySelfSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(SEX_FLAG, code);
		intent.putExtras(bundle);
		setResult(SEX_CODE, intent);
		// Finishing here means a single tap both picks and closes, so the check mark is shown only
		// briefly.
		finish();
	}

}
