/*
 * Robolectric tests of the profile settings screen and password change against a stub SOAP server.
 * Logging in goes through the server's memberlogin call and caches the LoginEntity built from the
 * reply. Each profile field is edited in its own sub-screen, whose result is handed back to the
 * settings screen by hand. Saving is then checked on the My tab, in the cache and in the server's
 * data. The avatar test writes a real PNG where the screen asked for it, then downloads the
 * uploaded file to compare bytes.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.utils.ClearEditText;
import com.ralnevio.wanbotongcheng.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.soap.SoapServer;

/** Editing the profile (with the avatar upload) and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class MySelfSettingActivityTest {

	private static SoapServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startSoap();
		// Set once for the class, before any screen starts, so that avatar uploads go to the stub
		// server.
		System.setProperty("upload.url", server.getUploadUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void newProcess() {
		TestSupport.newProcess();
	}

	private static void logIn(String user, String password) throws Exception {
		JSONObject args = new JSONObject().put("username", user).put("userpass", password);
		// Unlike a bare id, this entity is built from the member record the server returns, so the
		// settings screen has profile fields to show.
		DataCache.getInstance().put("isLogined",
				new LoginEntity(new JSONObject(server.dispatch("memberlogin", args).getString("msg"))));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the row of the caller and returns the screen it opened with the intent that opened it. */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** Hands the result the sub-screen set to the screen that started it. */
	private static void giveResult(Activity caller, Intent request, Activity sub) {
		// The sub-screen must have finished itself before its result code and intent are passed
		// on.
		assertTrue(sub.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	private static MySelfSettingActivity openSettings(MyActivity my) throws Exception {
		MySelfSettingActivity settings = open(click(my, R.id.head_parent_rl), MySelfSettingActivity.class);
		// Waits until the profile has loaded, shown by the nickname no longer reading as the
		// not-set placeholder.
		TestSupport.waitFor(() -> !text(settings, R.id.nickname_setting_tv).equals("未设置"));
		return settings;
	}

	/** Picks a picture in the gallery: the gallery writes its crop where the screen asked. */
	private static byte[] pickFromGallery(MySelfSettingActivity settings, boolean writeIt) throws Exception {
		settings.findViewById(R.id.head_item).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.photo_llyout).performClick();
		// The gallery option starts an ACTION_PICK intent whose EXTRA_OUTPUT names the file where
		// the crop must be written.
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Builds a 20 by 20 PNG in memory with javax.imageio; its bytes are later compared with
		// the uploaded file.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] picture = png.toByteArray();
		// When writeIt is false the file is never written, which the failure test uses to make the
		// upload fail.
		if (writeIt) {
			File file = new File(output.getPath());
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(picture);
			}
		}
		// The result intent carries no data, so the screen has to read the picture from the file
		// it named.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent());
		return picture;
	}

	private static byte[] get(String address) throws Exception {
		try (InputStream in = new URL(address).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Downloads the file at the address, so the uploaded avatar can be compared byte for
			// byte.
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	@Test
	public void editingTheProfileSavesItAndTheMyTabShowsIt() throws Exception {
		logIn("zhangsan", "123456");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		MySelfSettingActivity settings = openSettings(my);
		assertEquals("张三", text(settings, R.id.nickname_setting_tv));
		assertEquals("爱吃爱玩", text(settings, R.id.signContentTv));
		assertEquals("男", text(settings, R.id.sex_name_tv));
		assertEquals("1990-01-15", text(settings, R.id.age_setting_tv));
		assertEquals("江苏省-南京市", text(settings, R.id.city_setting_tv));

		Intent request = click(settings, R.id.nickname_item);
		PhoneSettingActivity nick = open(request, PhoneSettingActivity.class);
		((ClearEditText) nick.findViewById(R.id.phone_et)).getEditText().setText("张三丰");
		nick.findViewById(R.id.save_tv).performClick();
		giveResult(settings, request, nick);

		request = click(settings, R.id.sign_item);
		SignSettingActivity sign = open(request, SignSettingActivity.class);
		((EditText) sign.findViewById(R.id.et_sign)).setText("天天向上");
		sign.findViewById(R.id.save_tv).performClick();
		giveResult(settings, request, sign);

		request = click(settings, R.id.sex_item);
		SexSettingActivity sex = open(request, SexSettingActivity.class);
		sex.findViewById(R.id.sex_gril_rl).performClick();
		giveResult(settings, request, sex);

		request = click(settings, R.id.age_item);
		BirthdaySettingActivity birthday = open(request, BirthdaySettingActivity.class);
		DatePicker picker = (DatePicker) birthday.findViewById(R.id.birthday_picker);
		assertEquals(1990, picker.getYear());
		// DatePicker months count from 0, so month 4 is May, and the screen then shows 1991-05-20.
		picker.updateDate(1991, 4, 20);
		birthday.findViewById(R.id.birthday_save_tv).performClick();
		giveResult(settings, request, birthday);

		request = click(settings, R.id.city_item);
		ProvinceActivity province = open(request, ProvinceActivity.class);
		ListView provinces = (ListView) province.findViewById(R.id.provice_list);
		TestSupport.waitFor(() -> provinces.getAdapter().getCount() == 2);
		// The second province is picked; it opens a city screen with a request of its own.
		provinces.performItemClick(provinces.getAdapter().getView(1, null, provinces), 1, 1);
		Intent cityRequest = shadowOf(province).getNextStartedActivity();
		CityActivity city = open(cityRequest, CityActivity.class);
		ListView cities = (ListView) city.findViewById(R.id.provice_list);
		assertEquals("杭州", ((TextView) cities.getAdapter().getView(0, null, cities)
				.findViewById(R.id.tv_my_listview_item)).getText().toString());
		cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
		// Results travel back in order: the city's result to the province screen first, then the
		// province's result to settings.
		giveResult(province, cityRequest, city);
		giveResult(settings, request, province);

		assertEquals("张三丰", text(settings, R.id.nickname_setting_tv));
		assertEquals("天天向上", text(settings, R.id.signContentTv));
		assertEquals("女", text(settings, R.id.sex_name_tv));
		assertEquals("1991-05-20", text(settings, R.id.age_setting_tv));
		assertEquals("浙江-杭州", text(settings, R.id.city_setting_tv));

		byte[] picture = pickFromGallery(settings, true);
		TestSupport.waitFor(() -> "上传成功,请保存!".equals(ShadowToast.getTextOfLatestToast()));

		settings.findViewById(R.id.save_tv).performClick();
		TestSupport.waitFor(() -> settings.isFinishing());
		TestSupport.waitFor(() -> "张三丰".equals(text(my, R.id.nick_name_tv)));
		assertEquals("杭州市", text(my, R.id.address_tv));

		// Saving reached the server: the signature, the female choice stored as 2, the birthday as
		// shown, and the chosen city's id.
		JSONObject member = server.getData().find("users", "id", 1);
		assertEquals("天天向上", member.getString("isign"));
		assertEquals(2, member.getInt("sex"));
		assertEquals("1991-05-20", member.getString("birthday"));
		assertEquals(21, member.getInt("city_id"));
		// The avatar address in the cached login points into the stub's upload folder and serves
		// exactly the bytes that were written.
		String avatar = ((LoginEntity) DataCache.getInstance().get("isLogined")).headimage;
		assertTrue(avatar, avatar.contains("/upload/chat_icon/"));
		assertArrayEquals(picture, get(avatar));
	}

	@Test
	public void aTakenNicknameAndAFailedUploadAreReported() throws Exception {
		logIn("jinling", "shop888");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		MySelfSettingActivity settings = openSettings(my);

		// Another member logs in, and the picked file is never written, so the upload fails.
		pickFromGallery(settings, false);
		TestSupport.waitFor(() -> "上传失败,请重新上传!".equals(ShadowToast.getTextOfLatestToast()));

		Intent request = click(settings, R.id.nickname_item);
		PhoneSettingActivity nick = open(request, PhoneSettingActivity.class);
		((ClearEditText) nick.findViewById(R.id.phone_et)).getEditText().setText("李四");
		nick.findViewById(R.id.save_tv).performClick();
		giveResult(settings, request, nick);
		settings.findViewById(R.id.save_tv).performClick();
		// A nickname already used by another member is refused on save: the screen stays open, its
		// dialog is closed, and member 3 keeps the old nickname on the server.
		TestSupport.waitFor(() -> "昵称已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(settings.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("金陵小馆", server.getData().find("users", "id", 3).getString("nickname"));
	}

	@Test
	public void aChangedPasswordIsTheOneTheNextStartLogsInWith() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// With no one logged in, the header opens the login screen instead of settings.
		ECLoginActivity login = open(click(my, R.id.head_parent_rl), ECLoginActivity.class);
		((EditText) login.findViewById(R.id.registerInputNumber)).setText("lisi");
		((EditText) login.findViewById(R.id.regitsInputPass)).setText("654321");
		login.findViewById(R.id.submit_login_bt).performClick();
		TestSupport.waitFor(() -> login.isFinishing());

		MySelfSettingActivity settings = openSettings(my);
		ChangePasswordActivity change = open(click(settings, R.id.chang_password_rl), ChangePasswordActivity.class);
		((EditText) change.findViewById(R.id.forgetInputoldPwd)).setText("654321");
		((EditText) change.findViewById(R.id.forgetInputnewPwd)).setText("lisi2015");
		((EditText) change.findViewById(R.id.forgetInputPwdagain)).setText("lisi2015");
		change.findViewById(R.id.img_btn_sure).performClick();
		TestSupport.waitFor(() -> change.isFinishing());
		assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());

		// After a fresh process, opening the main screen logs in again without user input, using
		// the saved preferences, which now hold the new password.
		TestSupport.newProcess();
		TestSupport.openMain();
		TestSupport.waitFor(() -> DataCache.getInstance().get("isLogined") != null);
		assertEquals("lisi", ((LoginEntity) DataCache.getInstance().get("isLogined")).username);
		assertEquals("lisi2015", RuntimeEnvironment.getApplication()
				.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userPassWord", ""));
	}

	@Test
	public void aPasswordChangeIsRefusedAsTheCodeSays() throws Exception {
		logIn("zhangsan", "123456");
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// These toasts are read right after the click without waiting, so each check must answer
		// at once: a 5-character password, a mismatched repeat, and a new password equal to the
		// old one.
		String[][] tries = { { "123456", "abc12", "abc12", "密码不能小于6位" },
				{ "123456", "abcdef", "abcdeg", "两次输入的新密码不一致!" },
				{ "123456", "123456", "123456", "新密码不能与原密码一致!" } };
		for (String[] t : tries) {
			((EditText) change.findViewById(R.id.forgetInputoldPwd)).setText(t[0]);
			((EditText) change.findViewById(R.id.forgetInputnewPwd)).setText(t[1]);
			((EditText) change.findViewById(R.id.forgetInputPwdagain)).setText(t[2]);
			change.findViewById(R.id.img_btn_sure).performClick();
			assertEquals(t[3], ShadowToast.getTextOfLatestToast());
		}
		((EditText) change.findViewById(R.id.forgetInputoldPwd)).setText("654321");
		((EditText) change.findViewById(R.id.forgetInputnewPwd)).setText("abcdef");
		((EditText) change.findViewById(R.id.forgetInputPwdagain)).setText("abcdef");
		change.findViewById(R.id.img_btn_sure).performClick();
		// A wrong old password is refused by the server, so the toast is awaited; the stored
		// password stays at its old value.
		TestSupport.waitFor(() -> "原密码不正确!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		assertEquals("123456", server.getData().find("users", "id", 1).getString("userpass"));
	}
}
