/*
 * Lets the user pick a date on a DatePicker and returns it as "yyyy-MM-dd" text. onCreate seeds
 * the picker from the incoming extra, and onClick either closes the screen or writes the picked
 * date into the result intent.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 生日选择
 * Starts at the birthday handed in under BIRTHDAY_FLAG ("yyyy-MM-dd"; anything else starts at
 * today), and hands the picked date back under BIRTHDAY_FLAG with result code BIRTHDAY_CODE.
 * Back closes the screen without a result.
 */
public class BirthdaySettingActivity extends BaseActivity implements View.OnClickListener {

	public static final String BIRTHDAY_FLAG = "birthday";
	/**
	 * Returned as the result code in place of RESULT_OK, so the caller must compare against this
	 * value to accept the date.
	 */
	public static final int BIRTHDAY_CODE = 841;

	private DatePicker mDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_setting_layout);

		ImageView backIb = (ImageView) findViewById(R.id.ec_back);
		TextView saveTv = (TextView) findViewById(R.id.birthday_save_tv);
		mDatePicker = (DatePicker) findViewById(R.id.birthday_picker);
		backIb.setOnClickListener(this);
		saveTv.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		String birthday = getIntent().getStringExtra(BIRTHDAY_FLAG);
		if (birthday != null) {
			try {
				// SimpleDateFormat is lenient by default, so an out-of-range text such as
				// "1990-13-01" rolls over to 1991-01-01 instead of failing.
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
			} catch (ParseException e) {
				// not a date yet: start at today
			}
		}
		mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ec_back:
			finish();
			break;
		case R.id.birthday_save_tv:
			// DatePicker months run from 0 to 11, hence the +1: year 1990, month 4, day 7 gives
			// "1990-05-07".
			String birthday = String.format(Locale.CHINA, "%04d-%02d-%02d", mDatePicker.getYear(),
					mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
			Intent intent = new Intent(BirthdaySettingActivity.this, MySelfSettingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(BIRTHDAY_FLAG, birthday);
			intent.putExtras(bundle);
			// Only the extras matter to the caller; the component set on this intent does not
			// start anything.
			setResult(BIRTHDAY_CODE, intent);
			finish();
			break;
		}
	}
}
