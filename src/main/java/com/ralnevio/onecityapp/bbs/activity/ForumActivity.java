/*
 * Shows the forum home screen: a paged grid of forum categories above a pull-to-refresh list of
 * recommended forums. onCreate reads the cached home result for the categories and the layout
 * template value, then wires the clicks, builds the category pager and starts the first list
 * request. Each list request checks the template again and rebuilds the pager if it changed. A
 * successful reply replaces forumListItems and installs a new adapter. Opening a forum goes
 * through startActivityForResult, so the returned comment count can be written back into the shown
 * list.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.adapter.ForumListAdapter;
import com.ralnevio.onecityapp.bbs.adapter.ForumSortGridViewAdapter;
import com.ralnevio.onecityapp.bbs.adapter.ForumViewpagerAdapter;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.bbs.model.PointIndcation;
import com.ralnevio.onecityapp.bbs.protocol.action.HotBBSForumListAction;
import com.ralnevio.onecityapp.bbs.protocol.result.BBSForumListResult;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.onecityapp.widget.MyGridView;
import com.ralnevio.onecityapp.widget.MyViewPager;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumActivity extends BaseActivity implements View.OnClickListener {
	private ForumListAdapter mForumListAdapter;
	private List<ForumListItem> forumListItems = new ArrayList<ForumListItem>();
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private CustomTweenProgressDialog mProgressDialog;
	private ScrollView mScrollView;
	private TextView tv_title;
	private GridView forum_gridview;
	private List<ForumSortEntity> forumSort;
	private ListView forum_listview;
	/**
	 * Request code shared by the list's startActivityForResult and the check in onActivityResult.
	 */
	private static final int INTENT_COMMENT = 100;
	private PointIndcation pointIndcation;
	/**
	 * Kept as a float so that dividing the category count by it gives a fraction that Math.ceil
	 * can round up.
	 */
	private static float SORT_PAGE_SIZE_Four = 4f;
	private static float SORT_PAGE_SIZE_SIX = 6f;
	/**
	 * Template value from the home result, 1 by default. The value 2 selects the two-column,
	 * six-per-page grid with the dot indicator hidden.
	 */
	private int temp = 1;
	/**
	 * Maps each page index to its grid view, and is handed to the pager adapter as its pages.
	 */
	private Map<Integer, MyGridView> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_fragment_forum);
		// Any setup exception is printed and swallowed, so the activity stays on its layout with
		// only what was set up before the failure.
		try {
			getSortTemp();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.pub_base_title_middle);
		tv_title.setText("论坛");
		findViewById(R.id.forum_slidemenu).setOnClickListener(this);
		findViewById(R.id.forum_all).setOnClickListener(this);
		findViewById(R.id.forum_change_gorup).setOnClickListener(this);
		findViewById(R.id.forum_up).setOnClickListener(this);
		initViewpager();
		initListView();
		initScrollView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful returns from the detail screen are handled. A missing extra reads as -1
		// and skips the update.
		if (resultCode == Activity.RESULT_OK && requestCode == INTENT_COMMENT) {
			int forumId = data.getIntExtra("forumId", -1);
			int commentCount = data.getIntExtra("commentCount", -1);
			if (forumId != -1 && commentCount != -1) {
				for (int i = 0; i < forumListItems.size(); i++) {
					if (forumListItems.get(i).getId() == forumId) {
						forumListItems.get(i).setComment_count(
								String.valueOf(commentCount));
						String clickCount = String.valueOf(forumListItems.get(i).getClick_count());
						try {
							// The click count is kept as a string. Returning from the detail
							// screen adds one view, so "12" becomes "13".
							forumListItems.get(i).setClick_count(
									String.valueOf(Integer.parseInt(clickCount) + 1));
						} catch (NumberFormatException e) {
							forumListItems.get(i).setClick_count(clickCount + 1 + "");
						}
						// Called for each matching item, so the list redraws with the new counts.
						mForumListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getSortTemp() {
		forumSort = WiseSiteApplication.getContext().getHomeResult().forumSorts;
		map = new HashMap<Integer, MyGridView>();
		HomeResult homeResult = WiseSiteApplication.getContext().getHomeResult();
		if (homeResult != null && homeResult.index_templateLists != null) {
			// The template is read from index 4 only when the list has at least five entries.
			// Otherwise temp keeps its current value.
			if (homeResult.index_templateLists.size() >= 5) {
				temp = homeResult.index_templateLists.get(4);
			}
		}

	}

	/**
	 * Builds at most two category pages. With temp 2 the grid has two columns and six entries per
	 * page, pages stays 1, and the indicator is hidden. Otherwise it uses four columns and four
	 * per page, with pages = ceil(count / 4). For example, 9 categories gives 2.25, which rounds
	 * up to 3 pages, capped to 2 grids and 2 dots.
	 */
	private void initViewpager() {
		float pages = 1f;
		int cloumns = 4;
		int pager = 4;
		if (temp == 2) {
			cloumns = 2;
			pager = 6;
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
			viewGroup.setVisibility(View.GONE);

		} else {
			cloumns = 4;
			pager = 4;
			pages = (float) Math.ceil(forumSort.size() / SORT_PAGE_SIZE_Four);
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
			viewGroup.setVisibility(View.VISIBLE);
			// A single page needs no dot indicator, so the container is hidden and pointIndcation
			// is not created.
			if ((int) pages <= 1) {
				viewGroup.setVisibility(View.GONE);
			} else {
				pointIndcation = new PointIndcation(this, (LinearLayout) viewGroup,
						(int) ((pages <= 2 ? pages : 2)));

			}
		}
		// Each grid gets its own adapter over the full category list, told its page index and page
		// size so it can pick its slice. That adapter also handles the grid's item clicks.
		for (int i = 0; i < (pages <= 2 ? pages : 2); i++) {
			final ForumSortGridViewAdapter adapter = new ForumSortGridViewAdapter(
					this, forumSort, i, pager, temp);
			MyGridView gv = new MyGridView(this);
			gv.setNumColumns(cloumns);
			gv.setCacheColorHint(android.R.color.transparent);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(adapter);
			map.put(i, gv);
		}
		ForumViewpagerAdapter forumViewpagerAdapter = new ForumViewpagerAdapter(
				this, map);
		MyViewPager mViewPager = (MyViewPager) findViewById(R.id.forum_viewpager);
		mViewPager.setAdapter(forumViewpagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Keeps the indicator dot in step with the selected page whenever an indicator
				// exists.
				if (pointIndcation != null) {
					pointIndcation.selectPage(arg0);
				}
			}
		});
	}

	private void initGridView() {
		// 获取分类
		forumSort = WiseSiteApplication.getContext().getHomeResult().forumSorts;
		forum_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long id) {
				Intent intent = new Intent(ForumActivity.this,
						ForumSortActivity.class);
				intent.putExtra("forumSortEntity",
						(Serializable) forumSort.get(postion));
				startActivity(intent);
			}
		});
	}

	private void initListView() {
		forum_listview = (ListView) findViewById(R.id.forum_listview);
		// 条目点击
		forum_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long id) {
				Intent intent = new Intent(ForumActivity.this,
						ForumDetailActivity.class);
				// The position indexes forumListItems, which matches the rows because the adapter
				// is built from that same list.
				intent.putExtra("forumId", forumListItems.get(postion).getId());
				startActivityForResult(intent, INTENT_COMMENT);
			}
		});
	}

	private void initScrollView() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.forum_scrollview);
		// Only pull-down refresh is enabled. The pull-up callback does nothing.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getRecommendForum();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

					}
				});

		// The first load shows the progress dialog. Later pull-down refreshes rely on the pull
		// header instead.
		showProgress();
		getRecommendForum();
		mScrollView = mPullToRefreshScrollView.getRefreshableView();

	}

	/**
	 * Reloads the categories and replaces map with an empty map on every call, even when nothing
	 * changed. It returns true only when a template value is present and differs from temp, which
	 * it then overwrites. For example, with temp 1 and a fifth entry of 2, temp becomes 2 and the
	 * result is true.
	 */
	private boolean isTempChange() {
		int tempNew = -1;
		forumSort = WiseSiteApplication.getContext().getHomeResult().forumSorts;
		map = new HashMap<Integer, MyGridView>();
		HomeResult homeResult = WiseSiteApplication.getContext().getHomeResult();
		if (homeResult != null && homeResult.index_templateLists != null) {
			if (homeResult.index_templateLists.size() >= 5) {
				tempNew = homeResult.index_templateLists.get(4);
			}
		}
		if (tempNew != -1 && tempNew != temp) {
			temp = tempNew;
			return true;
		}
		return false;
	}

	// 获取推荐论坛
	private void getRecommendForum() {
		boolean change = isTempChange();
		if (change) {
			// Rebuilds the category pager before the request whenever the layout template has
			// changed.
			initViewpager();
		}
		HotBBSForumListAction mAction = new HotBBSForumListAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "hotbbsforumlist");
		mAction.setActionListener(new SoapAction.ActionListener<BBSForumListResult>() {

			@Override
			public void onError(int errtype) {
				mPullToRefreshScrollView.onRefreshComplete();
				Util.toast(ForumActivity.this, "加载失败");
				dismissProgress();
			}

			@Override
			public void onSucceed(final BBSForumListResult result) {
				// Posts the UI updates to the looper of the thread that delivers the callback.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mPullToRefreshScrollView.onRefreshComplete();
						String label = DateUtils.formatDateTime(
								ForumActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_ABBREV_ALL);
						mPullToRefreshScrollView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A flag of 1 with a non-empty list replaces the shown items entirely. An
						// empty list keeps the old items and shows the no-more toast, and any
						// other flag shows the server's message. The progress dialog is closed on
						// every path, including onError.
						if (result.flag == 1) {
							if (null != result.forumListItems
									&& result.forumListItems.size() > 0) {
								forumListItems = result.forumListItems;
								displayListViewData();
							} else {
								Util.toast(ForumActivity.this, R.string.has_no_more);
							}
						} else {
							Util.toast(ForumActivity.this, result.msg);
						}
						dismissProgress();
					}
				});
			}
		});
		ProtocolManager.getProtocolManager().submitAction(mAction);
	}

	private void displayListViewData() {
		// A fresh adapter over the new list keeps the rows, the click positions and
		// onActivityResult all pointing at the same list.
		mForumListAdapter = new ForumListAdapter(this, forumListItems);
		forum_listview.setAdapter(mForumListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forum_all:
				Intent intent = new Intent(this, ForumSortListActivity.class);
				intent.putExtra("forumSortEntity",
						(Serializable) forumSort);
				startActivity(intent);
				break;
			// Re-runs the same recommended-forum request with the progress dialog.
			case R.id.forum_change_gorup:
				showProgress();
				getRecommendForum();
				break;
			case R.id.forum_up:
				// mScrollView is set at the end of initScrollView, before any click can arrive.
				mScrollView.smoothScrollTo(0, 0);
				break;

			default:
				break;
		}

	}

}
