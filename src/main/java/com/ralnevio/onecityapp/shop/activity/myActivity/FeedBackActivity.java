/*
 * Lets a logged-in user send a text feedback message and shows how many of 200 characters remain.
 * On submit, the "isLogined" entry in DataCache decides the path: without it the login screen
 * opens; with it a FeedBackAction is sent carrying the member id, the trimmed text and a formatted
 * timestamp. The soft keyboard is hidden as soon as the action is submitted. The listener clears
 * the text only when the result is 500, and it dismisses the progress indicator on every outcome.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.FeedBackAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private EditText mEditText;
	private TextView mTextView;
	/**
	 * Only the remaining-count display reads this value.
	 */
	private static final int MAXLENGTH = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}
	
	private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.ec_title);
        titleView.setText(R.string.feedback);
        
        findViewById(R.id.return_iv).setOnClickListener(this);
        findViewById(R.id.title_submit).setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.content);
        mEditText.addTextChangedListener(this);
        mTextView = (TextView) findViewById(R.id.length);
        // Shows the full 200 before anything is typed.
        mTextView.setText(MAXLENGTH+"");
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.return_iv:
			finish();
			System.gc();
			break;
        case R.id.title_submit:
        	 LoginEntity loginResult = (LoginEntity) DataCache.getInstance().get("isLogined");
             // No cached LoginEntity means no user is logged in. The login screen opens, nothing
             // is sent, and the typed text stays in place.
             if (loginResult == null) {
            	 Intent intent = new Intent(this,ECLoginActivity.class);
            	 startActivity(intent);
             }else{
            	 String content = mEditText.getText().toString().trim();
            	 // The content is already trimmed, so text of only whitespace reaches this check
            	 // as an empty string.
            	 if (Util.isEmpty(content)) {
            		 Util.toast(this, R.string.comment_content_null_msg);
            	 }else{
            		 showProgress("正在提交...");
            		 FeedBackAction feedBackAction = new FeedBackAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "feedback");
            		 // The numeric member id from the cached login is sent as a string.
            		 feedBackAction.setMemberId(String.valueOf(loginResult.id));
            		 feedBackAction.setMessage(content);
            		 feedBackAction.setCreated(creatTime());
            		 // The listener is attached before submitAction, so it is already in place
            		 // when the action reports its result.
            		 feedBackAction.setActionListener(new SoapAction.ActionListener<Integer>() {

						@Override
						public void onSucceed(Integer result) {
							// Only 500 counts as success and clears the input. Every other value
							// and every error show the failure toast, and both paths dismiss the
							// progress indicator.
							if (result == 500) {
								Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								mEditText.getText().clear();
							}else{
								Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
							dismissProgress();
						}

						@Override
						public void onError(int resultCode) {
							Toast.makeText(FeedBackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							dismissProgress();
						}
            		 });
            		 ProtocolManager.getProtocolManager().submitAction(feedBackAction);
            		 
            		//隐藏输入法
        			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        			// The keyboard is hidden right after submission, without waiting for the
        			// result.
        			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            	 }
             }
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 生成时间
	 */
	private String creatTime(){
		long system = System.currentTimeMillis();
		// With this pattern, a time of 14:05:09 is written as 14-05-09, placed after the date and
		// a " : " separator.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd : HH-mm-ss");
		// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any other Date
		// value.
		Date date = new Date(system);
		return dateFormat.format(date);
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
		// Remaining count = 200 − current length. For example, 37 characters show 163, and text
		// longer than 200 shows a negative number.
		mTextView.setText((MAXLENGTH-s.length())+"");
		
	}
}
