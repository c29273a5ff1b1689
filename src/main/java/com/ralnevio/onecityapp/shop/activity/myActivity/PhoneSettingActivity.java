/*
 * Edits one text profile field (phone, nickname or real name), chosen by the int passed under
 * "flag". The current value arrives under CONTENT and fills the clearable edit box. Any text
 * change marks the page as edited and recolours the save button; once edited, leaving by the back
 * icon or back key asks for confirmation, while an unedited page just finishes. Saving returns the
 * trimmed text under the field's own key, with the field's code as the result code.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.utils.ClearEditText;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.wanbotongcheng.R;

/**
 * 个人资料设置(手机、昵称、真实姓名)
 * 
 */
public class PhoneSettingActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	public static final String COMM_FLAG = "flag";
	public static final String CONTENT = "content";
	public static final String PHONE_FLAG = "phone";
	public static final String NICK_NAME_FLAG = "nick_name";
	public static final String REAL_NAME_FLAG = "real_name";

	/**
	 * Each code is both the value expected under the "flag" extra and the result code set on save,
	 * so the caller can tell which field came back.
	 */
	public static final int PHONE_CODE = 604;
	public static final int NICK_NAME_CODE = 605;
	public static final int REAL_NAME_CODE = 606;

	/**
	 * A value matching none of the codes leaves the title untouched and makes save finish without
	 * setting any result.
	 */
	private int comm_flag = -1;
	/**
	 * Becomes true on the first text change and is never reset; it decides whether leaving shows
	 * the exit dialog.
	 */
	private boolean isCheck = false;

	private TextView saveTv;
	private TextView titleNameTv;
	private ClearEditText mClearEt;
	private EditText mEditText;

	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_setting_layout);

		initView();
	}

	private void initView() {
		// Reads the same key as COMM_FLAG; a missing extra gives 0, which matches none of the
		// codes.
		comm_flag = getIntent().getIntExtra("flag", 0);
		String content = getIntent().getStringExtra(CONTENT);
		
		saveTv = (TextView) findViewById(R.id.save_tv);
		saveTv.setTextColor(getResources().getColor(R.color.gray_8d));
		titleNameTv = (TextView) findViewById(R.id.title_name_tv);
		mClearEt = (ClearEditText) findViewById(R.id.phone_et);
		mEditText = mClearEt.getEditText();
		mEditText.setText(content);
		// Puts the cursor after the preset text; the CONTENT extra is expected to be present,
		// since its length is read here.
		mEditText.setSelection(content.length());
		mClearEt.setClearImageDrawableId(R.drawable.clear_icon);
		switch (comm_flag) {
		case PHONE_CODE:
			titleNameTv.setText("手机");
			// Only the phone field is limited to number input.
			mClearEt.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case NICK_NAME_CODE:
			titleNameTv.setText("昵称");
			break;
		case REAL_NAME_CODE:
			titleNameTv.setText("昵称");
			break;
		}
		mClearEt.setEtBackgroundColor(getResources().getColor(R.color.white));
		// Added after setText, so filling in the preset value does not count as an edit.
		mEditText.addTextChangedListener(this);

		ImageView backIb = (ImageView) findViewById(R.id.return_iv);
		backIb.setOnClickListener(this);
		saveTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_iv:
			softHideDimmiss();
			if (isCheck) {
				showExitDialog();
				
			} else {
				finish();
				System.gc();
				
			}
			break;
		case R.id.save_tv:
			softHideDimmiss();
			// The target class only labels the intent; setResult delivers it to whichever activity
			// started this one.
			Intent intent = new Intent(PhoneSettingActivity.this,
					MySelfSettingActivity.class);
			switch (comm_flag) {
			case PHONE_CODE:
				intent.putExtra(PHONE_FLAG, mClearEt.getEditText().getText()
						.toString().trim());
				// The result code repeats the field code, so one caller can handle all three
				// fields by result code alone.
				setResult(PHONE_CODE, intent);
				break;
			case NICK_NAME_CODE:
				intent.putExtra(NICK_NAME_FLAG, mClearEt.getEditText()
						.getText().toString().trim());
				setResult(NICK_NAME_CODE, intent);
				break;
			case REAL_NAME_CODE:
				intent.putExtra(REAL_NAME_FLAG, mClearEt.getEditText()
						.getText().toString().trim());
				setResult(REAL_NAME_CODE, intent);
				break;
			}
			finish();
			System.gc();
			break;
		}
	}
	
	/**
	 * 提示退出的对话框
	 */
	private void showExitDialog() {
		mCustomDialog = new CustomDialog(PhoneSettingActivity.this,
				R.style.mystyle);
		// The cancel button discards the edits and finishes; the confirm button only closes the
		// dialog so editing continues.
		mCustomDialog.setCancelable(true);
		mCustomDialog.setDialogTitle("提示");
		mCustomDialog.setDialogContent("是否放弃对资料的修改?");
		mCustomDialog.setCancelBtn("放弃");
		mCustomDialog.setConfirmBtn("继续编辑");
		mCustomDialog.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
				// Cleared after dismiss; each later back press builds a fresh dialog.
				mCustomDialog = null;
				finish();
				System.gc();
			}
		});
		mCustomDialog.setConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
				mCustomDialog = null;
			}
		});
		mCustomDialog.show();
	}
    /**
     * 物理返回键的处理事件
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			softHideDimmiss();
			if(isCheck){
				showExitDialog();
			}else {
				finish();
				System.gc();
			}
			return true;
		}
		// Only back is consumed here; other keys reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The colour change happens only on the first edit; later edits just keep isCheck true.
		if (!isCheck) {
			saveTv.setTextColor(getResources()
					.getColor(R.color.light_gray_23));
		}
		isCheck = true;
		Editable editable = mEditText.getText();
		// Keeps the cursor just after the changed text, so mid-text edits stay in place.
		Selection.setSelection(editable, start + count);
	}
}
