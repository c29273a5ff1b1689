/*
 * Shows a paged yellow-page shop list for one category and lets the user switch category from a
 * popup grid. The starting category id comes from the "mType" extra, and the category choices are
 * copied from the application's cached home result. Every load goes through onDownToRefresh or
 * onUpToRefresh into getYellowListThread, which sends a "yellowlist" request for yType and mPage
 * on a new thread. Its callback replaces or extends mYellowInfoList, which the adapter shares.
 * mGetYellowListSize keeps the last page's row count and decides whether pulling up for more is
 * offered.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.adapter.ECYellowPageAdapter;
import com.ralnevio.onecityapp.shop.adapter.ECYellowPageCategoryItemAdapter;
import com.ralnevio.onecityapp.shop.model.YellowPageCategoryEntity;
import com.ralnevio.onecityapp.shop.model.YellowPageListEntity;
import com.ralnevio.onecityapp.shop.protocol.action.ECYellowPageListAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECYellowPageListResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ECYellowPageMainActivity extends BaseActivity implements View.OnClickListener{

	private ECYellowPageAdapter mYellowPageAdapter;
	/**
	 * Backing list shared with mYellowPageAdapter; it is cleared on page 0 and appended to for
	 * later pages, and changes show only after notifyDataSetChanged.
	 */
	private List<YellowPageListEntity> mYellowInfoList;
	private PullToRefreshListView mPullToRefreshListView;
	private RelativeLayout mYellowBarRl;
	/**
	 * Slides the category grid into place; built once in initAnim and reused each time the popup
	 * opens.
	 */
	private TranslateAnimation mTranslateReback;
	
	private DisplayImageOptions imageOptions;

	/**
	 * Category id sent with each list request; set from the intent and replaced by the id of a
	 * category picked in the popup.
	 */
	private String yType = "";
	/**
	 * Non-null only while a blocking load runs; reminderDialog starts a load only when it is null,
	 * and both callbacks dismiss and clear it.
	 */
	private CustomTweenProgressDialog mReminderDialog;
	/**
	 * Zero-based page index of the request in flight or last loaded.
	 */
	private int mPage = 0;
	/**
	 * Row count of the last successful page; 10 means a full page, so another may follow.
	 */
	private int mGetYellowListSize = 0;
	/**
	 * False until the first pull-down; that first pull only sets it and skips the last-updated
	 * label.
	 */
	private boolean isFirst = false;
	private List<YellowPageCategoryEntity> categoryTypeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_yellowpage_main);
		
		Intent intent = getIntent();
		yType = intent.getStringExtra("mType");
		Log.i("info", "parent_id" + yType);
		
		ImageLoaderOptions options = new ImageLoaderOptions();
		imageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon, 
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
		
		categoryTypeList = new ArrayList<YellowPageCategoryEntity>();
		// The category list stays empty when the cached home result has no yellow-page categories,
		// and the popup grid then shows nothing.
		HomeResult reuslt = WiseSiteApplication.getContext().getHomeResult();
		if (reuslt.yellowCategoryTypeList != null)
		{
			categoryTypeList.addAll(reuslt.yellowCategoryTypeList);
		}
		
		// initView needs imageOptions for the adapter, and reminderDialog starts the first page 0
		// load only after the views exist.
		initView();
		initAnim();
		reminderDialog();
	}
	
	
	private void initView()
	{
		mYellowBarRl = (RelativeLayout) findViewById(R.id.yellowpage_bar_rl);
		ImageView returnIv = (ImageView) findViewById(R.id.return_iv);
		ImageView showItemIv = (ImageView) findViewById(R.id.show_item_iv);
		returnIv.setOnClickListener(this);
		showItemIv.setOnClickListener(this);
		
		mYellowInfoList = new ArrayList<YellowPageListEntity>();
		mYellowPageAdapter = new ECYellowPageAdapter(ECYellowPageMainActivity.this, mYellowInfoList, imageOptions);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.yellow_info_lv);
		mPullToRefreshListView.setAdapter(mYellowPageAdapter);
		// Only pull-down is allowed at first; the success callback switches to BOTH once a page of
		// ten rows arrives.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setPullToRefreshMode();
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isFirst) {
					// Stamps the header label with the current time, formatted with date, year and
					// time in abbreviated form.
					String label = DateUtils.formatDateTime(ECYellowPageMainActivity.this, System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME |
							DateUtils.FORMAT_SHOW_YEAR |
							DateUtils.FORMAT_SHOW_DATE |
							DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后刷新时间: " + label);
				} else {
					isFirst = true;
				}
				onDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onUpToRefresh();
			}
			
		});
		
		
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent detailIntent = new Intent(ECYellowPageMainActivity.this, ECYellowPageDetailActivity.class);
				// The refreshable list counts its header row in position, so one is subtracted to
				// index mYellowInfoList; position 1 maps to the first shop.
				detailIntent.putExtra("shop_id", mYellowInfoList.get(position-1).shopid);
				startActivity(detailIntent);
			}
		});
	}
	
	private void setPullToRefreshMode()
	{
		// The (false, true) proxy carries the pull-up footer labels and the (true, false) proxy
		// the pull-down header labels.
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多");
		
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放开始刷新");
		
	}
	
	private void initAnim()
	{
		// X stays at 0 while Y goes from -1.0 of the view's own height to 0, so the grid drops
		// down into place; setFillAfter keeps it at the end position.
		mTranslateReback = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
		mTranslateReback.setDuration(500);
		mTranslateReback.setFillAfter(true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_iv:
			finish();
			// finish closes this screen; System.gc only asks the runtime for a collection.
			System.gc();
			break;
		case R.id.show_item_iv:
			categroryGridView();
			break;
		default:
			break;
		}
	}

	private void categroryGridView()
	{
		View contentView = LayoutInflater.from(this).inflate(R.layout.csl_yellowpage_categroy_pop, null);
		// A new full-screen popup and grid adapter are built on each tap and shown under the title
		// bar.
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		ColorDrawable colorDrawable = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(colorDrawable);
		popupWindow.setAnimationStyle(R.style.multPopShowTheme);
		LinearLayout popLayout = (LinearLayout) contentView.findViewById(R.id.yellowpage_categrory_ll);
		popLayout.setOnClickListener(new PopOnClickListener(popupWindow));
		GridView categoryGv = (GridView) contentView.findViewById(R.id.yellowpage_categrory_pop_gv);
		ECYellowPageCategoryItemAdapter adapter = new ECYellowPageCategoryItemAdapter(this, categoryTypeList, imageOptions);
		categoryGv.setAdapter(adapter);
		popupWindow.showAsDropDown(mYellowBarRl);
		// The slide animation starts on the grid only after the popup is shown.
		categoryGv.startAnimation(mTranslateReback);
		categoryGv.setOnItemClickListener(new PopOnItemClcikListener(popupWindow));
	}
	
	/**
	 * Dismisses the popup when its root layout is tapped, then drops its reference to it.
	 */
	private class PopOnClickListener implements View.OnClickListener
	{
		private PopupWindow poupWindow;
		public PopOnClickListener(PopupWindow pop) {
			poupWindow = pop;
		}

		@Override
		public void onClick(View arg0) {
			poupWindow.dismiss();
			poupWindow = null;
		}
	}
	
	private class PopOnItemClcikListener implements AdapterView.OnItemClickListener
	{
		private PopupWindow poupWindow;
		public PopOnItemClcikListener(PopupWindow pop) {
			poupWindow = pop;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The tapped position indexes categoryTypeList directly, since the grid has no header
			// row; the entry's id becomes the new yType.
			yType = String.valueOf(categoryTypeList.get(position).id);
			// BOTH is set before the load, and the success callback narrows it back to pull-down
			// only when fewer than ten rows come back.
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			// Starts a page 0 load for the new category, but only when no load dialog is already
			// showing.
			reminderDialog();
			poupWindow.dismiss();
			poupWindow = null;
		}
	}
	
	private void reminderDialog()
	{
		if (mReminderDialog == null)
		{
			mReminderDialog = new CustomTweenProgressDialog(this, "加载中...");
			mReminderDialog.setCanceledOnTouchOutside(false);
			mReminderDialog.show();
			onDownToRefresh();
		}
	}
	
	private void onDownToRefresh()
	{
		// A pull-down or a new category always restarts at page 0, so the success callback clears
		// the list before adding rows.
		mPage = 0;
		getYellowListThread();
	}
	
	private void onUpToRefresh()
	{
		// More is fetched only after a full page of ten; after a short page the pull does nothing.
		// mPage is raised before the request and lowered again by onError.
		if (mGetYellowListSize == 10)
		{
			mPage++;
			getYellowListThread();	
		}
	}
	
	private void getYellowListThread()
	{
		// yType and mPage are read when run executes, so the request uses their values at that
		// moment.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ECYellowPageListAction action = new ECYellowPageListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "yellowlist");
				action.setYType(yType);
				action.setPage(mPage);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<ECYellowPageListResult>() {
					
					@Override
					public void onSucceed(ECYellowPageListResult result) {
						mPullToRefreshListView.onRefreshComplete();
						// Only info 500 together with flag 1 counts as a good response; any other
						// pair shows an error toast and leaves the list unchanged.
						if (result.info == 500 && result.flag == 1)
						{
							List<YellowPageListEntity> resultList = result.getEntityList();
							mGetYellowListSize = resultList.size();
							// Example: ten rows turn on pull-up for the next page, while seven
							// rows mean the end, so only pull-down remains.
							if (mGetYellowListSize == 10)
							{
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							}else {
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// The loading labels are applied again after each mode change.
							setPullToRefreshMode();
							// Page 0 replaces the list and later pages append; pages 0 and 1 of
							// ten rows each give twenty entries.
							if (mPage == 0)
							{
								mYellowInfoList.clear();
							}
							mYellowInfoList.addAll(resultList);
							mYellowPageAdapter.notifyDataSetChanged();
						}else {
							Toast.makeText(ECYellowPageMainActivity.this, "接口异常,请稍后再试...", 800).show();
						}
						
						// The dialog closes on any response, which lets reminderDialog start a
						// fresh load later.
						if (mReminderDialog != null )
						{
							mReminderDialog.dismiss();
							mReminderDialog = null;
						}
					}
					@Override
					public void onError(int resultCode) {
						mPullToRefreshListView.onRefreshComplete();
						// Undoes the increment from onUpToRefresh so the same page is asked for on
						// the next pull; page 0 stays 0.
						if (mPage > 0)
						{
							mPage--;
						}
						if (mReminderDialog != null )
						{
							mReminderDialog.dismiss();
							mReminderDialog = null;
						}
					}
				});
			}
		}).start();
	}
	
}
