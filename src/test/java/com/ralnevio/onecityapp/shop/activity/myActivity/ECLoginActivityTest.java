/*
 * Walks through the My tab's account screens against the shared SOAP server: logging in,
 * registering a new mobile number with an SMS code, and resetting a forgotten password. Each flow
 * clicks through the real screens, building the next screen from the intent the previous one
 * started. The SMS code is read from the server's msg_codes table. Outcomes are checked in
 * DataCache's isLogined entry, the login_data preferences and the server's users table, and
 * refusals are checked through the latest toast.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

/** Log in, register with an SMS code, reset a forgotten password: from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class ECLoginActivityTest {

	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() {
		TestSupport.newProcess();
	}

	/** The screen the last click opened, started as the system would. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the last click started a different screen, then builds and fully sets
		// up the screen from the recorded intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForToast(String text) throws Exception {
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The code the stand-in "sent" by SMS to the number. */
	private static String smsCode(String mobile) throws Exception {
		// The code the server stored for that number when the send button was pressed; if no row
		// exists, find gives null and this call throws.
		return server.getData().find("msg_codes", "mobile", mobile).getString("code");
	}

	private static ECLoginActivity openLogin() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Tapping the header while logged out opens the login screen.
		my.findViewById(R.id.head_parent_rl).performClick();
		return next(my, ECLoginActivity.class);
	}

	private static LoginEntity logIn(ECLoginActivity login, String user, String password) throws Exception {
		type(login, R.id.registerInputNumber, user);
		type(login, R.id.regitsInputPass, password);
		login.findViewById(R.id.submit_login_bt).performClick();
		// A successful login closes the screen, so waiting for it to finish means the answer has
		// been handled before the stored user is read.
		TestSupport.waitFor(() -> login.isFinishing());
		return (LoginEntity) DataCache.getInstance().get("isLogined");
	}

	@Test
	public void loggingInShowsTheUserOnTheMyTab() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// While logged out, the My tab shows its login prompt.
		assertEquals(View.VISIBLE, my.findViewById(R.id.my_login_tv).getVisibility());
		my.findViewById(R.id.head_parent_rl).performClick();
		ECLoginActivity login = next(my, ECLoginActivity.class);

		assertEquals("1", logIn(login, "zhangsan", "123456").id);
		// The My tab refreshes after the login screen closes and then shows the user's profile
		// data from the server.
		TestSupport.waitFor(() -> my.findViewById(R.id.my_self_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, my.findViewById(R.id.my_login_tv).getVisibility());
		assertEquals("张三", text(my, R.id.nick_name_tv));
		assertEquals("南京市", text(my, R.id.address_tv));
		assertEquals("已签到3天", text(my, R.id.sign_number_day));
		assertEquals("zhangsan", login.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userName", ""));
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordIsRefused() throws Exception {
		ECLoginActivity login = openLogin();
		type(login, R.id.registerInputNumber, "zhangsan");
		// The empty-field check runs before any request, so the toast is already there without
		// waiting.
		login.findViewById(R.id.submit_login_bt).performClick();
		assertEquals("用户名或密码不能为空!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.regitsInputPass, "12345");
		login.findViewById(R.id.submit_login_bt).performClick();
		// A wrong password is refused by the server, so the test must wait for the toast;
		// afterwards nobody is logged in.
		waitForToast("用户名或密码错误!");
		assertFalse(login.isFinishing());
		assertNull(DataCache.getInstance().get("isLogined"));
	}

	@Test
	public void registeringWithTheSmsCodeLogsTheNewMemberIn() throws Exception {
		ECLoginActivity login = openLogin();
		login.findViewById(R.id.regist_tv).performClick();
		ECRegisterActivity register = next(login, ECRegisterActivity.class);
		// Opening registration also closes the login screen.
		assertTrue(login.isFinishing());

		type(register, R.id.registerInputNumber, "13900000001");
		register.findViewById(R.id.btn_verification_code).performClick();
		waitForToast("发送成功!");
		type(register, R.id.regitsInputYz, smsCode("13900000001"));
		type(register, R.id.regitsInputPass, "secret1");
		type(register, R.id.regitsInputAgainPass, "secret1");
		// The terms box starts checked.
		assertTrue(((CheckBox) register.findViewById(R.id.check_iv)).isChecked());
		register.findViewById(R.id.submit_yes_bt).performClick();

		TestSupport.waitFor(() -> register.isFinishing());
		LoginEntity member = (LoginEntity) DataCache.getInstance().get("isLogined");
		assertEquals("13900000001", member.username);
		assertEquals("secret1", server.getData().find("users", "username", "13900000001").getString("userpass"));
		assertEquals("secret1", register.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userPassWord", ""));
	}

	@Test
	public void registrationRefusesWhatTheCodeRefuses() throws Exception {
		ECRegisterActivity register = Robolectric.buildActivity(ECRegisterActivity.class).setup().get();
		type(register, R.id.registerInputNumber, "13800000001");
		register.findViewById(R.id.btn_verification_code).performClick();
		// This number already belongs to a member, so no code is sent.
		waitForToast("会员账号已存在!");

		type(register, R.id.registerInputNumber, "13900000002");
		register.findViewById(R.id.btn_verification_code).performClick();
		waitForToast("发送成功!");
		String code = smsCode("13900000002");
		type(register, R.id.regitsInputYz, code);
		type(register, R.id.regitsInputPass, "secret1");
		type(register, R.id.regitsInputAgainPass, "secret2");
		register.findViewById(R.id.submit_yes_bt).performClick();
		// Each local check runs before any request, so its toast is asserted straight away; each
		// fix leaves only the next error.
		assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());

		type(register, R.id.regitsInputAgainPass, "secret1");
		((CheckBox) register.findViewById(R.id.check_iv)).setChecked(false);
		register.findViewById(R.id.submit_yes_bt).performClick();
		assertEquals("未同意同城服务条款,不能注册", ShadowToast.getTextOfLatestToast());

		((CheckBox) register.findViewById(R.id.check_iv)).setChecked(true);
		type(register, R.id.regitsInputPass, "12345");
		type(register, R.id.regitsInputAgainPass, "12345");
		register.findViewById(R.id.submit_yes_bt).performClick();
		assertEquals("密码不能少于6位!", ShadowToast.getTextOfLatestToast());

		type(register, R.id.regitsInputPass, "secret1");
		type(register, R.id.regitsInputAgainPass, "secret1");
		// Picks a six-digit code that differs from the one sent, so the server must refuse it.
		type(register, R.id.regitsInputYz, code.equals("000000") ? "111111" : "000000");
		register.findViewById(R.id.submit_yes_bt).performClick();
		waitForToast("验证失败!");
		assertFalse(register.isFinishing());
		// A refused code creates no user.
		assertNull(server.getData().find("users", "username", "13900000002"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		ECLoginActivity login = openLogin();
		login.findViewById(R.id.forget_pass_tv).performClick();
		ForgetPassWrodActivity forget = next(login, ForgetPassWrodActivity.class);
		type(forget, R.id.et_putPhone, "13800000002");
		forget.findViewById(R.id.code_tv).performClick();
		waitForToast("发送成功!");
		type(forget, R.id.et_validateCode, smsCode("13800000002"));
		forget.findViewById(R.id.next_tv).performClick();
		// A correct code closes this screen and opens the change-password screen.
		TestSupport.waitFor(() -> forget.isFinishing());

		ForgetPassChangeActivity change = next(forget, ForgetPassChangeActivity.class);
		type(change, R.id.et_putPass, "newpass1");
		type(change, R.id.et_putPassAgain, "newpass1");
		change.findViewById(R.id.submit_tv).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button of the confirmation dialog closes the change screen.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> change.isFinishing());

		// The new password now logs in lisi, id 2, through the login screen opened at the start.
		assertEquals("2", logIn(login, "lisi", "newpass1").id);
	}

	@Test
	public void resettingRefusesAnUnknownNumberAndAWrongCode() throws Exception {
		ForgetPassWrodActivity forget = Robolectric.buildActivity(ForgetPassWrodActivity.class).setup().get();
		type(forget, R.id.et_putPhone, "13911112222");
		forget.findViewById(R.id.code_tv).performClick();
		waitForToast("不存在已注册的手机号!");

		type(forget, R.id.et_putPhone, "13800000004");
		forget.findViewById(R.id.code_tv).performClick();
		waitForToast("发送成功!");
		// As in registration, the code is chosen to differ from the one sent.
		type(forget, R.id.et_validateCode, smsCode("13800000004").equals("000000") ? "111111" : "000000");
		forget.findViewById(R.id.next_tv).performClick();
		waitForToast("验证码错误");
		assertFalse(forget.isFinishing());
		// A wrong try leaves the sent code on the server.
		assertNotNull(server.getData().find("msg_codes", "mobile", "13800000004"));
	}
}
