package com.ralnevio.onecityapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralnevio.wanbotongcheng.R;

/**
 * 进度框：转动的圈加一行提示文字，例如 "加载中..."。
 */
public class CustomTweenProgressDialog extends Dialog {

	public CustomTweenProgressDialog(Context context, String message) {
		super(context, R.style.CustomTweenProgressDialog);
		setContentView(R.layout.custom_tween_progress_dialog);
		((TextView) findViewById(R.id.custom_tween_progress_message)).setText(message);
	}
}
