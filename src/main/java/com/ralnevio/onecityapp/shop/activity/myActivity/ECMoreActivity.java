/*
 * Routes taps to the address, notification, feedback and about screens, shares the app using the
 * about data from the application's home result, checks for a newer version and logs out. Login
 * state comes from the "isLogined" entry in DataCache, and the logout button is hidden when that
 * entry is absent. Logout clears that cache and the "login_data" preferences, then broadcasts the
 * same state-change action as the login screen. The version check runs on a thread that submits a
 * checkversion action with the installed version. When the server reports a newer one, it offers
 * to start UpdateService with the download URL.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.service.UpdateService;
import com.ralnevio.onecityapp.shop.activity.AddAddressActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.action.CheckVersionAction;
import com.ralnevio.onecityapp.shop.protocol.result.CheckVersionResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.ShareUtils;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.wanbotongcheng.R;

public class ECMoreActivity extends BaseActivity implements View.OnClickListener {
	private TextView address_tv;
	/**
	 * Read once when the views are built, so it does not follow a login made while this screen
	 * stays open.
	 */
	private LoginEntity loginEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_my_more_main);
		initView();
	}

	private void initView() {
		ImageView return_iv = (ImageView) findViewById(R.id.return_iv);
		RelativeLayout notificationMessageRl = (RelativeLayout) findViewById(R.id.notification_message_rl);
		TextView feedbackTv = (TextView) findViewById(R.id.feedback_tv);
		TextView versionUpdatingTv = (TextView) findViewById(R.id.version_updating_tv);
		TextView aboutMeTv = (TextView) findViewById(R.id.about_me_tv);
		TextView shareappTv = (TextView) findViewById(R.id.shareapp_tv);
		Button cancelLoginBt = (Button) findViewById(R.id.cancel_login_bt);
		address_tv = (TextView) findViewById(R.id.address_tv);
		address_tv.setOnClickListener(this);
		
		loginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
		// With no cached login there is nothing to sign out of, so the button is removed from the
		// layout.
		if(loginEntity==null){
			cancelLoginBt.setVisibility(View.GONE);
		}
		
		return_iv.setOnClickListener(this);
		notificationMessageRl.setOnClickListener(this);
		feedbackTv.setOnClickListener(this);
		versionUpdatingTv.setOnClickListener(this);
		aboutMeTv.setOnClickListener(this);
		cancelLoginBt.setOnClickListener(this);
		shareappTv.setOnClickListener(this);
	}

	/**
	 * 判断是否登录
	 */
	private boolean isLogin() {
		boolean flag = true;
		if (loginEntity == null) {
			flag = false;
			Intent loginIntent = new Intent(this, ECLoginActivity.class);
			startActivity(loginIntent);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			finish();
			System.gc();
			break;
		case R.id.address_tv:
			Intent addressIntent = new Intent(this, AddAddressActivity.class);
			startActivity(addressIntent);
			break;
		case R.id.notification_message_rl:
			// Reads the cache again at tap time instead of using the field. It opens notifications
			// for a logged-in user and the login screen otherwise.
			LoginEntity mloginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
			if (mloginEntity != null) {
				Intent intentNotif = new Intent(this,NotificationInfoActivity.class);
				startActivity(intentNotif);
			}else{
				Intent loginIntent = new Intent(this, ECLoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		case R.id.feedback_tv: {
			Intent msgIntent = new Intent(this, FeedBackActivity.class);
			startActivity(msgIntent);
		}
			break;
		case R.id.shareapp_tv:
			// Assumes the application already holds a home result with an about item, whose name,
			// share text, logo URL and share URL fill the share call.
			HomeResult.AboutItem aboutItem = WiseSiteApplication.getContext().getHomeResult().getAbout();
			ShareUtils.getInstance().showImgShare(this, aboutItem.name,aboutItem.share_content, aboutItem.logoImageUrl, 6,"", "",aboutItem.share_url);
			break;
		case R.id.version_updating_tv:
			checkVersionThread();
			break;
		case R.id.about_me_tv: {
			Intent aboutIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aboutIntent);
		}
			break;
		case R.id.cancel_login_bt:
			// Clearing the whole cache removes the login entry along with every other cached
			// value.
			DataCache.getInstance().clear();
			// Clearing the preferences file drops the user name and password saved at login.
			SharedPreferences.Editor editor = getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
			editor.clear();
			editor.commit();
			// Uses the same action string as login, so listeners can update for the logged-out
			// state.
			Intent intent = new Intent();
			intent.setAction("csl.loginchangstate.broadcast");
			sendBroadcast(intent);
			finish();
			System.gc();
			break;
		}
	}

	/**
	 * 检查版本号的请求线程
	 */
	private void checkVersionThread(){
		// The installed version is read on the UI thread and captured as final for the worker
		// thread.
		final String mVersion = Util.getVersion(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				CheckVersionAction action = new CheckVersionAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "checkversion");
				action.setVerion(mVersion);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<CheckVersionResult>() {
					@Override
					public void onSucceed(CheckVersionResult result) {
						// A new version is offered only when flag is 1 and info is 500. Info 501
						// means the app is already current, going by its message, and any other
						// answer shows nothing.
						if(result.flag==1 && result.info==500){
							final CheckVersionResult.PhoneVersion pVersion = result.getmPhoneVersion();
							// 有新的可下载的版本
							final CustomDialog updateDialog = new CustomDialog(ECMoreActivity.this,R.style.mystyle);
							// Not cancelable, so the user must pick one of the two buttons to
							// close it.
							updateDialog.setCancelable(false);
							updateDialog.setDialogTitle("版本更新提示!");
							updateDialog.setDialogContent("有新版本" + pVersion.version + "! 您是否需要更新?");
							updateDialog.setCancelBtn("以后再说");
							updateDialog.setConfirmBtn("立即更新");
							updateDialog.setCancelClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									updateDialog.dismiss();
								}
							});
							updateDialog.setConfirmClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// UpdateService gets the app name from resources and the
									// download URL from the server's version record, under the
									// Key_App_Name and Key_Down_Url extras.
									Intent intent = new Intent(ECMoreActivity.this,UpdateService.class);
									intent.putExtra("Key_App_Name",getResources().getString(R.string.app_name));
									intent.putExtra("Key_Down_Url",pVersion.downloadurl);
									startService(intent);
									updateDialog.dismiss();
								}
							});
							updateDialog.show();
						}else if(result.info==501){
							Toast.makeText(ECMoreActivity.this, "已经是最新版本!", 0).show();
						}
					}
					
					// Request errors are ignored here, so a failed check gives no feedback.
					@Override
					public void onError(int resultCode) {
					}
				});
			}
		}).start();
	}
}
