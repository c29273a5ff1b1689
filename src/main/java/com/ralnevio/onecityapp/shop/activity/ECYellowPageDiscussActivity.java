/*
 * Lists the comments for one subject, with pull-down to reload the first page, pull-up to load the
 * next, and an input box to post a new comment. getCommentListThread fetches pages on background
 * threads using mShopId, type and mPage; page 0 replaces the list and later pages are appended. A
 * page of exactly 10 enables pull-up, and a shorter page restricts the list to pull-down. After a
 * successful post isPublish is set, and leaving through the return icon or the back key then sets
 * result code YP_DISCUSS_CODE so the detail screen reloads.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.ECYellowPageDiscussItemAdapter;
import com.ralnevio.onecityapp.shop.protocol.action.ECCommentListAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECCommentListResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.SubmitCommentsUtils;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ECYellowPageDiscussActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent key for the comment type; the detail screen passes 2.
	 */
	public static final String COMMENT_TYPE = "comment_type";
	/**
	 * Set as this screen's result code and used by the detail screen as its request code.
	 */
	public static final int YP_DISCUSS_CODE = 201;
	private String mShopId;
	private int type;
	private PullToRefreshListView mDiscussLv;
	private List<CommentEntity> mCommentList;
	private ECYellowPageDiscussItemAdapter mDiscussItemAdapter;
	private DisplayImageOptions imageOptions;
	/**
	 * Zero-based page index; a failed load of a later page steps it back so the next pull-up asks
	 * for the same page again.
	 */
	private int mPage = 0;
	/**
	 * Size of the last page received; 10 marks a full page in both onUpToRefresh and onSucceed.
	 */
	private int mCommetListSize = 0;
	private TextView discussCommitTv;
	private EditText discussInputTv;
	/**
	 * False until the first pull-down, which skips the last-updated label; later pull-downs set it
	 * to the current time.
	 */
	private boolean isFirst = false;
	private CustomTweenProgressDialog mReminderDialog;
	private int showType;
	/**
	 * Tracks whether the input box holds text; DiscussChangeListener sets it, and a submit tap
	 * does nothing while it is false.
	 */
	private boolean isInput = false;
	/**
	 * Set after the first successful post; decides whether leaving reports YP_DISCUSS_CODE.
	 */
	private boolean isPublish = false;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_yellowpage_discuss);
		ImageLoaderOptions options = new ImageLoaderOptions();
		imageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);

		mShopId = getIntent().getExtras().getString(ECYellowPageDetailActivity.YP_SHOP_ID, "0");
		type = getIntent().getExtras().getInt(COMMENT_TYPE, 0);
		// Type 2 maps to display mode 1 for the adapter, and any other type maps to 0.
		if (type == 2) {
			showType = 1;
		} else {
			showType = 0;
		}

		initView();
	}

	private void initView() {
		discussCommitTv = (TextView) findViewById(R.id.discuss_commit_tv);
		discussInputTv = (EditText) findViewById(R.id.discuss_input_tv);
		discussInputTv.addTextChangedListener(new DiscussChangeListener());
		discussCommitTv.setOnClickListener(this);
		ImageView returnIv = (ImageView) findViewById(R.id.return_iv);
		returnIv.setOnClickListener(this);

		mDiscussLv = (PullToRefreshListView) findViewById(R.id.disscus_lv);
		setPullToRefresh();
		mDiscussLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (isFirst) {
							String label = DateUtils.formatDateTime(
									ECYellowPageDiscussActivity.this,
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_YEAR
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(
											"最后刷新时间: " + label);
						} else {
							isFirst = true;
						}
						onDownToRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onUpToRefresh();
					}
				});

		// 评论
		mCommentList = new ArrayList<CommentEntity>();
		mDiscussItemAdapter = new ECYellowPageDiscussItemAdapter(this,
				mCommentList, imageOptions, showType);
		mDiscussLv.setAdapter(mDiscussItemAdapter);
		// Shows the loading dialog and starts the first page load.
		reminderDialog();
	}

	private void setPullToRefresh() {
		// The (false, true) proxy holds the pull-up footer labels and (true, false) the pull-down
		// header; onSucceed calls this again after each setMode so the labels apply to the layouts
		// of the new mode.
		mDiscussLv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		mDiscussLv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载");
		mDiscussLv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"松开加载更多");

		mDiscussLv.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mDiscussLv.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在加载");
		mDiscussLv.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"释放开始刷新");
	}

	private void reminderDialog() {
		// Runs only while no dialog exists; every dismiss path sets the field back to null.
		if (mReminderDialog == null) {
			mReminderDialog = new CustomTweenProgressDialog(this, "加载中...");
			mReminderDialog.setCanceledOnTouchOutside(false);
			mReminderDialog.show();
			onDownToRefresh();
		}
	}

	// 下拉刷新事件
	private void onDownToRefresh() {
		// Page 0 makes onSucceed clear the list before adding, so a refresh replaces rather than
		// appends.
		mPage = 0;
		getCommentListThread();
	}

	// 上拉加载事件
	private void onUpToRefresh() {
		if (mCommetListSize == 10) { // only a full last page can have more after it
			// With 10 rows shown, a pull-up requests page 1; if it returns 4 rows, mCommetListSize
			// becomes 4 and pull-up is switched off.
			mPage++;
			getCommentListThread();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			// The result intent carries no extras; only the result code matters to the detail
			// screen.
			if(isPublish){
				Intent intent = new Intent(this, ECYellowPageDetailActivity.class);
				setResult(YP_DISCUSS_CODE, intent);
			}
			softHideDimmiss();
			finish();
			System.gc();
			break;
		case R.id.discuss_commit_tv:
			LoginEntity login = (LoginEntity) DataCache.getInstance().get(
					"isLogined");
			// A cached entry without an id also counts as logged out.
			if (login == null || login.id == null) {
				Intent intent = new Intent(this, ECLoginActivity.class);
				startActivity(intent);
			} else {
				String message = discussInputTv.getText().toString().trim();
				// The message is trimmed first, so whitespace-only text reaches the empty-content
				// toast instead of being submitted.
				if(isInput){					
					if (!message.isEmpty()) {
						SubmitCommentsUtils mCommentUtils = SubmitCommentsUtils
								.getInstance();
						mCommentUtils.setSubmitAction(
								this.mShopId,
								type,
								Integer.parseInt(login.id), 
								message, this);
						mCommentUtils.setCommentListener(new SubmitCommentsUtils.CommentsResultListener() {
									@Override
									public void OnCommentListener(int result) {
										switch (result) {
										// Result 500 means the post succeeded: the input is
										// cleared and page 0 is reloaded so the new comment shows.
										case 500:											
											if(!isPublish){
												isPublish = true;
											}										
											discussInputTv.setText("");
											onDownToRefresh();
											break;
										default:
											break;
										}
									}
								});
					}else{
						// Closes the loading dialog if it is still open before warning about empty
						// content.
						if (mReminderDialog != null) {
							mReminderDialog.dismiss();
							mReminderDialog = null;
						}
						Toast.makeText(this,
								"评论内容不能为空!",
								500).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Reports the same result code as the return icon, so either way out reloads the detail
		// after a post.
		if(isPublish){
			Intent intent = new Intent(this, ECYellowPageDetailActivity.class);
			setResult(YP_DISCUSS_CODE, intent);
		}
		softHideDimmiss();
		super.onBackPressed();
	}

	private void getCommentListThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ECCommentListAction action = new ECCommentListAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON,
						"commentlist");
				action.setSubjectId(mShopId);
				action.setType(type);
				action.setPage(mPage);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<ECCommentListResult>() {
					@Override
					public void onSucceed(ECCommentListResult result) {
						// Both callbacks end the pull spinner and close the loading dialog.
						mDiscussLv.onRefreshComplete();
						if (mReminderDialog != null) {
							mReminderDialog.dismiss();
							mReminderDialog = null;
						}
						if (result.info == 500
								&& result.flag == 1) {
							List<CommentEntity> resultList = result
									.getCommentList();
							// For example, 10 rows turn on both pull directions and 7 rows allow
							// pull-down only.
							mCommetListSize = resultList.size();
							if (mCommetListSize == 10) {
								mDiscussLv.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								mDiscussLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							setPullToRefresh();
							if (mPage == 0) {
								mCommentList.clear();
							}
							mCommentList.addAll(result
									.getCommentList());
							mDiscussItemAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(
									ECYellowPageDiscussActivity.this,
									"接口异常,请稍后再试...",
									800).show();
						}
					}

					@Override
					public void onError(int resultCode) {
						mDiscussLv.onRefreshComplete();
						// Undoes the increment from onUpToRefresh; page 0 is left as is.
						if (mPage > 0) {
							mPage--;
						}
						if (mReminderDialog != null) {
							mReminderDialog.dismiss();
							mReminderDialog = null;
						}
						Toast.makeText(
								ECYellowPageDiscussActivity.this,
								"网络连接超时,请稍后再试...",
								800).show();
					}
				});
			}
		}).start();
	}
  
	/**
	 * Toggles the submit button's look and isInput as the box fills or empties. onTextChanged
	 * stores the latest text and afterTextChanged reads it, so it relies on that call order for
	 * each edit. The yellow background is applied only on the empty-to-nonempty change, while the
	 * gray one is applied on every edit that leaves the box empty.
	 */
	private class DiscussChangeListener implements TextWatcher{
		private CharSequence charSequence;
		@SuppressLint("NewApi")
		@Override
		public void afterTextChanged(Editable s) {
			if(charSequence.length() == 0){
				isInput = false;
				// setBackground exists from API 16; older versions use setBackgroundDrawable.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					discussCommitTv.setBackground(getResources().getDrawable(R.drawable.css_discuss_gray_round));
				}else{
					discussCommitTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.css_discuss_gray_round));
				}
			}else{
				if(!isInput){
					isInput = true;
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						discussCommitTv.setBackground(getResources().getDrawable(R.drawable.css_discuss_yellow_round));
					}else{
						discussCommitTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.css_discuss_yellow_round));
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			charSequence = s;
		}
		
	}
}
