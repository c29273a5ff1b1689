/*
 * Dialog whose texts, button labels and click handlers are only stored by the setters and applied
 * in onCreate, so they must be set before the dialog is first created or shown. A non-empty submit
 * text selects a single-button layout wired to the submit handler; otherwise the two-button layout
 * gets its texts and confirm and cancel handlers through initViews and addListeners. The body is
 * sized to the screen width minus 120 pixels, and the image view is shown only when show_type is
 * not TEXT_DIALOG.
 */
package com.ralnevio.onecityapp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.wanbotongcheng.R;

/**
 * 自定义的dialog
 */

public class CustomDialog extends Dialog {
	private Button cancelBtn;
	private View.OnClickListener cancelClickListener;
	private View.OnClickListener confirmClickListener;
	private View.OnClickListener submitClickListener;
	private Button confirmBtn;
	private String cancelText;
	private String confirmText;
	/**
	 * Starts empty rather than null because onCreate calls isEmpty on it; setSubmitBtn must not be
	 * given null.
	 */
	private String submitText = "";
	private Button submitBtn;
	Context context;
	private String title, content;
	private TextView dialog_title, dialog_content;
	/**
	 * TEXT_DIALOG hides the image view; any other show_type value shows it with drawable as
	 * background.
	 */
	public static final int TEXT_DIALOG = 0;
	public static final int PICTURE_DIALOG = 1;

	private int show_type = TEXT_DIALOG;
	private ImageView iv;
	/**
	 * Drawable resource id for the image background; stays 0 unless setDrawable is called.
	 */
	private int drawable;

	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // 设置dialog 的布局
		 setContentView(R.layout.exitdialog);

		 // 计算大小
		 LinearLayout dialog_layout = (LinearLayout) findViewById(R
				 .id.dialog_layout);

		 // Width is in raw pixels, not dp: on a 1080-pixel-wide screen the body is 960 pixels
		 // wide, and the height wraps its content.
		 int screen_width = getScreenWidth(context);
		 FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				 screen_width - 120,
				 FrameLayout.LayoutParams.WRAP_CONTENT);
		 dialog_layout.setLayoutParams(layoutParams);


		 LinearLayout one_btn_layout = (LinearLayout) findViewById(R
				 .id.one_btn_layout);
		 LinearLayout two_btn_layout = (LinearLayout) findViewById(R
				 .id.two_btn_layout);
		 dialog_title = (TextView) findViewById(R.id.dialog_title);
		 dialog_content = (TextView) findViewById(R.id.dialog_content);
		 // Submit text decides the layout; once it is set, cancel and confirm texts and listeners
		 // are never applied.
		 if (!submitText.isEmpty()) {
			 one_btn_layout.setVisibility(View.VISIBLE);
			 two_btn_layout.setVisibility(View.GONE);
			 this.submitBtn = (Button) findViewById(R.id.submit_btn);
			 submitBtn.setText(submitText);
			 // Title and content only replace the layout's text when non-empty, so null or empty
			 // keeps what the layout defines.
			 if (title != null && !title.isEmpty()){
				 dialog_title.setText(title);
			 }
			 if (content != null && !content.isEmpty()){
				 dialog_content.setText(content);
			 }
			 submitBtn.setOnClickListener(submitClickListener);
		 }else {
			 one_btn_layout.setVisibility(View.GONE);
			 two_btn_layout.setVisibility(View.VISIBLE);
			 this.confirmBtn = (Button) findViewById(R.id.confirm_btn);
			 this.cancelBtn = (Button) findViewById(R.id.cancel_btn);
			 two_btn_layout.setVisibility(View.VISIBLE);
			 // Both buttons must be looked up first, since initViews and addListeners call methods
			 // on them.
			 initViews();
			 addListeners();
		 }
		 iv = (ImageView) findViewById(R.id.imageview_content);
		 if (show_type == TEXT_DIALOG) {
			 iv.setVisibility(View.GONE);
		 } else {
			 iv.setVisibility(View.VISIBLE);
			 // With no setDrawable call the id is 0, which clears the background instead of
			 // setting an image.
			 iv.setBackgroundResource(drawable);
		 }

	 }

	@SuppressLint("NewApi")
	private void initViews() {
		// Each text is applied only when non-empty, so unset values keep the labels from the
		// layout.
		if (title != null && !title.isEmpty()) {
			dialog_title.setText(title);
		}
		if (content != null && !content.isEmpty()) {
			dialog_content.setText(content);
		}
		if (cancelText != null && !cancelText.isEmpty()) {
			cancelBtn.setText(cancelText);
		}
		if (confirmText != null && !confirmText.isEmpty()) {
			confirmBtn.setText(confirmText);
		}
	}

	private void addListeners() {
		// Clicks only run the supplied listeners; nothing in this class dismisses the dialog.
		cancelBtn.setOnClickListener(cancelClickListener);
		confirmBtn.setOnClickListener(confirmClickListener);
	}

	// 暴露接口：
	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	public void setDialogContent(String content) {
		this.content = content;
	}

	public void setCancelBtn(String text) {
		this.cancelText = text;
	}

	public void setSubmitBtn(String text) {
		this.submitText = text;
	}
	public void setConfirmBtn(String text) {
		this.confirmText = text;
	}

	public void setShow_type(int type) {
		this.show_type = type;
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		this.cancelClickListener = listener;
	}

	public void setConfirmClickListener(View.OnClickListener listener) {
		this.confirmClickListener = listener;
	}

	public void setSubmitClickListener(View.OnClickListener listener) {
		this.submitClickListener = listener;
	}
	
	/**
	 * 获取屏幕宽度
	 */
	public int getScreenWidth(Context context) {
		// Reads the full display width in pixels from the window service of the given context.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
}
