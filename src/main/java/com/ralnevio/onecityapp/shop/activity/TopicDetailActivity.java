/*
 * Loads the pages of one special topic and shows them in a ViewFlow through TopicDetailAdapter.
 * init reads the topic id, mapping and theme name sent by TopicActivity, shows a loading dialog
 * and submits a "GetSpecialTopic" action. On success it appends a sentinel item with id -1, which
 * the adapter renders as a final "more" page. The adapter's more button broadcasts
 * "topic_detail_finish", and the receiver registered in onCreate closes this activity in response;
 * onDestroy unregisters it.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.action.TopicAction;
import com.ralnevio.onecityapp.shop.protocol.result.TopicInResult;
import com.ralnevio.onecityapp.shop.protocol.result.TopicItem;
import com.ralnevio.onecityapp.widget.taptwo.ViewFlow;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;

public class TopicDetailActivity extends Activity implements View.OnClickListener{
	
	protected Gallery gallery;
	private ProgressDialog mProgressDialog; 
	/**
	 * Starts empty and is replaced by the server's list on success.
	 */
	private ArrayList<TopicItem> topics = new ArrayList<TopicItem>();
	private TopicItem.Mapping mapping;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_detail_activity);
		init();
		
		// Registered after init has submitted the request; paired with the unregister in
		// onDestroy.
		IntentFilter filter = new IntentFilter("topic_detail_finish");
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( mBroadcastReceiver != null ) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            if ("topic_detail_finish".equals(action)){
            	TopicDetailActivity.this.finish();
            }
            abortBroadcast();  
        }  
    }; 
	
	private void init(){
		findViewById(R.id.ec_back).setOnClickListener(this);
		// A missing extra gives id 0, which is still sent to the server.
		final int topicId = getIntent().getIntExtra("topicId", 0);
		mapping = (TopicItem.Mapping)getIntent().getSerializableExtra("mapping");
		final String themeName = getIntent().getStringExtra("themeName");
		((TextView)findViewById(R.id.ec_title)).setText(themeName);
		
		mProgressDialog = ProgressDialog.show(TopicDetailActivity.this, null, getString(R.string.loading));
		
		Handler handler = new Handler(); 
        // Fallback that dismisses the dialog after 10000 ms in case no reply has arrived; any
        // exception from dismiss is swallowed.
        handler.postDelayed(new Runnable() { 
            public void run() { 
        		try{
        			mProgressDialog.dismiss();
        		}catch(Exception e){
        			
        		}
            } 
        }, 10000);
        
		TopicAction action = new TopicAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"GetSpecialTopic");		
		action.addJsonParam("id",topicId);
		action.setActionListener(new SoapAction.ActionListener<TopicInResult>(){
			@Override
			public void onSucceed(TopicInResult result) {
				if(mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				topics = result.getTopics();
				// Sentinel id -1 marks the last page, which the adapter renders as the "more" page
				// and leaves out of the count; for example three topics become four pages, counted
				// 1/3 to 3/3.
				topics.add(new TopicItem(-1));
				ViewFlow viewFlow = (ViewFlow)findViewById(R.id.viewflow);
				TopicDetailAdapter adapter = new TopicDetailAdapter(TopicDetailActivity.this, themeName);
				viewFlow.setAdapter(adapter);
				adapter.setList(topics);
				// The mapping is only read when the more button is pressed, so setting it after
				// the list is enough.
				adapter.setMapping(mapping);
			}

			@Override
			public void onError(int resultCode) {
				// On error only the dialog closes; the view flow gets no adapter.
				if( mProgressDialog.isShowing() ) {
					mProgressDialog.dismiss();
				}				
			}
			});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ec_back:
				finish();
				break;
		}
	}
	
}
