/*
 * Runs a two-step password reset: the user requests an SMS code for a phone number, then submits
 * the phone and code for the server to check. onClick first checks for empty fields, then starts a
 * background thread that builds a SOAP action, submits it through the shared ProtocolManager and
 * attaches a listener. That listener maps the numeric result.info either to a toast or to the next
 * screen. A successful code request starts the shared 60-second TimeCount, which locks the code
 * button while it counts down. A successful validation hands the phone number to
 * ForgetPassChangeActivity and closes this screen.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.RequestMsgCodeAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.ValidateMsgCodeAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.RequestMsgCodeResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.ValidateMsgCodeResult;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.wanbotongcheng.R;

public class ForgetPassWrodActivity extends BaseActivity implements View.OnClickListener {
	private EditText mPhoneEt, mCodeEt;
	private TextView mCodeTv;
	/**
	 * Created once in initView and reused for every successful code request, so a second start
	 * restarts the same countdown; onDestroy cancels it so no tick touches the views after the
	 * activity is gone.
	 */
	private TimeCount mTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_passwrod_layout);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Guards the case where initView never ran and the timer was never built.
		if (mTime != null) {
			mTime.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ImageView titleIv = (ImageView) findViewById(R.id.title_iv_bg);
		int screenWidth = DensityUtil.getDisplayMetrics(this).widthPixels;
		// Keeps the header image at a 291:640 height-to-width ratio using integer arithmetic; a
		// 1080 px wide screen gives 1080*291/640 = 491 px.
		int titleBgHeight = screenWidth * 291 / 640;
		titleIv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
				titleBgHeight));
		ImageView lineIv = (ImageView) findViewById(R.id.forget_imagv);
		// The divider image uses the same width-relative scaling at 81:640, so 1080 px wide gives
		// 87480/640 = 136 px.
		int lineHeight = screenWidth * 81 / 640;
		LinearLayout.LayoutParams lineParmas = new LinearLayout.LayoutParams(
				screenWidth, lineHeight);
		// These margins are raw pixels and are not scaled for screen density.
		lineParmas.topMargin = 20;
		lineParmas.bottomMargin = 10;
		lineIv.setLayoutParams(lineParmas);

		ImageView backIb = (ImageView) findViewById(R.id.ec_back);
		TextView nextTv = (TextView) findViewById(R.id.next_tv);
		mPhoneEt = (EditText) findViewById(R.id.et_putPhone);
		mCodeEt = (EditText) findViewById(R.id.et_validateCode);
		mCodeTv = (TextView) findViewById(R.id.code_tv);
		backIb.setOnClickListener(this);
		nextTv.setOnClickListener(this);
		mCodeTv.setOnClickListener(this);
		// Total length 60 000 ms with a tick every 1 000 ms; the timer is only built here and is
		// started later from the code-request callback.
		mTime = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			System.gc();
			break;
		case R.id.next_tv:
			// Both fields are trimmed, so whitespace-only input counts as empty and no request is
			// sent.
			String mPhone = mPhoneEt.getText().toString().trim();
			String code = mCodeEt.getText().toString().trim();
			if (mPhone.isEmpty() || code.isEmpty()) {
				Toast.makeText(ForgetPassWrodActivity.this, "手机号码或验证码不能为空!",
						500).show();
			} else {
				// 下一步
				vaildateCodeThread(mPhone, code);
			}
			break;
		case R.id.code_tv:
			// Requesting a code needs only the phone number; whatever is in the code field is
			// ignored here.
			String phone = mPhoneEt.getText().toString().trim();
			if (phone.isEmpty()) {
				Toast.makeText(ForgetPassWrodActivity.this, "手机号码不能为空!", 500)
						.show();
			} else {
				sendCodeThread(phone);
			}
			break;
		}
	}

	/**
	 * 验证验证码的线程
	 * 
	 * @param phone
	 * @param code
	 */
	private void vaildateCodeThread(final String phone, final String code) {
		// The network request runs off the main thread; phone and code are the trimmed values
		// captured at click time, so later edits do not affect this request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ValidateMsgCodeAction action = new ValidateMsgCodeAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "validatemsgcode");
				action.setMobile(phone);
				action.setValidateCode(code);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<ValidateMsgCodeResult>() {

					@Override
					public void onSucceed(ValidateMsgCodeResult result) {
						// Only status 500 moves forward; any value not listed below falls through
						// with no feedback at all.
						switch (result.info) {
						case 500:
							Intent intent = new Intent(
									ForgetPassWrodActivity.this,
									ForgetPassChangeActivity.class);
							// The next screen receives the validated phone number under the
							// phone_values key.
							intent.putExtra("phone_values", phone);
							startActivity(intent);
							ForgetPassWrodActivity.this.finish();
							System.gc();
							break;
						case 501:// 验证码错误
							Toast.makeText(ForgetPassWrodActivity.this,
									"验证码错误", 500).show();
							break;
						case 502:// 手机号码不存在
							Toast.makeText(ForgetPassWrodActivity.this,
									"手机号码不存在", 500).show();
							break;
						case 503:// 接口异常
							Toast.makeText(ForgetPassWrodActivity.this,
									"接口异常", 500).show();
							break;
						case 504: // 手机号码不存在
							Toast.makeText(ForgetPassWrodActivity.this,
									"手机号码不存在", 500).show();
							break;
						case 505:// 验证码已失效，请重新获取
							Toast.makeText(ForgetPassWrodActivity.this,
									"验证码已失效，请重新获取", 500).show();
							break;
						}
					}

					@Override
					public void onError(int resultCode) {
						Toast.makeText(ForgetPassWrodActivity.this, "网络异常!",
								500).show();

					}
				});
			}
		}).start();
	}

	/**
	 * 获取验证码线程
	 * 
	 * @param phone
	 */
	private void sendCodeThread(final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestMsgCodeAction action = new RequestMsgCodeAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "requestmsgcode");
				action.setcodeType(2);
				action.setPhoneNumber(phone);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<RequestMsgCodeResult>() {

					@Override
					public void onSucceed(RequestMsgCodeResult result) {
						// Status values not listed in this switch reach default and show nothing.
						switch (result.info) {
						case 500:
							// The countdown starts only on status 500, so any failed request
							// leaves the button clickable for an immediate retry.
							mTime.start();
							Toast.makeText(ForgetPassWrodActivity.this, "发送成功!",
									500).show();
							break;
						case 501:
							Toast.makeText(ForgetPassWrodActivity.this, "发送失败!",
									500).show();
							break;
						case 502:
							Toast.makeText(ForgetPassWrodActivity.this,
									"手机号码不正确!", 500).show();
							break;
						case 503:
							Toast.makeText(ForgetPassWrodActivity.this, "接口异常!", 500)
									.show();
							break;
						case 504:
							Toast.makeText(ForgetPassWrodActivity.this,
									"请在一分钟后再获取新的验证码!", 500).show();
							break;
						case 505:
							Toast.makeText(ForgetPassWrodActivity.this,
									"此手机设备已经注册过了!", 500).show();
							break;
						case 506:
							Toast.makeText(ForgetPassWrodActivity.this,
									"会员账号已存在!", 500).show();
							break;
						case 507:
							Toast.makeText(ForgetPassWrodActivity.this,
									"不存在已注册的手机号!", 500).show();
							break;

						default:
							break;
						}
					}

					@Override
					public void onError(int resultCode) {
						Toast.makeText(ForgetPassWrodActivity.this, "网络异常!",
								500).show();

					}
				});
			}
		}).start();
	}

	/**
	 * Inner class so its callbacks can reach mCodeTv directly; onTick disables the button and
	 * onFinish enables it again.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCodeTv.setClickable(true);
			mCodeTv.setText("重新验证");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is cleared on every tick, which blocks further code requests until
			// onFinish runs.
			mCodeTv.setClickable(false);
			// Integer division truncates the time left, so 42 500 ms remaining shows 42.
			mCodeTv.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
