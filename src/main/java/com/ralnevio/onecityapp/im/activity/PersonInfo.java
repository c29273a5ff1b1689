/*
 * Screen for editing one text value. It takes the "personInfo" extra and shows it in an editable
 * field with the cursor at the end. The right title button returns the edited text as the
 * "modified" extra with RESULT_OK. The back button finishes without setting a result.
 */
package com.ralnevio.onecityapp.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

public class PersonInfo extends BaseActivity implements View.OnClickListener{

	private Button btn_base_back;
	private Button btn_base_right;
	private EditText et_modifyInfo;
	private String personInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personinfo);
		// getIntentDatas must run before initViews, because initViews reads personInfo for both
		// the text and the cursor position.
		getIntentDatas();
		initViews();
		addListeners();
	}
	
	
	private void getIntentDatas() {
		personInfo = getIntent().getStringExtra("personInfo");
	}


	private void initViews() {
		btn_base_back = (Button)findViewById(R.id.btn_base_second_chatsystem_title_left);
		btn_base_right = (Button)findViewById(R.id.btn_base_second_chatsystem_title_right);
		btn_base_right.setVisibility(View.VISIBLE);
		et_modifyInfo = (EditText)findViewById(R.id.et_modifyInfo);
		et_modifyInfo.setText(personInfo);
		// Places the cursor after the last character; for "abc" the position is 3.
		et_modifyInfo.setSelection(personInfo.length());
	}
	
	private void addListeners() {
		btn_base_back.setOnClickListener(this);
		btn_base_right.setOnClickListener(this);
		et_modifyInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if(et_modifyInfo.getText() != null){
						et_modifyInfo.getText().length();
					} else {
						return;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_base_second_chatsystem_title_left:
			finish();
			break;
		case R.id.btn_base_second_chatsystem_title_right:
			// The whole current text is returned, even when it has not changed.
			String modifyInfo = et_modifyInfo.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("modified", modifyInfo);
			// The calling activity receives this intent and result code in its onActivityResult.
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	

}
