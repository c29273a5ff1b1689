package com.ralnevio.onecityapp.bbs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.ImagePagerActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ForumDetailActivityTest {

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

	/** The forum tab with its hot posts shown. */
	static ForumActivity forumTab() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		main.findViewById(R.id.tab_layout_bbs).performClick();
		ForumActivity forum = (ForumActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView hot = (ListView) forum.findViewById(R.id.forum_listview);
		TestSupport.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		return forum;
	}

	/** The hot post with this title tapped: the detail screen it opens, once the post shows. */
	static ActivityController<ForumDetailActivity> openHotPost(ForumActivity forum, String title) throws Exception {
		ListView hot = (ListView) forum.findViewById(R.id.forum_listview);
		int position = -1;
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			if (title.equals(((ForumListItem) hot.getAdapter().getItem(i)).getTitle())) {
				position = i;
			}
		}
		hot.performItemClick(null, position, 0);
		Intent intent = shadowOf((Activity) forum).getNextStartedActivity();
		ActivityController<ForumDetailActivity> detail = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup();
		TestSupport.waitFor(() -> title.equals(text(detail.get(), R.id.forum_detail_title)));
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void logIn(int id, String username, String nickname) throws Exception {
		JSONObject user = new JSONObject();
		user.put("id", String.valueOf(id));
		user.put("username", username);
		user.put("nickname", nickname);
		DataCache.getInstance().put("isLogined", new LoginEntity(user));
	}

	private static List<String> comments(ForumDetailActivity detail) {
		ListAdapter adapter = ((ListView) detail.findViewById(R.id.forum_detail_comment_listview)).getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts.add(((CommentEntity) adapter.getItem(i)).getContent());
		}
		return texts;
	}

	private static String latestToast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPostShowsItsAuthorPicturesAndCommentsPageByPage() throws Exception {
		// Ten more replies: eleven in all, one more than a page.
		for (int i = 0; i < 10; i++) {
			JSONObject reply = new JSONObject();
			reply.put("id", 700 + i);
			reply.put("subject_type", "forum");
			reply.put("subject_id", 3);
			reply.put("userid", 2);
			reply.put("content", "第" + i + "楼");
			reply.put("time", "2015-06-03 10:00:0" + i);
			server.getData().add("comments", reply);
		}
		try {
			ForumDetailActivity detail = openHotPost(forumTab(), "老街的鸭血粉丝汤").get();
			assertEquals("汤头浓，十二块一碗。", text(detail, R.id.forum_detail_content));
			assertEquals("李四", text(detail, R.id.forum_detail_name));
			assertEquals("南京市", text(detail, R.id.forum_detail_city));
			assertEquals("美食分享", text(detail, R.id.forum_detail_from));
			assertEquals("2015-06-02 12:00:00", text(detail, R.id.forum_detail_publish_time));
			assertEquals("51", text(detail, R.id.forum_detail_scan_count));
			assertEquals(10, comments(detail).size());
			assertEquals("第9楼", comments(detail).get(0));
			assertEquals("10", text(detail, R.id.forum_detail_comment_count));

			GridView pictures = (GridView) detail.findViewById(R.id.forum_detail_gridview);
			assertEquals(1, pictures.getAdapter().getCount());
			pictures.getAdapter().getView(0, null, pictures).performClick();
			Intent full = shadowOf(detail).getNextStartedActivity();
			assertEquals(ImagePagerActivity.class.getName(), full.getComponent().getClassName());
			assertArrayEquals(new String[] { server.getData().url("img/fp3.png") }, full.getStringArrayExtra("imageUrls"));
			assertEquals(0, full.getIntExtra("image_position", -1));

			// The first pull fetches the first page again, the next one the rest.
			PullToRefreshBase<?> scroll = (PullToRefreshBase<?>) detail.findViewById(R.id.forum_detail_scrollview);
			ForumActivityTest.pull(scroll, false);
			assertTrue(scroll.isRefreshing());
			TestSupport.waitFor(() -> !scroll.isRefreshing());
			assertEquals(10, comments(detail).size());
			ForumActivityTest.pull(scroll, false);
			TestSupport.waitFor(() -> comments(detail).size() == 11);
			assertEquals("明天去尝尝。", comments(detail).get(10));
			assertEquals("11", text(detail, R.id.forum_detail_comment_count));
			TestSupport.waitFor(() -> latestToast().equals("没有更多数据了"));
		} finally {
			for (int i = 0; i < 10; i++) {
				server.getData().remove("comments", "id", 700 + i);
			}
		}
	}
}
