/*
 * Signs a member in: the submit handler checks that both fields are filled, shows a progress
 * dialog and starts a thread that submits a memberlogin action with the name and password. On an
 * info code of 500, the listener caches the returned login entry under "isLogined" in DataCache,
 * where other screens look for a login. It then sends a join request if the main container's
 * connection thread is connected, saves the credentials in "login_data", broadcasts the
 * login-state change and closes. Other codes only show a message, and links lead to registration
 * and password recovery.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protobuf.sendRequest;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.action.LoginAction;
import com.ralnevio.onecityapp.shop.protocol.result.LoginResult;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;

public class ECLoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText registerInputNumber;
	private EditText regitsInputPass;
	/**
	 * Assigned on each submit and set back to null in both callbacks after it is dismissed, so
	 * each attempt gets its own dialog.
	 */
	private CustomTweenProgressDialog mCustomTweenProgressDialog;
	private Button submitLoginBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_login_main_layout);
		initView();
	}

	private void initView() {
		ImageView headShowBg = (ImageView) findViewById(R.id.head_show_bg);
		int width = Util.getWindowWidth(this);
		// Header height is 261/720 of the window width with integer division: a 720 px window
		// gives 261 px, and 1080 px gives 391 px.
		int height = (width*261)/720;
		headShowBg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
		TextView forgetPassTv = (TextView)findViewById(R.id.forget_pass_tv);
		// OR-ing the underline flag into the current paint flags adds the underline without
		// dropping flags already set.
		forgetPassTv.getPaint().setFlags(forgetPassTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView registTv = (TextView)findViewById(R.id.regist_tv);
		ImageView returnIv = (ImageView)findViewById(R.id.return_iv);
		registTv.setOnClickListener(this);
		returnIv.setOnClickListener(this);
		forgetPassTv.setOnClickListener(this);
		registerInputNumber = (EditText)findViewById(R.id.registerInputNumber);
		regitsInputPass = (EditText)findViewById(R.id.regitsInputPass);
		submitLoginBt = (Button)findViewById(R.id.submit_login_bt);
		submitLoginBt.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			finish();
			System.gc();
			break;
		case R.id.regist_tv:
			 Intent intent = new Intent(this,ECRegisterActivity.class);
			 startActivity(intent);
			 // Opening registration closes the login screen, while the forgot-password link below
			 // keeps it on the back stack.
			 finish();
			break;
		case R.id.forget_pass_tv:
			 Intent passIntent = new Intent(this,ForgetPassWrodActivity.class);
			 startActivity(passIntent);
			 break;
		case R.id.submit_login_bt:
			String userName = registerInputNumber.getText().toString().trim();
			String userPass = regitsInputPass.getText().toString().trim();
			// Both values are trimmed, so input of only whitespace counts as empty and no request
			// is sent.
			if(userName.isEmpty()||userPass.isEmpty()){
				Toast.makeText(this, "用户名或密码不能为空!", 500).show();
				return;
			}
			mCustomTweenProgressDialog = new CustomTweenProgressDialog(this,"正在登录");
			mCustomTweenProgressDialog.show();
			setLoginThread(userName,userPass);
			break;
		}
	}

	/**
	 * 登陆请求的执行线程
	 */
	private void setLoginThread(final String name,final String pass) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LoginAction action = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "memberlogin");
				action.setUserName(name);
				action.setPassword(pass);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<LoginResult>() {
					@Override
					public void onSucceed(LoginResult result) {
						// The dialog is dismissed before the code branches, so it closes for every
						// server answer.
						mCustomTweenProgressDialog.dismiss();
						mCustomTweenProgressDialog = null;
						if(result.info==500){
							LoginEntity loginEntity = result.loginEntity;
							// Caching the entry marks the app as logged in for screens that read
							// "isLogined", such as the password-change and more-options screens.
							DataCache.getInstance().put("isLogined", loginEntity);
							// The join request is sent only when the connection thread already
							// reports a connection; otherwise nothing is sent here.
							if (ECMainContainerActivity.getcThread().isConnected()) sendRequest.sendJoin();
							//保存数据到偏好设置里
							SharedPreferences sharedPreference = getSharedPreferences("login_data", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreference.edit();
							// Credentials are stored as entered, after trimming, next to the key
							// the password-change screen later overwrites.
							editor.putString("userName", name);
							editor.putString("userPassWord", pass);
							editor.commit();
							
							Intent intent = new Intent();
							// The settings screen sends the same action string on logout, so
							// receivers can react to either change.
							intent.setAction("csl.loginchangstate.broadcast");
							sendBroadcast(intent);
							finish();
							System.gc();
						}else{
							// Going by the messages, 501 means a wrong name or password and 503 an
							// interface error; other codes show nothing.
							switch (result.info) {
							case 501:
								Toast.makeText(ECLoginActivity.this, "用户名或密码错误!",500).show();
								break;
							case 503:
								Toast.makeText(ECLoginActivity.this, "接口异常!", 500).show();
								break;
							}
						}
						
					}
					
					@Override
					public void onError(int resultCode) {
						mCustomTweenProgressDialog.dismiss();
						mCustomTweenProgressDialog = null;
						// Every transport error gets the same network message, whatever the
						// resultCode.
						Toast.makeText(ECLoginActivity.this, "网络状况不好,请检查网络...", 500).show();
					}
				});
			}
		}).start();
	}
}
