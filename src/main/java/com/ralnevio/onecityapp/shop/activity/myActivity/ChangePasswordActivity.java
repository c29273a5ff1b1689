/*
 * Lets a logged-in user change their password. The button handler checks the three fields, shows a
 * progress dialog and passes the old and new passwords to a background thread. That thread submits
 * a changepassword action built with the id of the login entry cached under "isLogined". The
 * action's listener turns the server's info code into a message. On success it stores the new
 * password in the "login_data" preferences under the same key the login screen writes, then closes
 * the screen.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.ChangePasswordAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.ChangePasswordResult;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created on each valid submit and dismissed by both listener callbacks, so it must be
	 * assigned before the request thread starts.
	 */
	private CustomTweenProgressDialog progressDialog;
	private EditText oldPassEt,newOneEt,newTwoEt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		initView();
	}

	private void initView() {
		ImageView backIb = (ImageView) findViewById(R.id.return_iv);
		backIb.setOnClickListener(this);
		ImageView showAdImg = (ImageView) findViewById(R.id.show_ad_img);
		int screenWidth = DensityUtil.getDisplayMetrics(this).widthPixels;
		// Keeps the banner height at 327/720 of the screen width with integer division; for
		// example, 1080 px wide gives 1080*327/720 = 490 px.
		int titleBgHeight = screenWidth * 327 / 720;
		showAdImg.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, titleBgHeight));
		Button submitIb = (Button) findViewById(R.id.img_btn_sure);
		submitIb.setOnClickListener(this);
		
		oldPassEt = (EditText)findViewById(R.id.forgetInputoldPwd);
		newOneEt = (EditText)findViewById(R.id.forgetInputnewPwd);
		newTwoEt = (EditText)findViewById(R.id.forgetInputPwdagain);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			finish();
			System.gc();
			break;
		case R.id.img_btn_sure:
			String oldPass = oldPassEt.getText().toString().trim();
			String newOnePass = newOneEt.getText().toString().trim();
			String newTwoPass = newTwoEt.getText().toString().trim();
			// Checks run in a fixed order, and the first failure shows a toast and returns with no
			// request: empty fields, then new-password length, then mismatch, then reuse of the
			// old password. Values are trimmed first, so input of only spaces counts as empty.
			if(oldPass.isEmpty()||newOnePass.isEmpty()||newTwoPass.isEmpty()){
				Toast.makeText(this, "密码不能为空!", 0).show();
				return;
			}
			// Only the two new entries need at least 6 characters; the old password has no length
			// rule here.
			if(newOnePass.length()<6||newTwoPass.length()<6){
				Toast.makeText(this, "密码不能小于6位", 0).show();
				return;
			}
			if(!newOnePass.equals(newTwoPass)){
				Toast.makeText(this, "两次输入的新密码不一致!", 0).show();
				return;
			}
			// Both new entries are equal by this point, so comparing with the second is the same
			// as comparing with the first; old "abc123" with new "abc123" twice is refused here.
			if(oldPass.equals(newTwoPass)){
				Toast.makeText(this, "新密码不能与原密码一致!", 0).show();
				return;
			}
			progressDialog = new CustomTweenProgressDialog(this, "正在修改中...");
			progressDialog.show();
			changPassThread(oldPass,newOnePass);
			break;
		}
	}

	/**
	 * 修改密码的服务
	 */
	private void changPassThread(final String oldPass,final String newPass){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ChangePasswordAction action = new ChangePasswordAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "changepassword");
				// Assumes a login entry is cached; its id selects whose password is changed.
				LoginEntity result = (LoginEntity) DataCache.getInstance().get("isLogined");
				action.setUserId(result.id);
				action.setOldPass(oldPass);
				action.setNewPass(newPass);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<ChangePasswordResult>() {
					@Override
					public void onSucceed(ChangePasswordResult result) {
						// Going by the toasts, 500 is success, 501 failure, 504 a wrong old
						// password and 505 too short. Any other code shows nothing but still
						// reaches the dismiss below.
						switch (result.info) {
						case 500:
							Toast.makeText(ChangePasswordActivity.this, "密码修改成功!", 0).show();
							// Keeps the saved password in step with the one just set on the
							// server.
							saveLoginInfo(newPass);
							finish();
							System.gc();
							break;
						case 501:
							Toast.makeText(ChangePasswordActivity.this, "密码修改失败!", 0).show();
							break;
						case 504:
							Toast.makeText(ChangePasswordActivity.this, "原密码不正确!", 0).show();
							break;
						case 505:
							Toast.makeText(ChangePasswordActivity.this, "密码长度不够!", 0).show();
							break;
						}
						progressDialog.dismiss();
					}
					
					@Override
					public void onError(int resultCode) {
						progressDialog.dismiss();
					}
				});
			}
		}).start();
	}
	
	/**
	 * 保存修改后的密码
	 */
	private void saveLoginInfo(String pass) {
		// Writes only the password key; other entries in the file, such as the saved user name,
		// stay because the editor is not cleared.
		SharedPreferences sharedPreferences = getSharedPreferences("login_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userPassWord", pass);
		editor.commit();
	}
}
