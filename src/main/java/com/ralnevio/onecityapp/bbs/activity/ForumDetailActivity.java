/*
 * Shows one forum post with its comments and lets the user comment on it, collect it and share it.
 * onCreate reads the post id from the intent, sizes the image cells and binds the views, then
 * requests the post detail. A successful detail load fills the header and image grid and seeds
 * mCommentList, the list the comment adapter also displays, with the post's embedded comments.
 * After that, pull-up fetches comment pages, tracked by page and isSubmitRefresh. A popup collects
 * new comments, and a successful submit reloads comments from page 0. Collect, share and submit
 * first check the login cached in DataCache. Leaving the screen returns the comment count and post
 * id as the result.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.adapter.ForumCommentListAdapter;
import com.ralnevio.onecityapp.bbs.adapter.ForumImgGridViewAdapter;
import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.bbs.model.ForumDetailEntity;
import com.ralnevio.onecityapp.bbs.protocol.action.BBSForumDetailAction;
import com.ralnevio.onecityapp.bbs.protocol.result.BBSForumDetailResult;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction.ACTION_TYPE;
import com.ralnevio.onecityapp.core.protocol.SoapAction.ActionListener;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.protocol.action.ECCommentListAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECCommentListResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult.AboutItem;
import com.ralnevio.onecityapp.utils.CollectionListUtils;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.ShareUtils;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.onecityapp.utils.SubmitCommentsUtils;
import com.ralnevio.onecityapp.utils.SubmitCommentsUtils.CommentsResultListener;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.onecityapp.widget.emoji.EmojiEditText;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CommentsResultListener so SubmitCommentsUtils can report the outcome of a submitted
 * comment to OnCommentListener.
 */
public class ForumDetailActivity extends BaseActivity implements
		OnClickListener,CommentsResultListener {

	
	/**论坛ID**/
	public static final String KEY_ID = "forumId";
	
	// 帖子ID
	private int id = -1;
	
	// 控件 
	private ImageView back;
	
	/** 标题**/
	private TextView base_title;
	
	// 论坛帖子，个人信息
	private ImageView sort_icon;
	/**
	 * Header views, all filled by displayData from forumDetail.
	 */
	private TextView name,title,city,from,publish_time;
	private TextView comment_count,scan_count;
	private ImageView sex;
	
	// 论坛帖子，成员变量
	private TextView content;
	private GridView gridview;
	private List<String> images;
	/**
	 * Image cell size computed in initParams and passed to the grid adapter in displayData.
	 */
	private BitmapParam bp;
	
	// 论坛帖子，底部
	private LinearLayout forum_detail_bottom_ll,forum_detail_comment_bottom_ll;
	
	// 底部PopupWindow
	private View view;
	/**
	 * Built anew by each showCommentEditPop call and set to null by dismissPopupWindow, so the
	 * listeners below check it before use.
	 */
	private PopupWindow mPopupWindow;
	private EmojiEditText et_content;
	
	
	// 评论列表 has
	private LinearLayout has_comment_ll;
	private ListView comment_listview;
	/**
	 * Wraps mCommentList itself; showCommentData hands it the same list again on every refresh.
	 */
	private ForumCommentListAdapter commentAdapter;
	
	// 评论列表 no
	private LinearLayout no_comment_ll;
	
	// 滑动列表
	private  ScrollView mScrollView;
	/**
	 * Outer pull-to-refresh container; pull-down reloads the post, pull-up loads more comments.
	 */
	private PullToRefreshScrollView mPullToRefreshScrollView;
	
	
	
	private CustomTweenProgressDialog mProgressDialog;
	/**
	 * Null until the first successful detail response; collect, share, submit and setIntentResult
	 * all check it first.
	 */
	protected ForumDetailEntity forumDetail;
	/**
	 * Index of the next comment page to request. It only advances when a full page of 10 arrives.
	 */
	private int page = 0;
	/**
	 * The one list shared with the adapter; detail loads append to it, and comment-page loads
	 * replace or extend it.
	 */
	private List<CommentEntity> mCommentList = new ArrayList<CommentEntity>();
	
	//图片加载Options
	private DisplayImageOptions mImageOptions;
	
	/**
	 * Re-read from DataCache on every isLogined call; its id is sent with collect, share and
	 * comment requests.
	 */
	private LoginEntity loginResult;
	/**
	 * True only after a successful submit, so the page-0 reload that follows does not show the
	 * no-more-data toast.
	 */
	private boolean isSubmitRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_activity_forum_detail);
		// If the extra is missing, id stays -1 and that value is still sent with the detail
		// request.
		id = getIntent().getIntExtra(KEY_ID, -1);
		initImageOptions();
		// initParams must run before displayData can use bp, and initViews ends by starting the
		// detail request.
		initParams();
		initViews();
	}
	/**
	 * 初始化imageloader图片加载Options
	 */
	private void initImageOptions() {
		ImageLoaderOptions mImageLoaderOptions = new ImageLoaderOptions();
		mImageOptions = mImageLoaderOptions.getLoaderOptions(R.drawable.cs_pub_default_pic, R.drawable.cs_pub_default_pic, R.drawable.cs_pub_default_pic);
	}
	
	
	/**
	 * 设置图片大小
	 */
	private void initParams() {
		int widthPixels = Util.getDisplayMetrics(this).widthPixels;
		// 图片宽度，减去左右外边距 20dp
		int bitWidth = widthPixels - Util.dip2px(this, 20);
		
		// 高度
		int bitHeight = bitWidth*13/20;
		
		// Example: with widthPixels 1080 and dip2px returning 60, bitWidth is 1020 and bitHeight
		// is 1020*13/20 = 663 by integer division.
		bp = new BitmapParam(bitWidth, bitHeight);
	}
	
	
	private void initViews() {
		// 标题
		back = (ImageView) findViewById(R.id.pub_second_base_title_left);
		back.setOnClickListener(this);
		base_title = (TextView) findViewById(R.id.pub_second_base_title_middle);
		base_title.setText("帖子详情");
		
	    // 论坛帖子，个人信息
		sort_icon = (ImageView) findViewById(R.id.forum_detail_sort_icon);
		name = (TextView) findViewById(R.id.forum_detail_name);
		title = (TextView) findViewById(R.id.forum_detail_title);
		city = (TextView) findViewById(R.id.forum_detail_city);
		sex = (ImageView) findViewById(R.id.forum_detail_sex);
		from = (TextView) findViewById(R.id.forum_detail_from);
		publish_time  = (TextView) findViewById(R.id.forum_detail_publish_time);
		comment_count = (TextView) findViewById(R.id.forum_detail_comment_count);
		scan_count = (TextView) findViewById(R.id.forum_detail_scan_count);
		// 帖子，成员变量
		content = (TextView) findViewById(R.id.forum_detail_content);
		// 评论列表
		has_comment_ll = (LinearLayout) findViewById(R.id.forum_detail_has_comment_ll);
		// 无评论列表
		no_comment_ll = (LinearLayout) findViewById(R.id.forum_detail_no_comment_ll);
		// Tapping the empty-comments placeholder opens the same comment popup as the comment
		// button.
		no_comment_ll.setOnClickListener(this);
		
		// 底部
		forum_detail_bottom_ll = (LinearLayout) findViewById(R.id.forum_detail_bottom_ll);
		
		findViewById(R.id.forum_detail_up).setOnClickListener(this);
		findViewById(R.id.forum_detail_comment_ll).setOnClickListener(this);
		findViewById(R.id.forum_detail_collection_ll).setOnClickListener(this);
		findViewById(R.id.forum_detail_share_ll).setOnClickListener(this);
		
		// initScrollView goes last because it starts the detail request, whose callback uses the
		// views and adapter bound above.
		initGridView();
		initListView();
		initScrollView();
		
	}
	
	
	
	

	/**
	 * 图片网格
	 */
	private void initGridView() {
		gridview = (GridView) findViewById(R.id.forum_detail_gridview);
		
	}
	
	/**
	 * 评论listveiw
	 */
	private void initListView() {
		comment_listview = (ListView) findViewById(R.id.forum_detail_comment_listview);
		commentAdapter = new ForumCommentListAdapter(this, mCommentList);
		comment_listview.setAdapter(commentAdapter);
		comment_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	private void initScrollView() {
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.forum_detail_scrollview);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down restarts comment paging at 0 and reloads the whole post.
				page = 0;
				getForumDetail();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A user-driven pull is not a submit refresh, so a short page shows the
				// no-more-data toast.
				isSubmitRefresh = false;
				getCommentListData();
 			}
		});
		
		// Initial load; a successful response switches the container to pull-from-end mode.
		getForumDetail();
		
		// The inner ScrollView is kept so the up button and displayData can scroll to the top.
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
	}
	
	
	
	
	
	/**
	 * 对应的是论坛ID
	 */
	private void collection() {
		// Does nothing until the detail has loaded; if not logged in, isLogined has already opened
		// the login screen.
		if(forumDetail!=null) {
			if(isLogined()){
				CollectionListUtils.getInstance().collectionInfo(String.valueOf(loginResult.id), 5, String.valueOf(forumDetail.getId()), this);
			}
		}
	}
	
	private void share() {
		if(forumDetail!=null) {
			if(isLogined()){
				// The share link combines Constants.INDUSTRY_ID with the post id.
				String mShareUrl = "http://www.share-host.example/wweb_8/share.php?accid="+Constants.INDUSTRY_ID+"&id="+forumDetail.getId();
				String headurl = "";
				// The user's head image is the share picture; when blank, the logo from the
				// application's cached home result is used instead.
				if(!StringUtil.isNullWithTrim(loginResult.headimage)){
					headurl = loginResult.headimage;
				}else{
					WiseSiteApplication mWiseSiteApplication = WiseSiteApplication.getContext();
					HomeResult mHomeResult = mWiseSiteApplication.getHomeResult();
					AboutItem entity = mHomeResult.getAbout();
					headurl = entity.logoImageUrl;
				}
				ShareUtils.getInstance().showImgShare(this, forumDetail.getTitle(),forumDetail.getContent(),
						headurl,5,loginResult.id,forumDetail.getId()+"",mShareUrl);
			}
		}
	}
	
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.pub_second_base_title_left:
			// The result is set before finish so the caller receives the current comment count and
			// post id.
			setIntentResult();
			finish();
			break;
		
		case R.id.forum_detail_no_comment_ll:
		case R.id.forum_detail_comment_ll:
			showCommentEditPop();
			break;
			
		case R.id.forum_detail_up:
			// Scrolls the inner ScrollView back to the post header.
			mScrollView.smoothScrollTo(0, 0);
			break;
		case R.id.forum_detail_collection_ll:
			collection();
			break;
		case R.id.forum_detail_share_ll:
			share();
			break;
		default:
			break;
		}
	}
	
	
	
	
	// 弹出输入框  评论
	private void showCommentEditPop() {
		// The bottom action bar is hidden while the full-screen popup is up; onDismiss makes it
		// visible again.
		forum_detail_bottom_ll.setVisibility(View.INVISIBLE);
		view = LayoutInflater.from(this).inflate(
				R.layout.csl_forum_detail_edit_pop, null);
		
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new PaintDrawable(0));
		// Resizes the popup for the soft keyboard and asks for the keyboard to stay visible while
		// the popup has focus.
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		// back serves only as an anchor view giving the window to show the popup in.
		mPopupWindow.showAtLocation(back, Gravity.BOTTOM, 0, 0);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// The bar is restored only once no popup is showing, covering both the nulled and
				// the dismissed case.
				if (mPopupWindow == null || !mPopupWindow.isShowing()) {
					forum_detail_bottom_ll.setVisibility(View.VISIBLE);
					// iskeydownHidden is true only after dismissPopupWindow (close button or
					// successful submit), and then the keyboard is toggled.
					if (iskeydownHidden) {
						toggleKeyboard();
					}
				}
			}
		});
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed while the popup has key focus; clearing the flag first means
				// onDismiss does not toggle the keyboard.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						iskeydownHidden = false;
						mPopupWindow.dismiss();
					}
					return true;
				}
				return false;
			}
		});

		// Touches reaching the popup's root view dismiss it without a keyboard toggle; returning
		// false leaves the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow.isShowing()) {
					iskeydownHidden = false;
					mPopupWindow.dismiss();
				}
				return false;
			}
		});

		LinearLayout ll_pop_dismiss = (LinearLayout) view
				.findViewById(R.id.forum_detail_comment_pop_dismisslayout);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.forum_detail_comment_poplayout);
		et_content = (EmojiEditText) view
				.findViewById(R.id.forum_detail_comment_et);
		// Focus goes to the input at once so the always-visible soft input attaches to it.
		et_content.requestFocus();
		TextView tv_submit = (TextView) view
				.findViewById(R.id.forum_detail_comment_submit);

		// Both the close area and the submit button go through popOnClickListener.
		ll_pop_dismiss.setOnClickListener(popOnClickListener);
		tv_submit.setOnClickListener(popOnClickListener);
		
		
	}




	private OnClickListener popOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// 关闭弹窗
			case R.id.forum_detail_comment_pop_dismisslayout:
				dismissPopupWindow();
				break;
			// 提交评论
			case R.id.forum_detail_comment_submit:
				// If the user is not logged in, isLogined opens the login screen and the popup
				// stays open with its text.
				if(forumDetail != null && isLogined()){
    				String comment = et_content.getText().toString();
    				// Blank or whitespace-only text is not sent; a toast asks for input instead.
    				if(!StringUtil.isNullWithTrim(comment)){
    					// The post id goes as a string, 4 as the type, and the user id parsed to
    					// an Integer; the listener is registered right after so the outcome
    					// reaches OnCommentListener.
    					SubmitCommentsUtils.getInstance().setSubmitAction(forumDetail.getId()+"",4,Integer.valueOf(loginResult.id),comment,ForumDetailActivity.this);
    					SubmitCommentsUtils.getInstance().setCommentListener(ForumDetailActivity.this);
    				}
    				else{
    					//没有输入
    					Util.toast(ForumDetailActivity.this,"请输入评论内容");
    				}
    			}
				break;
			default:
				break;
			}
		}
		
		

	};
	
	

	/**
	 * 评论回调
	 */
	@Override
	public void OnCommentListener(int statusCode) {
		// Only status 500 takes the success path: clear the input, reload comments from page 0 as
		// a submit refresh, close the popup. Any other status toggles the keyboard and leaves the
		// popup open.
		if(statusCode==500){
			// 评论发表成功回调
			et_content.getText().clear();
			page = 0;
			isSubmitRefresh = true;
			getCommentListData();
			dismissPopupWindow();
		}else {
			toggleKeyboard();
		}
	}
	
	

	/**
	 * Set by dismissPopupWindow and cleared by the back key and touch dismissals; onDismiss reads
	 * it to decide on a keyboard toggle.
	 */
	private boolean iskeydownHidden = false;
	
	private boolean isLogined() {
		boolean isLogin = false;
		// Login state is the DataCache entry under "isLogined"; a null entry starts
		// ECLoginActivity and returns false, so callers simply stop.
		loginResult = (LoginEntity) DataCache.getInstance().get("isLogined");
		if(loginResult == null){
			Intent intent = new Intent();
			intent.setClass(this, ECLoginActivity.class);
			startActivity(intent);
		}else{
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * 获取论坛详情
	 */
	private void getForumDetail() {
		showProgress();
		BBSForumDetailAction action = new BBSForumDetailAction(ACTION_TYPE.ACTION_COMMON, "bbsforumdetail");
		action.setId(id);
		action.setActionListener(new ActionListener<BBSForumDetailResult>() {
			@Override
			public void onSucceed(BBSForumDetailResult result) {
				mPullToRefreshScrollView.onRefreshComplete();
				// The pull header's last-updated label shows the time of this response, formatted
				// with date, year and time.
				String label = DateUtils.formatDateTime(ForumDetailActivity.this, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
				mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (result.flag == 1 && result.forumDetail != null) {
					forumDetail = result.forumDetail;
					// The post's embedded comments are appended to whatever mCommentList already
					// holds.
					mCommentList.addAll(forumDetail.getComments());
					// From here on only pull-up is active, and it loads further comment pages
					// through getCommentListData.
					mPullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
					displayData();
				}else{
					// When flag is not 1 or no detail came back, the server's msg is shown and the
					// views keep their old content.
					Util.toast(ForumDetailActivity.this, result.msg);
				}
				dismissProgress();
			}

			@Override
			public void onError(int resultCode) {
				mPullToRefreshScrollView.onRefreshComplete();
				Util.toast(ForumDetailActivity.this, "加载失败");
				dismissProgress();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	/**
	 * 评论列表数据
	 */
	private void getCommentListData() {
		// Reads forumDetail.getId(), so this only runs after a successful detail load: from
		// pull-up after the mode switch, or after a submit.
		ECCommentListAction action = new ECCommentListAction(ACTION_TYPE.ACTION_COMMON, "commentlist");
		action.setSubjectId(String.valueOf(forumDetail.getId()));
		action.setType(4);
		action.setPage(page);
		action.setActionListener(new ActionListener<ECCommentListResult>() {
			@Override
			public void onSucceed(ECCommentListResult result) {
				// The refresh indicator stops whatever the result, so the user can pull again.
				mPullToRefreshScrollView.onRefreshComplete();
				// 加载完最后一页（或者无数据时）弹吐丝
				if(result.flag == 1){
					// Page 0 replaces the whole list. Later pages are appended after the full pages
					// already loaded.
					if(page == 0){
						mCommentList.clear();
						mCommentList.addAll(result.getCommentList());
					}else {
						// Pages are 10 items. Example: page 1 came back with 5 items, so page
						// stays 1 and the list holds 15; the next pull removes items 10 to 14,
						// then appends the new page 1.
						if (mCommentList.size() > page * 10) {
							mCommentList.subList(page * 10, mCommentList.size()).clear();
						}
						mCommentList.addAll(result.getCommentList());
					}
					// A full page of 10 means more may follow, so page advances; a shorter page
					// keeps page, so the next pull fetches it again.
					if (result.getCommentList().size() == 10) {
						++page;
					}else {
						if(!isSubmitRefresh) {
							Util.toast(ForumDetailActivity.this, R.string.has_no_more);
						}
					}
				}
				
				// Runs even when flag is not 1, redrawing the unchanged list.
				showCommentData();
			}

			@Override
			public void onError(int resultCode) {
				mPullToRefreshScrollView.onRefreshComplete();
				// On error, page and the list stay as they were, so the next pull retries the same
				// page.
				Util.toast(ForumDetailActivity.this, "获取数据失败");
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	
	@SuppressWarnings("deprecation")
	private void displayData() {
			// The nickname goes through Util.MobileNumFormat before display.
			name.setText(Util.MobileNumFormat(forumDetail.getNickname()));
			title.setText(forumDetail.getTitle());
			city.setText(forumDetail.getCity());
			// Sex 1 and 2 pick an icon; any other value hides the icon entirely.
			if(forumDetail.getSex()==1){
				sex.setBackgroundResource(R.drawable.cs_forum_detail_woman);
			}else if(forumDetail.getSex()==2){
				sex.setBackgroundResource(R.drawable.cs_forum_detail_man);
			}else{
				sex.setVisibility(View.GONE);
			}
			
			publish_time.setText(forumDetail.getCreation_time());
			from.setText(forumDetail.getType_name());
			content.setText(forumDetail.getContent());
			scan_count.setText(forumDetail.getClick_count());
		// The server's comment count is shown here but is overwritten by showCommentData with the
		// loaded list size.
		comment_count.setText(forumDetail.getComment_count());

			// The head image loads into sort_icon with the shared default-picture options.
			ImageLoader.getInstance().displayImage(forumDetail.getHeadimage(), sort_icon, mImageOptions);
		
		// The grid adapter is only set when the post has images; otherwise the grid keeps any
		// earlier adapter.
		if (forumDetail.getImages() != null && forumDetail.getImages().size() > 0) {
			ForumImgGridViewAdapter adapter = new ForumImgGridViewAdapter(this,forumDetail.getImages(),true,bp);
			adapter.setTrueImages(forumDetail.getImages());
			gridview.setAdapter(adapter);
		} 
		
		showCommentData();
		// Scrolls to the post header after filling it.
		mScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 刷新评论列表
	 */
	private void showCommentData() {
		// Switches between the comment list and the empty placeholder, which also opens the
		// comment popup when tapped.
		if(mCommentList==null || mCommentList.isEmpty()){
			has_comment_ll.setVisibility(View.GONE);
			no_comment_ll.setVisibility(View.VISIBLE);
			
		}else{
			has_comment_ll.setVisibility(View.VISIBLE);
			no_comment_ll.setVisibility(View.GONE);
			
		}
		commentAdapter.refresh(mCommentList);
		// Each refresh selects the first comment.
		comment_listview.setSelection(0);
		// The count shows loaded comments, not the server's total.
		comment_count.setText(String.valueOf(mCommentList.size()));
	}

	private void dismissPopupWindow() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				// The flag is set before dismiss because dismiss triggers onDismiss, which reads
				// it to toggle the keyboard.
				iskeydownHidden = true;
				mPopupWindow.dismiss();
				// Nulling the field lets onDismiss and later checks treat the popup as gone.
				mPopupWindow = null;
			}
		}
	}

	/**
	 * 切换键盘显示状态
	 */
	private void toggleKeyboard() {
		// The 200 ms delay lets the popup finish showing or dismissing first; toggleSoftInput
		// flips the keyboard, hiding it if shown and showing it if hidden.
		new Handler().postDelayed(
				new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 200);
	}
	
	/**
	 * 打开键盘
	 */
	private void openKeyBoard(){
		// Asks for the keyboard on the popup root view after the same 200 ms delay.
		new Handler().postDelayed(
				new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(view, 0);
					}
				}, 200);
	}
	
	
	private void closeKeyBoard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the window of whichever view currently has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void closeKeyBoard_2(){
		// Toggles the keyboard only when the popup's input mode is INPUT_METHOD_FROM_FOCUSABLE.
		if (mPopupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_FROM_FOCUSABLE) {
            toggleKeyboard();
        }
	}

	
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if (keyCode == KeyEvent.KEYCODE_BACK) {  
			 // Back sets the result first; the default handling then finishes the activity.
			 setIntentResult();
		 }
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void setIntentResult() {
		Intent intent = new Intent();
		// commentCount is the number of loaded comments, and the post id comes from the detail if
		// it has loaded.
		intent.putExtra("commentCount", mCommentList.size());
		// 详情未加载成功时使用传入的帖子ID
		intent.putExtra("forumId", forumDetail != null ? forumDetail.getId() : id);
		setResult(Activity.RESULT_OK, intent); 
	}
	
	
	private void sendForumCommentBroadcast() {
		Intent intent = new Intent();
		
		sendBroadcast(intent);
	}


}
