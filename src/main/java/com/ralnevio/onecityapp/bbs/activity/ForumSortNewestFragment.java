/*
 * Shows one paged list of forum posts for a category id and order type taken from its arguments,
 * loading each page through a SOAP protocol action. A pull-down resets the page counter to 0 and
 * replaces the list, while a pull-up fetches the next page and appends it. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, scrolls the list to the top or reloads it from
 * page 0. For order type 1, the first post is handed to a listener set by the host after each
 * non-empty load. Tapping a row opens ForumDetailActivity for that post.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnevio.onecityapp.bbs.adapter.ForumListAdapter;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.bbs.protocol.action.BBSForumListAction;
import com.ralnevio.onecityapp.bbs.protocol.result.BBSForumListResult;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ForumSortNewestFragment extends Fragment {

	/**
	 * Set in onAttach, which runs before onCreate, where it is needed to register the receiver.
	 */
	private Activity mContext;

	/**
	 * Next page to request, counted from zero; it is raised only after a non-empty successful
	 * result. For example, the first load fills page 0 and sets page to 1, and a pull-up then asks
	 * for page 1 and sets 2 if rows come back.
	 */
	private int page = 0;

	/** 异步任务加载数据圆圈 */
	private CustomTweenProgressDialog mProgressDialog;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/** 帖子数据集合 */
	private List<ForumListItem> forumListItems;

	public static final String KEY_TYPE_ID = "typeId";
	public static final String KEY_ORDER_TYPE = "orderType";
	/**
	 * These defaults apply only when the matching argument is missing.
	 */
	private int typeId = -1;
	private int orderType = 1;
	// 帖子列表适配器
	private ForumListAdapter mListAdapter;
	private View mView;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mImageOptions;

	private onGetNewestDataListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null, so the host has to call setArguments before the fragment
		// is created.
		typeId = getArguments().getInt(KEY_TYPE_ID, -1);
		orderType = getArguments().getInt(KEY_ORDER_TYPE, 1);
		IntentFilter intentFilter = new IntentFilter(
				"com.forumsortfragment.scrolltoup");
		intentFilter.setPriority(900);
		intentFilter.addAction("com.forumsortfragment.refresh");
		mContext.registerReceiver(ScrollToUpRecevier, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The image options must exist before initListView, whose PauseOnScrollListener uses
		// mImageLoader.
		mView = inflater.inflate(R.layout.csl_forum_sort_listview, container, false);
		initImageOptions();
		initListView();
		return mView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(ScrollToUpRecevier);
	}

	private void initImageOptions() {
		ImageLoaderOptions options = new ImageLoaderOptions();
		mImageOptions = options.getLoaderOptions(
				R.drawable.cs_pub_default_pic,
				R.drawable.cs_pub_default_pic,
				R.drawable.cs_pub_default_pic);
		mImageLoader = ImageLoader.getInstance();
	}


	private void initListView() {
		forumListItems = new ArrayList<ForumListItem>();
		mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.forum_sort_listview);
		// BOTH turns on the two pull directions handled by the listener below.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListAdapter = new ForumListAdapter(mContext, forumListItems);
		mPullToRefreshListView.setAdapter(mListAdapter);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 0;
						getDataList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getDataList();
					}
				});
		// 开始加载圆圈
		showProgress();
		// 获取帖子列表
		getDataList();
		// 监听滑动，暂停加载更多图片
		mPullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(
				mImageLoader, true, true));
		// item监听
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ForumDetailActivity.class);
				// The refreshable list reports positions one above the data index, because its
				// refresh header takes position 0, so position 1 opens forumListItems.get(0).
				intent.putExtra("forumId", forumListItems.get(position - 1)
						.getId());
				mContext.startActivity(intent);
			}
		});
	}

	private void setAutoRefresh() {
		// The Runnable runs 300 ms later on the thread that created the Handler, here the one
		// delivering the broadcast.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing() ;
				// The served library's setRefreshing() only shows the state: reload as a pull-down does.
				page = 0;
				getDataList();
			}
		}, 300);
	}

	private void getDataList() {
		BBSForumListAction action = new BBSForumListAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "bbsforumlist");
		action.setPage(page);
		action.setTypeId(typeId);
		action.setOrderType(orderType);
		action.setActionListener(new SoapAction.ActionListener<BBSForumListResult>() {

			@Override
			public void onSucceed(BBSForumListResult result) {
				// Both callbacks stop the pull indicator first, whatever the result.
				mPullToRefreshListView.onRefreshComplete();
				String label = DateUtils.formatDateTime(mContext,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_ABBREV_ALL);
				mPullToRefreshListView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// A flag of 1 means success; any other value toasts the server's msg and leaves
				// the list unchanged.
				if (result.flag == 1) {
					if (result.forumListItems != null
							&& result.forumListItems.size() > 0) {
						// Page 0 replaces the list, so a reload drops older rows, while later
						// pages append. An empty page leaves page unchanged and toasts
						// has_no_more, so pulling up again asks for the same page.
						if (page == 0) {
							forumListItems.clear();
							forumListItems.addAll(result.forumListItems);
						} else {
							forumListItems.addAll(result.forumListItems);
						}
						page++;
						// 刷新适配器
						mListAdapter.refresh(forumListItems);
						if(orderType == 1){
							// get(0) is the top of the whole list, not of the new page, so after
							// an append it still reports the first post.
							listener.getNewestFirtData(forumListItems.get(0));
						}
					} else {
						Util.toast(mContext, R.string.has_no_more);
					}
				} else {
					Util.toast(mContext, result.msg);
				}
				dismissProgress();
			}

			@Override
			public void onError(int resultCode) {
				mPullToRefreshListView.onRefreshComplete();
				Util.toast(mContext, "加载失败");
				dismissProgress();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	private BroadcastReceiver ScrollToUpRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.forumsortfragment.scrolltoup".equals(action)) {
				// Index 0 of the refreshable view is the first row, so the list jumps to its top.
				mListView.setSelection(0);
			} else if ("com.forumsortfragment.refresh".equals(action)) {
				setAutoRefresh();
			}
		}
	};
	/**
	 * 显示进度条
	 */
	public void showProgress() {
		// A new dialog is built on every call, so the isShowing check is false for it and it is
		// shown; any earlier reference is replaced.
		mProgressDialog = new CustomTweenProgressDialog(mContext,
				"努力加载中...");

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * 取消显示进度条
	 */
	public void dismissProgress() {
		// The null check lets this run when no dialog exists; clearing the field afterwards makes
		// a second call do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * The listener is called only from the success path, for order type 1, with the first list
	 * item.
	 */
	public void setOnGetNewestDataListener(onGetNewestDataListener listener){
		this.listener = listener ; 
	}
	public interface onGetNewestDataListener{
		public void getNewestFirtData(ForumListItem forumListItem ) ;
	}
}
