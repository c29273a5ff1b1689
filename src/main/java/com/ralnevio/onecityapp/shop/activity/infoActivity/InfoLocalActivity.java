/*
 * Shows a paged news list for one category, with a row of category tabs above a pull-to-refresh
 * list. Tabs come from the home result's news sorts, and the starting category is the "parent_id"
 * extra or else the first tab's id. Each load runs on a worker thread that submits a
 * NewsListAction with the current mType and mPage. Its listener fills newsListItem and posts
 * message codes 257, 258 or 259 to mHandler, which updates the list, the selected tab and the pull
 * modes on the main thread. mType, mPage and mRequestDataSize are shared by the click, pull and
 * reply paths.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.infoActivity.action.NewsListAction;
import com.ralnevio.onecityapp.shop.activity.infoActivity.adapter.InfoItemAdapter;
import com.ralnevio.onecityapp.shop.activity.infoActivity.adapter.InfoTitleTypeAdapter;
import com.ralnevio.onecityapp.shop.activity.infoActivity.model.NewsSortItem;
import com.ralnevio.onecityapp.shop.activity.infoActivity.result.NewsListResult;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:本地资讯页面
 */
public class InfoLocalActivity extends BaseActivity implements
		InfoTitleTypeAdapter.onInfoItemListener, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private InfoTitleTypeAdapter mInfoTitleTypeAdapter;
	private InfoItemAdapter mInfoItemAdapter;
	private PullToRefreshListView mInfoList;
	private List<NewsSortItem> newSortItem;
	private List<NewsListResult.NewListItem> newsListItem;
	private GridView sortGridView;
	/**
	 * Zero-based page index sent with each request; pullDown resets it and highPull advances it.
	 */
	private int mPage = 0;
	/**
	 * Category id sent with each request; it is also used to find which tab to highlight.
	 */
	private int mType;
	private Context mContext;
	/**
	 * Size of the last page received, where 10 means more pages may exist; pullDown resets it to
	 * 0, so a pull-up before the answer arrives reports no more data.
	 */
	private int mRequestDataSize = 0;
	private static final int REQUEST_DATA_SUCCESS = 1;
	private int mTitleSelectPosition = 0;
	private static final int SET_TITLE_POSITION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_fragment_info2);

		// initData must run first because the adapters built in initView take the lists it
		// creates.
		initData();
		initView();
	}

	private void initData() {
		mType = getIntent().getIntExtra("parent_id",0);
		newSortItem = new ArrayList<NewsSortItem>();
		newsListItem = new ArrayList<NewsListResult.NewListItem>();
		// If the home result has no sorts, the tab row stays empty.
		if(WiseSiteApplication.getContext().getHomeResult().newsSort != null){
			newSortItem.clear();
			newSortItem.addAll(WiseSiteApplication.getContext().getHomeResult().newsSort);
		}
		if(mType > 0){  //默认需要首先显示的id
			requestDataThread();
		}else{
			if(newSortItem.size() > 0){  //mType <= 0 就重新取栏目集合中的第一个的id
				mType = newSortItem.get(0).getId();
			}
		}

	}

	private void initView() {
		mContext = this;
		findViewById(R.id.pub_second_base_title_left).setOnClickListener(this);
		((TextView) findViewById(R.id.pub_second_base_title_middle)).setText("资讯");
		initTopSort();
		initListView();
	}

	private void initTopSort() {

		sortGridView = (GridView) findViewById(R.id.news_sort_gridview);
		mInfoTitleTypeAdapter = new InfoTitleTypeAdapter(InfoLocalActivity.this,
				newSortItem, mTitleSelectPosition);
		sortGridView.setAdapter(mInfoTitleTypeAdapter);
		mInfoTitleTypeAdapter.setOnInfoItemListener(this);
		setTitlePosition();
		setGridView();
	}

	private void initListView() {

		mInfoList = (PullToRefreshListView) findViewById(R.id.info_lv); 
		// Only pull-down is enabled until a full page arrives; handler case 257 switches to both
		// directions then.
		mInfoList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setPullToRefresh();
		mInfoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						InfoLocalActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新时间" + ": " + label);

				pullDown();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				highPull();

			}
		});

		mInfoItemAdapter = new InfoItemAdapter(InfoLocalActivity.this,
				newsListItem);
		mInfoList.setAdapter(mInfoItemAdapter);
		mInfoList.setOnItemClickListener(this);
		showProgress();
		pullDown();
	}
	private void setGridView() {
		// Four tabs fit across the screen, and the grid is made wide enough for all tabs. For
		// example, a 1080px screen with 6 tabs gives 270px columns and a 1620px grid, each column
		// narrowed by 3dp.
		final int COUNT = 4;
		DisplayMetrics metrics = DensityUtil.getDisplayMetrics(InfoLocalActivity.this);
		int screenWidth = metrics.widthPixels;
		int coulumWidth = screenWidth / COUNT;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				mInfoTitleTypeAdapter.getCount() * coulumWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		sortGridView.setLayoutParams(params);
		sortGridView.setColumnWidth(coulumWidth - DensityUtil.dip2px(mContext, 3.0F));
		sortGridView.setStretchMode(GridView.NO_STRETCH);
		sortGridView.setNumColumns(mInfoTitleTypeAdapter.getCount());
	}

	private void delayedPullDown() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullDown();
				mInfoList.setRefreshing();
			}
		}, 200);

	}

	private void setPullToRefresh() {
		mInfoList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
		mInfoList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mInfoList.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

		mInfoList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		mInfoList.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		mInfoList.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");

	}

	private void setTitlePosition() {
		// After about 100 ms, the handler re-applies mTitleSelectPosition to the tab adapter on
		// the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
					mHandler.sendEmptyMessage(SET_TITLE_POSITION);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onTitleItemClick(int position) {
		mTitleSelectPosition = position;
		if (mInfoTitleTypeAdapter != null) {
			mInfoTitleTypeAdapter.notifyAdapterData(mTitleSelectPosition);
		}
		// Reloading resets mPage to 0, so the staleness check drops any answer still pending for
		// the previous category.
		mType = newSortItem.get(position).getId();
		setTitlePosition();
		showProgress();
		pullDown();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(InfoLocalActivity.this, InfodetailsActivity.class);
		// List positions run one ahead of newsListItem, so positions above 0 are shifted down. For
		// example, tap 3 opens item 2; position 0 also maps to item 0.
		int positions = position;
		if (positions > 0) {
			positions -= 1;
		}
		intent.putExtra("values", newsListItem.get(positions).id);
		startActivityForResult(intent, 203);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 203:
				// A detail page that finishes with result code 203 causes the first page of the
				// current category to reload.
				if (resultCode == 203) {
					pullDown();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void pullDown() {
		mPage = 0;
		mRequestDataSize = 0;
		requestDataThread();
	}

	private void highPull() {
		// a full page (10 items) means more data may follow
		if (mRequestDataSize == 10) {
			mPage += 1;
			requestDataThread();
		} else {
			// Fewer than 10 items on the last page stops the pull-up spinner without a request.
			mInfoList.onRefreshComplete();
			Util.toast(InfoLocalActivity.this, "没有更多数据...");
		}

	}

	private void requestDataThread() {
		// Type and page are captured when the request is made, so the reply can be compared with
		// the fields as they stand when it arrives.
		final int type = mType;
		final int page = mPage;
		new Thread(new Runnable() {
			@Override
			public void run() {
				NewsListAction newsAction = new NewsListAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON, "newslist");
				newsAction.setMtType(type);
				newsAction.setPage(page);
				ProtocolManager.getProtocolManager().submitAction(newsAction);
				newsAction.setActionListener(new SoapAction.ActionListener<NewsListResult>() {
					@Override
					public void onSucceed(NewsListResult res) {
						// An answer for a category or page asked for before the current one is dropped.
						if (type != mType || page != mPage) {
							return;
						}
						// Only flag 1 with info 500 counts as data. Page 0 replaces the list and
						// later pages append to it, and both cases post 257.
						if (res.flag == 1 && res.info == 500) {
							List<NewsListResult.NewListItem> childList = res
									.getNewsList();
							mRequestDataSize = childList.size();
							if (mPage == 0) {
								newsListItem.clear();
								newsListItem.addAll(childList);
								mHandler.sendEmptyMessage(257);
							} else {
								newsListItem.addAll(childList);
								mHandler.sendEmptyMessage(257);
							}

						} else if (res.flag == 0) {
							String errorMsg = res.getMsg();
							Message message = mHandler.obtainMessage();
							message.what = 259;
							message.obj = errorMsg;
							mHandler.sendMessage(message);
							Log.e("TAG", "errorMsg: "+ errorMsg);
						}

					}

					@Override
					public void onError(int res) {
						mHandler.sendEmptyMessage(258);
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.pub_second_base_title_left:
				finish();
				break;
		}
	}

	/**
	 * Created as a field on the main thread, so every case below runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SET_TITLE_POSITION:
					if (sortGridView != null) {
						mInfoTitleTypeAdapter.notifyAdapterData(mTitleSelectPosition);
					}
					break;
				case 257: // data loaded
					// Highlights the tab whose id matches mType, which covers a category set from
					// the intent extra while mTitleSelectPosition is still 0.
					for (int i = 0; i < newSortItem.size(); i++) {
						if (mType == newSortItem.get(i).getId()) {
							mInfoTitleTypeAdapter.notifyAdapterData(i);
							break;
						}
					}
					mInfoList.onRefreshComplete();
					dismissProgress();
					// A full page of 10 enables pull-up paging; a short page leaves only
					// pull-down.
					if (mRequestDataSize == 10) {
						mInfoList.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mInfoList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					// The labels are set again after each mode change.
					setPullToRefresh();
					if (newsListItem.size() == 0) {
						Util.toast(mContext, "抱歉,暂时没有数据...");
					}
					mInfoItemAdapter.notifyDataSetChanged();
					break;
				case 259: // server reported a failure
					// Both failure cases stop the spinners and refresh the list with whatever
					// newsListItem already holds, so earlier pages stay visible.
					dismissProgress();
					mInfoList.onRefreshComplete();
					mInfoItemAdapter.notifyDataSetChanged();
					String errorMsg = (String) msg.obj;
					Util.toast(mContext, "请求数据失败: " + errorMsg);
					break;
				case 258: // network error
					dismissProgress();
					mInfoList.onRefreshComplete();
					mInfoItemAdapter.notifyDataSetChanged();
					Util.toast(mContext, "网络异常,请稍后再试...");
					break;
			}
			super.handleMessage(msg);
		}

		;
	};
}
