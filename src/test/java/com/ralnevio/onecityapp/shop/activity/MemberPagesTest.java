/*
 * Robolectric tests that open each member screen, check its title and check that its back control
 * finishes it. The web screens are also checked for the page they load, which is built from the
 * user id passed as an extra. The weibo settings screen is checked for its two switches, which
 * toggle on a click.
 */
package com.ralnevio.onecityapp.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralnevio.wanbotongcheng.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member's web pages (credits, VIP card), the union page and the weibo settings. */
@RunWith(RobolectricTestRunner.class)
public class MemberPagesTest {

	/**
	 * The user id is put in the intent as an int extra; the loaded page addresses end with that
	 * id.
	 */
	private static <T extends Activity> T open(Class<T> screen, int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("userid", userId);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theCreditsPageShowsTheUsersCreditsAndKeepsItsLinksInside() {
		MyCreditsActivity a = open(MyCreditsActivity.class, 7);
		assertEquals("我的积分", text(a, R.id.ec_title));
		WebView web = (WebView) a.findViewById(R.id.wv_credits);
		assertEquals("http://www.score-host.example/wweb35/score.php?accid=36&fromApp=1&userid=7",
				shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The client returns true and loads the link in the same WebView itself, so followed links
		// stay inside the screen.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.score-host.example/rules.php"));
		assertEquals("http://www.score-host.example/rules.php", shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.ec_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theVipCardPageShowsTheUsersCard() {
		bangzhuka a = open(bangzhuka.class, 7);
		assertEquals("我的帮主卡", text(a, R.id.ec_title));
		WebView web = (WebView) a.findViewById(R.id.wv_bangzhuka);
		assertEquals("http://portal.example/wweb35/vipcard.php?accid=35&fromApp=1&userid=7", shadowOf(web).getLastLoadedUrl());
		a.findViewById(R.id.ec_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theUnionPageOpensAndCloses() {
		// Built without an intent, because the union screen needs no extras.
		UnionActivity a = Robolectric.buildActivity(UnionActivity.class).setup().get();
		assertEquals("商家联盟", text(a, R.id.ec_title));
		a.findViewById(R.id.ec_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theWeiboSettingsOpenWithTheirTwoSwitches() {
		MicroBlogActivity a = Robolectric.buildActivity(MicroBlogActivity.class).setup().get();
		assertEquals("微博设置", text(a, R.id.ec_title));
		CheckBox qq = (CheckBox) a.findViewById(R.id.qq_weibo_check);
		CheckBox sina = (CheckBox) a.findViewById(R.id.sina_weibo_check);
		// Both switches start unchecked, and each click toggles one of them.
		assertFalse(qq.isChecked());
		assertFalse(sina.isChecked());
		qq.performClick();
		sina.performClick();
		assertTrue(qq.isChecked());
		assertTrue(sina.isChecked());
		// After the clicks, both account labels still show the same not-bound text.
		assertEquals("未绑定", text(a, R.id.qq_weibo_user_name));
		assertEquals("未绑定", text(a, R.id.sina_weibo_user_name));
		a.findViewById(R.id.ec_back).performClick();
		assertTrue(a.isFinishing());
	}
}
