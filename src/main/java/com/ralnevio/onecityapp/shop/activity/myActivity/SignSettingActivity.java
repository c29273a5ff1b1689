/*
 * Edits a signature of at most 30 characters, with a counter showing how many remain. The starting
 * text comes from the CONTENT_FLAG extra and is treated as empty when absent. MaxLengthListener
 * updates the counter, marks the page as edited and cuts any text past 30 characters; once edited,
 * leaving by the back icon or the back key asks for confirmation first. Saving returns the trimmed
 * text under CONTENT_FLAG with result code SIGN_FLAG.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.wanbotongcheng.R;

public class SignSettingActivity extends BaseActivity implements View.OnClickListener{
	
	public static final String CONTENT_FLAG = "content";
	public static final int SIGN_FLAG = 306;
	
	private EditText signEt;
	private TextView numberTv;
	private TextView submitTv;
	private String mContent;
	/**
	 * Set by the first text change and never cleared; it decides whether leaving shows the exit
	 * dialog.
	 */
	private boolean isCheck = false;
	
	private CustomDialog mCustomDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_setting_layout);
		
		initView();
	}
	
	private void initView() {
		ImageView backIb = (ImageView) findViewById(R.id.return_iv);
		backIb.setOnClickListener(this);
		signEt = (EditText) findViewById(R.id.et_sign);
		numberTv = (TextView) findViewById(R.id.number_tv);
		submitTv = (TextView) findViewById(R.id.save_tv);
		submitTv.setTextColor(getResources().getColor(R.color.gray_8d));
		mContent = getIntent().getStringExtra(CONTENT_FLAG);
		mContent = mContent == null ? "" : mContent;
		signEt.setText(mContent);
		signEt.setSelection(mContent.length());
		// The counter starts at the remaining count; a 12-character preset shows 18.
		numberTv.setText(String.valueOf(30 - mContent.length()));
		
		// Attached after the preset text is set, so loading it neither counts as an edit nor
		// triggers truncation.
		signEt.addTextChangedListener(new MaxLengthListener(signEt) );
		
		submitTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_iv:
			softHideDimmiss();
			if(isCheck){
				showExitDialog();
			}else {
				finish();
				System.gc();
			}
			break;
		case R.id.save_tv:
			softHideDimmiss();
			Intent intent = new Intent(SignSettingActivity.this, MySelfSettingActivity.class);
			intent.putExtra(CONTENT_FLAG, signEt.getText().toString().trim());
			setResult(SIGN_FLAG, intent);
			finish();
			System.gc();
			break;
		}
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
		// Only back is consumed here; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 提示退出的对话框
	 */
	private void showExitDialog() {
		// Each call builds a new dialog: cancel discards the edits and finishes, confirm only
		// closes the dialog and editing continues.
		mCustomDialog = new CustomDialog(SignSettingActivity.this,
				R.style.mystyle);
		mCustomDialog.setCancelable(true);
		mCustomDialog.setDialogTitle("提示");
		mCustomDialog.setDialogContent("是否放弃对资料的修改?");
		mCustomDialog.setCancelBtn("放弃");
		mCustomDialog.setConfirmBtn("继续编辑");
		mCustomDialog.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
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
     * 监听和限制EditText的输入内容长度的监听器 
     *  
     */  
	public class MaxLengthListener implements TextWatcher{
		
		  
		/**
		 * Limit shared by the counter and the truncation; initView uses its own literal 30 for the
		 * first count.
		 */
		private int maxLen = 30;
        private EditText editText = null;
          
        /** 
         *  
         * @param editText 
         */  
        public MaxLengthListener( EditText editText){
            this.editText = editText;  
        }  
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
        	//获取当前EditText中已经输入了多少字符  
        	Editable editable = editText.getText();
        	// Reads the field's whole text rather than the changed span, so pastes and deletions
        	// are counted the same way.
        	int len =  editable.length();
        	//控制字数
        	int remainLen = maxLen - len;
        	// Shows the remaining count, e.g. 25 characters leave 5; it is briefly negative while
        	// the text is over the limit, until the cut below replaces it.
        	numberTv.setText(String.valueOf(remainLen));
        	if(!isCheck) {
            	submitTv.setTextColor(getResources().getColor(R.color.light_gray_23));
            }
        	isCheck = true;
        	
	        //如果超出了最大长度，则进行相应处理  
			if(len > maxLen){
        		// For example, pasting to reach 34 characters keeps the first 30; the old cursor
        		// end is saved first so it can be restored after the text is replaced.
        		int selEndIndex = Selection.getSelectionEnd(editable);  
                String str = editable.toString();  
                //截取新字符串  
                String newStr = str.substring(0,maxLen);  
                // setText calls this listener again with 30 characters, which is within the limit,
                // so the nesting stops after one level.
                editText.setText(newStr);  
                // Re-read after setText so the cursor is placed on the text the field now holds.
                editable = editText.getText(); 
                //新字符串的长度  
                int newLen = editable.length();  
                //旧光标位置超过字符串长度
                if(selEndIndex > newLen){  
                	// A cursor past the cut, e.g. at 34, moves to the new end at 30; one inside
                	// the kept text stays where it was.
                	selEndIndex = editable.length();  
                }  
                //设置新光标所在的位置  
                Selection.setSelection(editable, selEndIndex);
			}
		}
		  
	}
}
