/*
 * Runs the registration screen, where the user enters a phone number, an SMS verification code and
 * a password typed twice. The code request and the registration request are each built on a new
 * worker thread and passed to ProtocolManager, and their listeners report the outcome through
 * toasts. A successful code request starts a 60-second countdown that locks the code button. A
 * successful registration caches the returned LoginEntity, saves the credentials, broadcasts a
 * login-state change and closes the screen. The progress dialog field is shared: the submit click
 * creates it, and the registration callbacks dismiss it and set it back to null.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protobuf.sendRequest;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.RegistAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.RequestMsgCodeAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.RegistResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.RequestMsgCodeResult;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.WebViewActivity;
import com.ralnevio.wanbotongcheng.R;

public class ECRegisterActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Inputs in screen order: phone number, verification code, password, and the repeated
	 * password.
	 */
	private EditText registerInputNumber,regitsInputYz,regitsInputPass,regitsInputAgainPass;
	
	private CheckBox serviceCheckBox;
	private Button verificationCodeBtn;
	
	/**
	 * Created once in initView, restarted after each successful code request, and cancelled in
	 * onDestroy.
	 */
	private TimeCount mTime;
	/**
	 * Non-null only while a registration request is pending. Either registration callback clears
	 * it.
	 */
	private CustomTweenProgressDialog mCustomTweenProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_register_mian_layout);
		initView();
	}

	@Override
	protected void onDestroy() {
		// A running CountDownTimer keeps firing after the activity is gone. Cancelling it stops
		// onTick and onFinish from touching the button of a destroyed screen.
		if (mTime != null) {
			mTime.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		ImageView headShowBg = (ImageView) findViewById(R.id.head_show_bg);
		int width = Util.getWindowWidth(this);
    	// Keeps the header at a 720:261 width-to-height ratio. Multiplying before dividing keeps
    	// integer precision: a width of 1080 gives 281880 / 720 = 391.
    	int height= width*261/720;
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		headShowBg.setLayoutParams(params);
		
		ImageView returnIv = (ImageView) findViewById(R.id.return_iv);
		returnIv.setOnClickListener(this);
		
		serviceCheckBox = (CheckBox) findViewById(R.id.check_iv);
		TextView serveInfoTv = (TextView) findViewById(R.id.serve_info_tv);
		String appname = getString(R.string.app_name);
		serveInfoTv.setText("请选择同意("+appname+"服务条款)");
		// ORs the underline bit into the existing paint flags so the flags already set stay in
		// place.
		serveInfoTv.getPaint().setFlags(serveInfoTv.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线 
		Button submitYesBtn = (Button) findViewById(R.id.submit_yes_bt);
		verificationCodeBtn = (Button) findViewById(R.id.btn_verification_code);
		submitYesBtn.setOnClickListener(this);
		serveInfoTv.setOnClickListener(this);
		verificationCodeBtn.setOnClickListener(this);
		
		registerInputNumber = (EditText) findViewById(R.id.registerInputNumber);
		regitsInputYz = (EditText) findViewById(R.id.regitsInputYz);
		regitsInputPass = (EditText) findViewById(R.id.regitsInputPass);
		regitsInputAgainPass = (EditText) findViewById(R.id.regitsInputAgainPass);
		
		// Total of 60000 ms with a tick every 1000 ms, so the button label counts down about once
		// a second.
		mTime = new TimeCount(60 * 1000, 1000);// 60秒
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			finish();
			System.gc();
			break;
		case R.id.btn_verification_code:
			String phone = registerInputNumber.getText().toString().trim();
			// The phone number is trimmed first, so input of only spaces is treated as empty and
			// no request is sent.
			if(phone.isEmpty()){
				Toast.makeText(this, "请输入手机号", 500).show();
			}else{
				getCodeThread(phone);
			}
			break;
		case R.id.serve_info_tv:
			Intent serviceIntent = new Intent(this,WebViewActivity.class);
			// The terms page address carries Constants.INDUSTRY_ID as its appid parameter and is
			// passed in the "uri_key" extra, with a title in "name".
			String uri_info = "http://www.service-terms.example/wweb_8/contract.php?appid=" + Constants.INDUSTRY_ID;
			serviceIntent.putExtra("uri_key", uri_info);
			serviceIntent.putExtra("name", "服务条款");
			startActivity(serviceIntent);
			break;
		case R.id.submit_yes_bt:
			String phonenumber = registerInputNumber.getText().toString().trim();
			String code = regitsInputYz.getText().toString().trim();
			String pass = regitsInputPass.getText().toString().trim();
			String again = regitsInputAgainPass.getText().toString().trim();
			// The checks run in a fixed order, and only the first one that fails shows its
			// message. For example, matching five-character passwords with the terms box unchecked
			// report the terms message, not the length message.
			if(phonenumber.isEmpty()){
				Toast.makeText(this , "手机号不能为空!", 500).show();
			}else if(code.isEmpty()){
				Toast.makeText(this , "验证码不能为空!", 500).show();
			}else if(pass.isEmpty() || again.isEmpty()){
				Toast.makeText(this , "密码不能为空!", 500).show();
			}else if(!pass.equals(again)){
				Toast.makeText(this , "两次输入的密码不一致!", 500).show();
			}else if(!serviceCheckBox.isChecked()){
				Toast.makeText(this , "未同意同城服务条款,不能注册", 500).show();
			}else if(pass.length() < 6 || again.length() < 6){
				Toast.makeText(this , "密码不能少于6位!", 500).show();
			}else{
				// The dialog is shown before the worker thread starts. Only the registration
				// callbacks dismiss it.
				mCustomTweenProgressDialog = new CustomTweenProgressDialog(this, "正在注册...");
				mCustomTweenProgressDialog.show();
				registInfoThread(phonenumber,pass,code);
			}
			break;

		}
		
	}
	
	private void getCodeThread(final String phone){
		new Thread(new Runnable() {
			@Override
			public void run() {
				final RequestMsgCodeAction mRequestMsgCodeAction = new RequestMsgCodeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "requestmsgcode");
				mRequestMsgCodeAction.setPhoneNumber(phone);
				mRequestMsgCodeAction.setcodeType(1);
				ProtocolManager.getProtocolManager().submitAction(mRequestMsgCodeAction);
				mRequestMsgCodeAction.setActionListener(new SoapAction.ActionListener<RequestMsgCodeResult>() {
					
					@Override
					public void onSucceed(RequestMsgCodeResult result) {
						// Maps the server's info code to a message. Only 500 starts the countdown.
						// Codes 501 to 507 each show their own failure text, and any other value
						// shows nothing.
						switch(result.info){
						case 500:
							// The countdown starts only on success, so after a failed send the
							// button stays clickable for an immediate retry.
							mTime.start();
							Toast.makeText(ECRegisterActivity.this , "发送成功!", 500).show();
							break;
						case 501:
							Toast.makeText(ECRegisterActivity.this , "发送失败!", 500).show();
							break;
						case 502:
							Toast.makeText(ECRegisterActivity.this , "手机号码不正确!", 500).show();
							break;
						case 503:
							Toast.makeText(ECRegisterActivity.this , "接口异常!", 500).show();
							break;
						case 504:
							Toast.makeText(ECRegisterActivity.this , "请在一分钟后再获取新的验证码!", 500).show();
							break;
						case 505:
							Toast.makeText(ECRegisterActivity.this , "此手机设备已经注册过了!", 500).show();
							break;
						case 506:
							Toast.makeText(ECRegisterActivity.this , "会员账号已存在!", 500).show();
							break;
						case 507:
							Toast.makeText(ECRegisterActivity.this , "不存在已注册的手机号!", 500).show();
							break;
							
						}
					}
					
					@Override
					public void onError(int resultCode) {
						// Any transport error gives the same network message, whatever resultCode
						// is passed.
						Toast.makeText(ECRegisterActivity.this , "网络状况不 太好,请稍后再试...", 500).show();
					}
				});
				
			}
		}).start();
	}
	
	private void registInfoThread(final String name,final String pass,final String code){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final RegistAction mRegistAction = new RegistAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "memberregister");
				mRegistAction.setUserName(name);
				mRegistAction.setPassword(pass);
				mRegistAction.setValidateCode(code);
				ProtocolManager.getProtocolManager().submitAction(mRegistAction);
				mRegistAction.setActionListener(new SoapAction.ActionListener<RegistResult>() {
					
					@Override
					public void onSucceed(RegistResult result) {
						// Dismissing and then nulling the field means a second callback cannot
						// dismiss the same dialog again.
						if (mCustomTweenProgressDialog != null) {
							mCustomTweenProgressDialog.dismiss();
							mCustomTweenProgressDialog = null;
						}
						if (result.info == 500) {
							LoginEntity loginEntity = result.loginEntity;
							// FeedBackActivity reads this "isLogined" entry to decide whether a
							// user is logged in.
							DataCache.getInstance().put("isLogined", loginEntity);
							// The join message is sent only when the main container's connection
							// thread reports that it is connected. Otherwise the step is skipped.
							if (ECMainContainerActivity.getcThread().isConnected()) sendRequest.sendJoin();
							SharedPreferences sharedPreference=getSharedPreferences("login_data", MODE_PRIVATE);
//							存储账号密码
							SharedPreferences.Editor editor = sharedPreference.edit();
							// The stored user name is the phone number that was entered, together
							// with the plain password, in the "login_data" preferences.
							editor.putString("userName", name);
							editor.putString("userPassWord", pass);
							// commit writes the preferences synchronously before the broadcast and
							// finish below.
							editor.commit();
							Intent intent = new Intent();
							// Receivers registered for this action string are told that the login
							// state changed.
							intent.setAction("csl.loginchangstate.broadcast");
							ECRegisterActivity.this.sendBroadcast(intent);
							finish();
							System.gc();
						} else {
							// These codes mean different things from those of the code request.
							// For example, 504 means "device already registered" here, but "wait
							// one minute" there. Any code not listed shows no message.
							switch (result.info) {
							case 501:
								Toast.makeText(ECRegisterActivity.this , "会员账号已存在!", 500).show();
								break;
							case 502:
								Toast.makeText(ECRegisterActivity.this , "注册失败!", 500).show();
								break;
							case 503:
								Toast.makeText(ECRegisterActivity.this , "接口异常!", 500).show();
								break;
							case 504:
								Toast.makeText(ECRegisterActivity.this , "此手机设备已经注册过了!", 500).show();
								break;
							case 505:
								Toast.makeText(ECRegisterActivity.this , "参数不正确!", 500).show();
								break;
							case 506:
								Toast.makeText(ECRegisterActivity.this , "验证码不存在，请先获取验证码!", 500).show();
								break;
							case 507:
								Toast.makeText(ECRegisterActivity.this , "验证码已超时，请重新获取!", 500).show();
								break;
							case 508:
								Toast.makeText(ECRegisterActivity.this , "验证失败!", 500).show();
								break;
								
								
							}
						}
					}
					
					@Override
					public void onError(int resultCode) {
						if (mCustomTweenProgressDialog != null) {
							mCustomTweenProgressDialog.dismiss();
							mCustomTweenProgressDialog = null;
						}
						// On a network error the dialog is closed and the screen stays open, so
						// the user can submit again.
						Toast.makeText(ECRegisterActivity.this , "网络状况不好,请检查网络...", 500).show();
					}
				});
				
			}
		}).start();
	}
	
	/**
	 * Drives the verification button during the countdown: disabled with a seconds label on each
	 * tick, then re-enabled at the end.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Once the countdown ends, the button is clickable again and its label asks for a new
			// code.
			verificationCodeBtn.setClickable(true);
			verificationCodeBtn.setText("重新验证");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickable is set to false on every tick, so the button stays disabled for the whole
			// countdown.
			verificationCodeBtn.setClickable(false);
			// The remaining time is truncated to whole seconds: 59800 ms shows as 59.
			verificationCodeBtn.setText((millisUntilFinished / 1000) + "秒后重新获取");
		}
	}
	
}
