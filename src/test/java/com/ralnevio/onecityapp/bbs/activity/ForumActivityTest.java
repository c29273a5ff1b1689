/*
 * Robolectric tests of the forum tab, run against a SOAP stub server that is started once per
 * class and shared by every test, with TestSupport.newProcess run before each one. openForumTab
 * reaches the tab through the main container. pull and scrollToEnd feed synthetic touch sequences
 * into pull-to-refresh views, and both are package-visible so the other forum test classes can
 * reuse them. titles turns an adapter into its item titles for comparison. The single test checks
 * the section pager, the hot-post list, a pull-down refresh that picks up replies added to the
 * stub data, and the full section list.
 */
package com.ralnevio.onecityapp.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralnevio.onecityapp.TestSupport;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.widget.MyViewPager;
import com.ralnevio.wanbotongcheng.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.soap.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {

	/**
	 * Shared by every test in the class; tests edit its data set in place, so each one must undo
	 * its own edits.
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

	/** The forum tab of the main screen, once its hot posts are shown. */
	static ForumActivity openForumTab() throws Exception {
		ECMainContainerActivity main = TestSupport.openMain();
		main.findViewById(R.id.tab_layout_bbs).performClick();
		// The tab content runs as a child activity of the main container's LocalActivityManager,
		// so after the click the current activity is the forum screen; the cast fails if any other
		// tab is current.
		ForumActivity forum = (ForumActivity) main.getLocalActivityManager().getCurrentActivity();
		ListView hot = (ListView) forum.findViewById(R.id.forum_listview);
		// Returning only once the hot list has a row keeps callers from reading an empty adapter
		// while the load is still under way.
		TestSupport.waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		return forum;
	}

	/**
	 * A finger pulls the pull-to-refresh view down (or, once the user has scrolled to its end,
	 * up) far enough to refresh, and lets go.
	 */
	static void pull(View view, boolean down) throws Exception {
		// For a pull up, the refreshable view is first brought to its end, where dragging further
		// up reaches the pull-to-refresh view instead of scrolling the content.
		if (!down) {
			scrollToEnd(((PullToRefreshBase<?>) view).getRefreshableView());
		}
		long t = SystemClock.uptimeMillis();
		// A pull down starts 10 px below the top and moves +30 px per step; a pull up starts 10 px
		// above the bottom and moves -30 px. After 20 moves the finger is 600 px from its start,
		// e.g. y goes from 10 to 610 on a pull down.
		float y = down ? 10 : view.getHeight() - 10;
		float step = down ? 30 : -30;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20, y + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, y + step * 20, 0));
	}

	private static void scrollToEnd(View content) throws Exception {
		if (content instanceof ScrollView) {
			// A slow drag of the content to its end, let go without a fling.
			ScrollView scroll = (ScrollView) content;
			long t = SystemClock.uptimeMillis();
			float y = scroll.getHeight() - 10;
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
			// Each move drags 40 px up. The loop stops after 100 moves or once y is past minus the
			// child's height. For example, with a 500 px view and a 2000 px child, y starts at 490
			// and the loop stops after 63 moves, at -2030.
			for (int i = 1; i <= 100 && y > -scroll.getChildAt(0).getHeight(); i++) {
				y -= 40;
				scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20, y, 0));
			}
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 20, y, 0));
			// The scroll counts as done once the bottom edge of the viewport reaches the bottom of
			// the child.
			TestSupport.waitFor(() -> scroll.getScrollY() + scroll.getHeight() >= scroll.getChildAt(0).getHeight());
			return;
		}
		// Any content that is not a ScrollView is taken to be a ListView; other content fails this
		// cast.
		ListView list = (ListView) content;
		int last = list.getAdapter().getCount() - 1;
		list.smoothScrollToPosition(last);
		// Being the last visible row is not enough: the last child's bottom must also fit inside
		// the list, so the list has stopped at its end and is not showing the last row only in
		// part.
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == last
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
	}

	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Hot posts are ForumListItem and section cells are ForumSortEntity; any other item
			// type fails the cast.
			titles.add(item instanceof ForumListItem ? ((ForumListItem) item).getTitle() : ((ForumSortEntity) item).getTitle());
		}
		return titles;
	}

	@Test
	public void theTabShowsSectionPagesAndHotPostsRefreshesAndListsEverySection() throws Exception {
		ForumActivity forum = openForumTab();
		MyViewPager pager = (MyViewPager) forum.findViewById(R.id.forum_viewpager);
		// The six sections are split four and two, which gives two pager pages and two indicator
		// views in viewGroup.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) forum.findViewById(R.id.viewGroup)).getChildCount());
		List<List<String>> pages = new ArrayList<List<String>>();
		// The test does not assume which page comes first: each page's titles are collected and
		// then looked up with contains.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(titles(((GridView) pager.getChildAt(i)).getAdapter()));
		}
		assertTrue(pages.toString(), pages.contains(Arrays.asList("同城杂谈", "美食分享", "二手交易", "求职招聘")));
		assertTrue(pages.toString(), pages.contains(Arrays.asList("亲子育儿", "房屋租售")));

		ListView hot = (ListView) forum.findViewById(R.id.forum_listview);
		assertEquals(Arrays.asList("周末去哪儿玩", "老街的鸭血粉丝汤", "小区停车难", "出一辆九成新自行车", "求推荐靠谱的搬家公司"),
				titles(hot.getAdapter()));

		// Three replies arrive on the last post meanwhile: pulling down shows it first.
		int removed = 0;
		// The replies, ids 900 to 902, go to subject 4 in the stub's comments table. After the
		// pull, the post shown first must have a comment count of 3.
		for (int i = 0; i < 3; i++) {
			JSONObject reply = new JSONObject();
			reply.put("id", 900 + i);
			reply.put("subject_type", "forum");
			reply.put("subject_id", 4);
			reply.put("userid", 2);
			reply.put("content", "reply " + i);
			reply.put("time", "2015-06-06 10:00:0" + i);
			server.getData().add("comments", reply);
		}
		// The finally block removes the replies even if the wait or an assertion fails, so later
		// tests see the original data. remove returns how many rows it deleted, and the three
		// calls must add up to 3.
		try {
			pull(forum.findViewById(R.id.forum_scrollview), true);
			TestSupport.waitFor(() -> "求推荐靠谱的搬家公司".equals(titles(hot.getAdapter()).get(0)));
			assertEquals("3", ((ForumListItem) hot.getAdapter().getItem(0)).getComment_count());
		} finally {
			for (int i = 0; i < 3; i++) {
				removed += server.getData().remove("comments", "id", 900 + i);
			}
		}
		assertEquals(3, removed);

		forum.findViewById(R.id.forum_all).performClick();
		// Under Robolectric the click only records the started intent, so the section list
		// activity is built from that intent by hand.
		Intent all = shadowOf((Activity) forum).getNextStartedActivity();
		ForumSortListActivity list = Robolectric.buildActivity(ForumSortListActivity.class, all).setup().get();
		ListView sorts = (ListView) list.findViewById(R.id.forum_sort_list_lv);
		assertEquals(Arrays.asList("同城杂谈", "美食分享", "二手交易", "求职招聘", "亲子育儿", "房屋租售"), titles(sorts.getAdapter()));
	}
}
