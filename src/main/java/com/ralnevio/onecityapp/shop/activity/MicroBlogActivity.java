/*
 * Shows the microblog settings screen with two account check boxes and two user-name labels.
 * onCreate inflates the layout, binds the views and registers the activity as both click and check
 * listener. Refresh requests are not handled inline but posted as REFRESHQQWEIBO or
 * REFRESHSINAWEIBO messages to mHandler, which dispatches on msg.what. onResume posts both refresh
 * messages, so each return to the screen triggers them.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

public class MicroBlogActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Message codes for mHandler; the two values must stay distinct because handleMessage picks
	 * its branch by msg.what.
	 */
	public static final int REFRESHQQWEIBO = 10000;
	public static final int REFRESHSINAWEIBO = 10001;
	
    private CheckBox mQQWeiboCheckBox; 
	private CheckBox mSinaWeiboCheckBox;
	private TextView mQQWeiboUserName;
	private TextView mSinaWeiboUserName;
	
	private boolean passIsTime = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_microblog);

		((TextView) findViewById(R.id.ec_title)).setText(getString(R.string.weibo_setting));
		findViewById(R.id.ec_back).setOnClickListener(this);
		
		mQQWeiboCheckBox = (CheckBox)findViewById(R.id.qq_weibo_check);
		mSinaWeiboCheckBox = (CheckBox)findViewById(R.id.sina_weibo_check);
		mQQWeiboUserName = (TextView)findViewById(R.id.qq_weibo_user_name);
		mSinaWeiboUserName = (TextView)findViewById(R.id.sina_weibo_user_name);
		
		// Both boxes share this activity as listener, so onCheckedChanged tells them apart by view
		// id.
		mQQWeiboCheckBox.setOnCheckedChangeListener(this);
		mSinaWeiboCheckBox.setOnCheckedChangeListener(this);
		
		refreshSinaWeiboData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back: {
			finish();
			break;
		}
		
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		switch(arg0.getId()) {
		case R.id.qq_weibo_check:
			break;
		case R.id.sina_weibo_check:

			break;
		}
	};
	
    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity, and
     * queued messages run there after the current callback returns.
     */
    Handler mHandler = new Handler() {
        
        public void handleMessage(android.os.Message msg) {
        	switch (msg.what) {
        	
        	case REFRESHQQWEIBO: {
        		break;
        	}
        	case REFRESHSINAWEIBO: {
        		break;
        	}
        	
            } 
        };
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshQQWeiboData();
		refreshSinaWeiboData();
	};
	
	/**
	 * Posting rather than working directly queues the handling to run after the caller has
	 * finished.
	 */
	public void refreshQQWeiboData() {
		mHandler.sendEmptyMessage(REFRESHQQWEIBO);
	}
	
    public void refreshSinaWeiboData() { 
    	mHandler.sendEmptyMessage(REFRESHSINAWEIBO);
    }
    

	
}
