/*
 * Drives the forum section screen end to end under Robolectric, against a stub SOAP server started
 * once for the class. Each test begins from TestSupport.newProcess. firstSection goes from the
 * main screen's forum tab into the first section cell, takes the intent that cell starts and
 * builds the section activity from it, then waits until posts arrive. shownList and shown read
 * whichever tab's list is visible, unwrapping the header adapter so tests assert on post titles in
 * list order. The first test adds ten posts and removes them in finally, so the other test sees
 * only the stock data.
 */
package com.ralnevio.onecityapp.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.widget.MyViewPager;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ForumSortActivityTest {

	/**
	 * Shared by both tests; the first test also writes posts into its data store and takes them
	 * out again.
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
		TestSupport.newProcess();
	}

	/** The forum tab's first section cell (同城杂谈) tapped: the section screen it opens. */
	static ForumSortActivity openFirstSection() throws Exception {
		return firstSection().get();
	}

	/** The controller of that section screen, once it shows posts. */
	private static ActivityController<ForumSortActivity> firstSection() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		main.findViewById(R.id.tab_layout_bbs).performClick();
		ForumActivity forum = (ForumActivity) main.getLocalActivityManager().getCurrentActivity();
		MyViewPager pager = (MyViewPager) forum.findViewById(R.id.forum_viewpager);
		// The pager fills its pages after the tab opens, so child 0 exists only once this wait
		// passes.
		TestSupport.waitFor(() -> pager.getChildCount() > 0);
		GridView first = (GridView) pager.getChildAt(0);
		// Clicking position 0 picks the first section cell; the forum screen answers by starting
		// an activity, which Robolectric records instead of launching.
		first.performItemClick(null, 0, 0);
		Intent intent = shadowOf((Activity) forum).getNextStartedActivity();
		// setup() runs create, start and resume, so the screen issues its first load; the wait
		// below returns only once that load has filled the visible list.
		ActivityController<ForumSortActivity> controller = Robolectric.buildActivity(ForumSortActivity.class, intent).setup();
		TestSupport.waitFor(() -> shown(controller.get()).size() > 0);
		return controller;
	}

	/** The list of the tab that shows. */
	static ListView shownList(ForumSortActivity sort) {
		ViewGroup content = (ViewGroup) sort.findViewById(R.id.fragment_content);
		// The first visible child of fragment_content counts as the shown tab; if none is visible
		// the test fails here.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				// getRefreshableView unwraps the pull-to-refresh widget to the plain ListView that
				// holds the adapter.
				return ((com.handmark.pulltorefresh.library.PullToRefreshListView) content.getChildAt(i)
						.findViewById(R.id.forum_sort_listview)).getRefreshableView();
			}
		}
		throw new AssertionError("no tab shows");
	}

	/** The titles of the posts the shown tab lists. */
	static List<String> shown(ForumSortActivity sort) {
		List<String> titles = new ArrayList<String>();
		ListView list = shownList(sort);
		// A list with no adapter yet counts as empty, so the waitFor polls return false instead of
		// throwing before the first load.
		if (list.getAdapter() == null) {
			return titles;
		}
		// The list carries header or footer rows, so its adapter is a HeaderViewListAdapter; the
		// wrapped adapter holds only posts, which keeps header rows out of the count and the
		// indices.
		android.widget.ListAdapter posts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < posts.getCount(); i++) {
			titles.add(((ForumListItem) posts.getItem(i)).getTitle());
		}
		return titles;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds one row for the stub server's forum_posts table with fixed type, author, counters and
	 * publish flag; only id, title and creation time vary per call.
	 */
	private static JSONObject post(int id, String title, String time) throws Exception {
		JSONObject p = new JSONObject();
		p.put("id", id);
		p.put("type_id", 1);
		p.put("userid", 2);
		p.put("title", title);
		p.put("content", "");
		p.put("images", new JSONArray());
		p.put("creation_time", time);
		p.put("click_count", 0);
		p.put("elite", 0);
		p.put("published", 1);
		return p;
	}

	@Test
	public void aSectionShowsItsTotalsAndItsNewestHottestAndElitePostsAndPages() throws Exception {
		// Ten more posts of 2015-07 in the section: the newest page is full.
		for (int i = 0; i < 10; i++) {
			// Ids 800 to 809, with creation times rising with i, so "七月 9" is the newest of the
			// ten.
			server.getData().add("forum_posts", post(800 + i, "七月 " + i, "2015-07-0" + i + " 08:00:00"));
		}
		try {
			ForumSortActivity sort = openFirstSection();
			assertEquals("同城杂谈", text(sort, R.id.pub_second_base_title_middle));
			assertEquals("同城杂谈", text(sort, R.id.forum_sort_title));
			// 13 is the section's 3 stock posts plus the 10 added; the reply total comes from the
			// stock data alone.
			assertEquals("帖子 13", text(sort, R.id.forum_sort_post_count_sum));
			assertEquals("回复 2", text(sort, R.id.forum_sort_comment_count_sum));
			// The first page holds 10 posts, all ten added ones, since they are newer than the
			// stock three.
			assertEquals(10, shown(sort).size());
			assertEquals("七月 9", shown(sort).get(0));

			// This pull loads the next page, the remaining 3 stock posts, newest first; a second
			// pull finds nothing and the screen reports it by toast.
			ForumActivityTest.pull(sort.findViewById(R.id.forum_sort_listview), false);
			TestSupport.waitFor(() -> shown(sort).size() == 13);
			assertEquals(Arrays.asList("求推荐靠谱的搬家公司", "小区停车难", "周末去哪儿玩"), shown(sort).subList(10, 13));
			ForumActivityTest.pull(sort.findViewById(R.id.forum_sort_listview), false);
			TestSupport.waitFor(() -> "没有更多数据了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

			// The middle tab orders the same posts another way; its first page of 10 starts with
			// the three stock posts in the order asserted.
			sort.findViewById(R.id.forum_sort_rb_middle).performClick();
			TestSupport.waitFor(() -> shown(sort).size() == 10);
			assertEquals(Arrays.asList("周末去哪儿玩", "小区停车难", "求推荐靠谱的搬家公司"), shown(sort).subList(0, 3));

			// The right tab lists a single post.
			sort.findViewById(R.id.forum_sort_rb_right).performClick();
			TestSupport.waitFor(() -> shown(sort).size() > 0);
			assertEquals(Arrays.asList("周末去哪儿玩"), shown(sort));

			ListView elite = shownList(sort);
			// The pull-to-refresh list puts a header row first, so position 1 is the only post;
			// the detail screen receives that post's id, 1, as forumId.
			elite.performItemClick(null, 1, 0);
			Intent detail = shadowOf((Activity) sort).getNextStartedActivity();
			assertEquals(ForumDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(1, detail.getIntExtra("forumId", -1));
		} finally {
			// Removing ids 800 to 809 in finally leaves the shared server with its stock posts for
			// the other test, even when an assertion above fails.
			for (int i = 0; i < 10; i++) {
				server.getData().remove("forum_posts", "id", 800 + i);
			}
		}
	}

	/** A section turned (recreated) while open: one tab still shows, with its posts and the header's totals. */
	@Test
	public void aSectionTurnedWhileOpenShowsOneTabAndItsTotals() throws Exception {
		// With nothing added, the section lists only its 3 stock posts.
		ActivityController<ForumSortActivity> controller = firstSection();
		TestSupport.waitFor(() -> shown(controller.get()).size() == 3);

		// recreate runs the destroy and create of a configuration change on the same controller;
		// controller.get() then returns the new instance, which is why it is read again.
		controller.recreate();
		ForumSortActivity sort = controller.get();
		// Both the list and the header totals load again after recreation, so the wait covers both
		// before anything is read.
		TestSupport.waitFor(() -> shown(sort).size() == 3 && "帖子 3".equals(text(sort, R.id.forum_sort_post_count_sum)));
		ViewGroup content = (ViewGroup) sort.findViewById(R.id.fragment_content);
		// Exactly one tab container may be visible; with two, shownList would just pick the first.
		int visible = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			visible += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, visible);
		assertEquals("回复 2", text(sort, R.id.forum_sort_comment_count_sum));
	}
}
