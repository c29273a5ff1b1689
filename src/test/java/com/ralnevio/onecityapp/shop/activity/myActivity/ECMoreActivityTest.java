/*
 * Drives the More screen, reached from the My tab, through Robolectric against a stub SOAP server
 * that is started once per class and shared by every test. Helpers log a member in by calling the
 * server's memberlogin directly and caching the reply. They then follow each started intent by
 * building the activity it targets. Tests cover notifications per member, feedback with its empty
 * and logged-out cases, and the update check against the server's current version. They also cover
 * the about-us and share content of a started app, and logging out including the next start.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.service.UpdateService;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.WebViewActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

import org.json.JSONObject;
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

/** More: notifications, feedback, update check, about us, sharing the app, log out. */
@RunWith(RobolectricTestRunner.class)
public class ECMoreActivityTest {

	/**
	 * Shared by all tests in the class; any test that edits its data must put the data back, as
	 * the update test does.
	 */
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
		// Runs before every test; the logout test also calls it mid-test to act as an app restart.
		TestSupport.newProcess();
	}

	private static void logIn(String user, String password) throws Exception {
		// The reply carries the member as a JSON string under "msg". It is parsed into a
		// LoginEntity and cached under "isLogined". Calling this again replaces the cached member,
		// which is how the notifications test switches members.
		JSONObject args = new JSONObject().put("username", user).put("userpass", password);
		DataCache.getInstance().put("isLogined",
				new LoginEntity(new JSONObject(server.dispatch("memberlogin", args).getString("msg"))));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each started screen
		// is read once. A null intent fails here on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The same intent is passed in so the started screen receives its extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ECMoreActivity openMore(MyActivity my) {
		my.findViewById(R.id.my_more_item).performClick();
		return next(my, ECMoreActivity.class);
	}

	/** More, from the My tab of a started app (about and share read what the start loaded). */
	private static ECMoreActivity openMoreOfTheStartedApp() throws Exception {
		// Opens the main container, switches to the My tab and polls until the tab's hosted
		// activity is a MyActivity before using it.
		ECMainContainerActivity main = TestSupport.openMain();
		main.findViewById(R.id.tab_layout_my).performClick();
		TestSupport.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MyActivity);
		return openMore((MyActivity) main.getLocalActivityManager().getCurrentActivity());
	}

	private static List<String> notifications(NotificationInfoActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.notification_list);
		List<String> shown = new java.util.ArrayList<String>();
		// Each row is built fresh through the adapter and its time and message are joined by a
		// space, giving entries such as "2015-06-01 09:00:00 " followed by the message.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.point_time_tv)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_notification)).getText());
		}
		return shown;
	}

	@Test
	public void notificationsListTheMembersOwnAndTheGeneralOnes() throws Exception {
		logIn("zhangsan", "123456");
		ECMoreActivity more = openMore(Robolectric.buildActivity(MyActivity.class).setup().get());
		more.findViewById(R.id.notification_message_rl).performClick();
		NotificationInfoActivity screen = next(more, NotificationInfoActivity.class);
		// The list starts empty and fills once the server answers, so the test polls for rows
		// before reading them.
		TestSupport.waitFor(() -> ((ListView) screen.findViewById(R.id.notification_list)).getAdapter().getCount() > 0);
		assertEquals(java.util.Arrays.asList("2015-06-01 09:00:00 欢迎使用万博同城！", "2015-06-12 15:20:00 您的订单已发货。"),
				notifications(screen));

		// The same More screen now opens the list for the second member. Only the general notice
		// appears, which shows that the shipped-order notice belongs to the first member alone.
		logIn("lisi", "654321");
		more.findViewById(R.id.notification_message_rl).performClick();
		NotificationInfoActivity other = next(more, NotificationInfoActivity.class);
		TestSupport.waitFor(() -> ((ListView) other.findViewById(R.id.notification_list)).getAdapter().getCount() > 0);
		assertEquals(java.util.Arrays.asList("2015-06-01 09:00:00 欢迎使用万博同城！"), notifications(other));
	}

	@Test
	public void feedbackIsSentAndKeptButAnEmptyTextIsRefused() throws Exception {
		logIn("zhangsan", "123456");
		ECMoreActivity more = openMore(Robolectric.buildActivity(MyActivity.class).setup().get());
		more.findViewById(R.id.feedback_tv).performClick();
		FeedBackActivity feedback = next(more, FeedBackActivity.class);
		// With empty content the counter shows the full 200. After the 8 characters typed below it
		// shows 192, that is 200 - 8.
		assertEquals("200", text(feedback, R.id.length));

		// Submitting empty content only raises a toast.
		feedback.findViewById(R.id.title_submit).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		EditText content = (EditText) feedback.findViewById(R.id.content);
		shadowOf(feedback).setCurrentFocus(content); // the user typed into it
		content.setText("希望增加夜间模式");
		assertEquals("192", text(feedback, R.id.length));
		feedback.findViewById(R.id.title_submit).performClick();
		TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// After success the field is cleared and the server's feedbacks table holds the message
		// under the logged-in member's id.
		assertEquals("", content.getText().toString());
		JSONObject kept = server.getData().find("feedbacks", "message", "希望增加夜间模式");
		assertEquals("1", kept.getString("member_id"));
	}

	@Test
	public void loggedOutNotificationsAndFeedbackAskForALogin() throws Exception {
		ECMoreActivity more = openMore(Robolectric.buildActivity(MyActivity.class).setup().get());
		// With no member cached, the log-out button is hidden and notifications lead straight to
		// the login screen.
		assertEquals(View.GONE, more.findViewById(R.id.cancel_login_bt).getVisibility());
		more.findViewById(R.id.notification_message_rl).performClick();
		next(more, ECLoginActivity.class);

		more.findViewById(R.id.feedback_tv).performClick();
		FeedBackActivity feedback = next(more, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.content)).setText("你好");
		feedback.findViewById(R.id.title_submit).performClick();
		next(feedback, ECLoginActivity.class);
		assertEquals(0, server.getData().where("feedbacks", "message", "你好").size());
	}

	@Test
	public void checkingForAnUpdateSaysLatestOrOffersTheNewVersion() throws Exception {
		ECMoreActivity more = openMore(Robolectric.buildActivity(MyActivity.class).setup().get());
		more.findViewById(R.id.version_updating_tv).performClick();
		// With the seeded version the check only toasts that the app is up to date, and no dialog
		// appears.
		TestSupport.waitFor(() -> "已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());

		// Edits the shared server data in place so the next check offers version 1.2. The finally
		// block puts back "1.0" so later tests see the seed again.
		JSONObject current = server.getData().object("app").getJSONObject("current_version");
		current.put("version", "1.2");
		try {
			more.findViewById(R.id.version_updating_tv).performClick();
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("有新版本1.2! 您是否需要更新?", text(dialog, R.id.dialog_content));
			// Confirming starts UpdateService with the download URL in the "Key_Down_Url" extra.
			dialog.findViewById(R.id.confirm_btn).performClick();
			Intent service = shadowOf(more).getNextStartedService();
			assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
			assertTrue(service.getStringExtra("Key_Down_Url").endsWith("/download/wanbotongcheng.apk"));
		} finally {
			current.put("version", "1.0");
		}
	}

	/**
	 * Dialog counterpart of the Activity text helper, for reading dialog content views.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutUsShowsTheCompanyCallsItsPhoneAndOpensItsSite() throws Exception {
		ECMoreActivity more = openMoreOfTheStartedApp();
		more.findViewById(R.id.about_me_tv).performClick();
		AboutUsActivity about = next(more, AboutUsActivity.class);
		assertEquals("万博同城", text(about, R.id.about_show_company));
		assertEquals("025-86668888", text(about, R.id.about_show_phone));
		assertEquals("service@example.com", text(about, R.id.about_show_email));

		// The phone row asks first. Confirming fires ACTION_CALL with a tel: URI built from the
		// same number the screen shows.
		about.findViewById(R.id.rl_callPhone).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		assertEquals("电话:025-86668888", text(call, R.id.dialog_content));
		call.findViewById(R.id.confirm_btn).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:025-86668888", dial.getDataString());

		// The site row opens WebViewActivity with the address in the "uri_key" extra.
		about.findViewById(R.id.rl_intent).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("http://www.example.com/", site.getStringExtra("uri_key"));
	}

	@Test
	public void sharingTheAppHandsItsLinkToTheShareSheet() throws Exception {
		ECMoreActivity more = openMoreOfTheStartedApp();
		more.findViewById(R.id.shareapp_tv).performClick();
		// Sharing starts a chooser. The actual send intent is the one wrapped in its EXTRA_INTENT,
		// and its text is the slogan, a newline, then the app link.
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("万博同城", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("万博同城，同城生活好帮手\nhttp://www.example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void loggingOutShowsTheMyTabLoggedOutAndStopsTheAutoLogin() throws Exception {
		// Logs in through the login screen instead of the logIn helper, so whatever that screen
		// keeps for the next start is in place before logging out.
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.head_parent_rl).performClick();
		ECLoginActivity login = next(my, ECLoginActivity.class);
		((EditText) login.findViewById(R.id.registerInputNumber)).setText("zhangsan");
		((EditText) login.findViewById(R.id.regitsInputPass)).setText("123456");
		login.findViewById(R.id.submit_login_bt).performClick();
		// The My tab turns to its member view only after the login request answers.
		TestSupport.waitFor(() -> my.findViewById(R.id.my_self_info).getVisibility() == View.VISIBLE);

		ECMoreActivity more = openMore(my);
		// Logging out finishes More and switches My back to its login prompt. It also empties the
		// cached member and the stored user name.
		more.findViewById(R.id.cancel_login_bt).performClick();
		assertTrue(more.isFinishing());
		TestSupport.waitFor(() -> my.findViewById(R.id.my_login_tv).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, my.findViewById(R.id.my_self_info).getVisibility());
		assertNull(DataCache.getInstance().get("isLogined"));
		assertEquals("", more.getSharedPreferences("login_data", Context.MODE_PRIVATE).getString("userName", ""));

		// A fresh process and app start. The sleep and wait give the start time to attempt an
		// auto-login, and the cache must still hold no member.
		TestSupport.newProcess();
		TestSupport.openMain();
		Thread.sleep(300);
		TestSupport.waitFor(() -> true);
		assertNull(DataCache.getInstance().get("isLogined"));
	}
}
