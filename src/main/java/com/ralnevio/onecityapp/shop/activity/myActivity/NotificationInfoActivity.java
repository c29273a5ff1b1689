/*
 * Shows a list of notifications fetched from a remote service. onCreate builds the header and the
 * list with an empty backing list, then starts a background thread that sends a "notificationlist"
 * request. The member id comes from the cached login entity, or is 0 when no entry is cached. A
 * reply whose info is 500 and flag is 1 replaces the list contents in place and tells the adapter
 * to redraw.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.NotificatoinListAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.adapter.NotificationInfoAdapter;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.NotificationEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.NotificationResult;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发放通知列表
 * 
 */
public class NotificationInfoActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Backing list handed to the adapter; it is cleared and refilled rather than replaced, so the
	 * adapter keeps seeing the same instance.
	 */
	private List<NotificationEntity> notificationList;
	private NotificationInfoAdapter adapter;
	private ListView notification_list;
	private TextView mVersionTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_info);
		
		iniView();
		// Runs after iniView because the reply fills notificationList and notifies the adapter,
		// both created there.
		getNotificationThread();
	}
	
	private void iniView() {
		int screenWidth = DensityUtil.getDisplayMetrics(
				NotificationInfoActivity.this).widthPixels;
		// Header height keeps a 193:720 ratio to the screen width; a 1080 px wide screen gives
		// 1080 * 193 / 720 = 289 px after integer division.
		int showHeight = (screenWidth * 193) / 720;
		ImageView headLayout = (ImageView) findViewById(R.id.head_layout);
		LinearLayout.LayoutParams mBgLp = new LinearLayout.LayoutParams(
				screenWidth, showHeight);
		headLayout.setLayoutParams(mBgLp);
		
		ImageView backIb = (ImageView) findViewById(R.id.return_iv);
		backIb.setOnClickListener(this);

		notificationList = new ArrayList<NotificationEntity>();
		notification_list = (ListView) findViewById(R.id.notification_list);
		adapter = new NotificationInfoAdapter(NotificationInfoActivity.this, 
				notificationList);
		notification_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			finish();
			System.gc();
			break;
		}
	}
	
	/**
	 * 系统通知
	 */
	private void getNotificationThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				NotificatoinListAction action = new NotificatoinListAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "notificationlist");
				// Login state is read from the shared cache under "isLogined"; a null entry sends
				// member id 0.
				LoginEntity result = (LoginEntity) DataCache.getInstance().get("isLogined");
				if(result == null) {
					action.setMemberId(0);
				}else {
					action.setMemberId(Integer.valueOf(result.id));
				}
				action.setAppType(1);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<NotificationResult>() {
					
					@Override
					public void onSucceed(NotificationResult result) {
						// Only this pair of codes counts as success; any other reply leaves the
						// current list as it was.
						if(result.info == 500 && result.flag == 1) {
							notificationList.clear();
							notificationList.addAll(result.notificationList);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(int resultCode) {

					}
				});
			}
		}).start();
	}
}
