/*
 * Final step of a password reset for a phone number passed in through the PHONE_KEY extra. The
 * user enters the new password twice, and the input is checked for emptiness, a minimum length of
 * six and a match. A ResetPasswordAction carrying the phone and the new password is then built on
 * a worker thread and passed to ProtocolManager. Result 500 opens a dialog whose button closes the
 * screen, 501 and 504 show toasts, and other codes show nothing.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.ResetPasswordAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.ResetPasswordResult;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.wanbotongcheng.R;

public class ForgetPassChangeActivity extends BaseActivity implements View.OnClickListener{

	private EditText putPassWord,putPassAgainWord;
	private String mPhone;
	/**
	 * Callers must put the phone number under this key. onCreate reads it through getExtras, so
	 * the starting intent has to carry extras.
	 */
	public static final String PHONE_KEY = "phone_values";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pass_change_layout);
		initView();
		Bundle extras = getIntent().getExtras();
		// The phone number is read only after the views are set up. It is used only when a reset
		// is submitted.
		mPhone = extras.getString(PHONE_KEY);
	}
	
	private void initView() {
		ImageView titleIv = (ImageView) findViewById(R.id.title_iv_bg);
		int screenWidth = DensityUtil.getDisplayMetrics(this).widthPixels;
		// Keeps the title image at a 720:327 ratio. A 1080-pixel width gives 353160 / 720 = 490.
		int titleBgHeight = screenWidth*327/720;
		LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(screenWidth, titleBgHeight);
		titleIv.setLayoutParams(parmas);
		
		ImageView lineIv = (ImageView) findViewById(R.id.forget_imagv);
		// Keeps the divider image at a 640:81 ratio. A 1080-pixel width gives 87480 / 640 = 136.
		int lineHeight =screenWidth*81/640;
		LinearLayout.LayoutParams lineParmas = new LinearLayout.LayoutParams(screenWidth, lineHeight);
		// LayoutParams margins are in pixels, so these are 20 and 10 raw pixels regardless of
		// screen density.
		lineParmas.topMargin = 20;
		lineParmas.bottomMargin = 10;
		lineIv.setLayoutParams(lineParmas);
		
		putPassWord = (EditText) findViewById(R.id.et_putPass);
		putPassAgainWord = (EditText) findViewById(R.id.et_putPassAgain);
		ImageView backIb = (ImageView) findViewById(R.id.ec_back);
		TextView submitTv = (TextView) findViewById(R.id.submit_tv);
		backIb.setOnClickListener(this);
		submitTv.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			System.gc();
			break;
		case R.id.submit_tv:
			String passOne = putPassWord.getText().toString().trim();
			String passTwo = putPassAgainWord.getText().toString().trim();
			// The checks run in this order: empty, then too short, then mismatch. Two entries of
			// "abc12" stop at the length check.
			if(passOne.isEmpty() || passTwo.isEmpty()){
				Toast.makeText(this , "密码不能为空!", 500).show();
			}else if(passOne.length() < 6 || passTwo.length() < 6){
				Toast.makeText(this , "密码长度不能少于6位!", 500).show();
			}else if(!passOne.equals(passTwo) ){
				Toast.makeText(this , "两次输入的密码不一致!", 500).show();
			}else{
				// Only the first password is sent, since the checks above guarantee that both
				// entries are equal.
				resetCodeThread(passOne);
			}
			break;
		}
		
	}
	private void resetCodeThread(final String password){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ResetPasswordAction mResetPasswordAction = new ResetPasswordAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "resetpassword");
				mResetPasswordAction.setMobile(mPhone);
				mResetPasswordAction.setNewPass(password);
				ProtocolManager.getProtocolManager().submitAction(mResetPasswordAction);
				mResetPasswordAction.setActionListener(new SoapAction.ActionListener<ResetPasswordResult>() {
					
					@Override
					public void onSucceed(ResetPasswordResult result) {
						// Only 500, 501 and 504 produce feedback. Any other info value leaves the
						// screen unchanged.
						switch(result.info){
						case 500:
//							重置密码成功后弹框显示并提示  且返回登录界面
							AlertDialog.Builder dialog = new AlertDialog.Builder(ForgetPassChangeActivity.this);
							dialog.setTitle("提示");
							dialog.setMessage("重置密码成功,返回登录界面");
							dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The screen closes only when the dialog button is pressed,
									// not when the dialog appears.
									ForgetPassChangeActivity.this.finish();
									System.gc();
								}
							});
							
							dialog.create().show();
							break;
						case 501:
							Toast.makeText(ForgetPassChangeActivity.this , "密码重置失败!", 500).show();
							break;
						case 504:
							Toast.makeText(ForgetPassChangeActivity.this , "参数不正确!", 500).show();
							break;

						}
					}
					
					@Override
					public void onError(int resultCode) {
						// Network errors show the same text as result 501.
						Toast.makeText(ForgetPassChangeActivity.this , "密码重置失败!", 500).show();
					}
				});
				
			}
		}).start();
	}
	
}
