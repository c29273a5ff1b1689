/*
 * Shows one news item's detail screen: it reads the item id from the launching intent, binds empty
 * image-pager and comment lists to their adapters, then fetches the detail on a background thread.
 * The request callback stores the result in newsDetailEntity and posts a message code to mHandler,
 * which on the main thread refills the shared lists, rebuilds the page-indicator dots and fills
 * the text views. Share and collect need a login entity in DataCache; the comment views open
 * CommentActivity with request code 500. A successful return from there refetches the data and
 * sets isCommentUpdate, so leaving this screen hands INFO_UPDATE_COMMENT_FLAG back to the caller.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.infoActivity.action.NewsDetailAction;
import com.ralnevio.onecityapp.shop.activity.infoActivity.adapter.InfoImagesAdapter;
import com.ralnevio.onecityapp.shop.activity.infoActivity.model.NewsDetailEntity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.result.NewsDetailResult;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.ECYellowPageDiscussItemAdapter;
import com.ralnevio.onecityapp.utils.CollectionListUtils;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.ShareUtils;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.MyListView;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class InfodetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Read once in onCreate from the ENTER_KEY extra and sent as the id of every detail request,
	 * including refetches after commenting.
	 */
	private String					mNewsId;							// 信息id	
	private DisplayImageOptions				imageOptions;
	private TextView						mTitleTv, mSourceTv, mIssueTimeTv; 
	private TextView						mDetailsTv, mExpandTv,mDiscussTv,discussEnterTv;
	private MyListView						mDiscussListView;
	private ECYellowPageDiscussItemAdapter	infoCommentAdapter;
	/**
	 * Backs imagesAdapter by reference, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<String>					mImagesList;
	private InfoImagesAdapter				imagesAdapter;
	private ViewPager						showImagesPager;
	private LinearLayout					showImagesPoint;
	/**
	 * One dot per entry of mImagesList at the same index; onPageSelected indexes both lists with
	 * the same loop bound, so their sizes must match.
	 */
	private ArrayList<ImageView>			mImages_point;
	private List<CommentEntity>					mCommentList;
	/**
	 * Null until the first successful response; it is assigned on the request thread just before
	 * message 257 is posted, and the click handlers check it before use.
	 */
	private NewsDetailEntity	newsDetailEntity;
	/**
	 * Filled by isLogined from the DataCache "isLogined" entry; share and collect read its id.
	 */
	private LoginEntity 					loginResult;						// 登录
	/**
	 * Icon drawn over the "[smile]" prefix of the content text; its bounds are fixed once in
	 * initView.
	 */
	private Drawable 						myImage ;
	/**
	 * Set only after CommentActivity returns RESULT_OK; both the back button and the back key
	 * check it.
	 */
	private boolean							isCommentUpdate = false;
	
	public static final String				ENTER_KEY										= "values";					// 封装其他数据key
	public static final int	INFO_UPDATE_COMMENT_FLAG	= 0xcb;						// 评论界面跳转过来的返回值
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_activity_info_details);
		ImageLoaderOptions options = new ImageLoaderOptions();
		imageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon,R.drawable.csl_pub_small_icon,R.drawable.csl_pub_small_icon);
		// Assumes the launching intent carries extras, since getExtras() returns null when it has
		// none.
		mNewsId = this.getIntent().getExtras().getString(ENTER_KEY);
		initView();
	}
	/**
	 * 初始化界面
	 */
	@SuppressWarnings("deprecation")
	private void initView()
	{
		findViewById(R.id.merchant_detail_back).setOnClickListener(this);
		findViewById(R.id.yellowpage_detail_collection).setOnClickListener(this);
		findViewById(R.id.yellowpage_detail_share).setOnClickListener(this);
		findViewById(R.id.look_comment_layout).setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.info_title_tv);
		mSourceTv = (TextView) findViewById(R.id.info_source_tv);
		mIssueTimeTv = (TextView) findViewById(R.id.info_issue_time_tv);
		mDetailsTv = (TextView) findViewById(R.id.info_details_tv);
		mExpandTv = (TextView) findViewById(R.id.expand_tv);
		mDiscussTv = (TextView) findViewById(R.id.discuss_count_tv);
		discussEnterTv = (TextView) findViewById(R.id.discuss_enter_tv);
		mExpandTv.setOnClickListener(this);
		discussEnterTv.setOnClickListener(this);
		RelativeLayout viewPagerRl = (RelativeLayout) findViewById(R.id.show_images_rl);
		showImagesPager = (ViewPager) findViewById(R.id.show_viewpager);
		showImagesPoint = (LinearLayout) findViewById(R.id.linear_point);
		int screenWidth = DensityUtil.getDisplayMetrics(InfodetailsActivity.this).widthPixels;
		// Keeps a 600:330 width-to-height ratio; multiplying before dividing limits integer
		// truncation, e.g. a 1080 px screen gives 330*1080/600 = 594 px.
		int viewPagerHeight = 330 * screenWidth / 600;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, viewPagerHeight);
		viewPagerRl.setLayoutParams(params);
		viewPagerRl.setPadding(10, 0, 10, 0);
		//显示评论 第一个图片表情
		myImage = getResources().getDrawable(R.drawable.cs_discuss_content_icon);
		int height =DensityUtil.dip2px(this, 18);
		// Keeps the icon at 117:34; e.g. a 36 px height gives 36*117/34 = 4212/34 = 123 px after
		// truncation.
		int width = height * 117/34;
		myImage.setBounds(0, 0, width,height);
		int lineHeight = screenWidth /4;
		// Both adapters must exist before the request starts, because the handler only clears and
		// refills their lists.
		initListView();
		setViewPager();
		requestDataThread();
	}
	
	/**
	 * 初始化评论控件
	 */
	private void initListView()
	{
		mCommentList = new ArrayList<CommentEntity>();
		mDiscussListView = (MyListView )findViewById(R.id.discuss_list);
		mDiscussListView.setOnItemClickListener(this);
		// The adapter keeps mCommentList by reference; the handler updates it with clear/addAll
		// and notifyDataSetChanged.
		infoCommentAdapter = new ECYellowPageDiscussItemAdapter(this, mCommentList, imageOptions,0);
		mDiscussListView.setAdapter(infoCommentAdapter);
	}
	

	/**
	 * 设置详细信息值
	 */
	private void setInfoData()
	{
		mTitleTv.setText(newsDetailEntity.title);
		mSourceTv.setText(newsDetailEntity.source);
		mIssueTimeTv.setText("发布时间: " + newsDetailEntity.date);
		setDetails();
		mDiscussTv.setText("评论("+newsDetailEntity.commentCnt+")");
		// Deferred until after layout, when getLineCount reflects the wrapped text; the toggle
		// appears only at exactly 10 lines, the same limit the collapse branch sets.
		mDetailsTv.post(new Runnable(){
			@Override
			public void run(){ // 进行对比行数
				if (mDetailsTv.getLineCount() == 10)
				{
					mExpandTv.setText("展开全部");
					mExpandTv.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void setDetails(){
		// "[smile]" is placeholder text that the ImageSpan below covers; the following space stays
		// as a gap before the content.
		SpannableString ss = new SpannableString("[smile] "+newsDetailEntity.content);
		ImageSpan span = new ImageSpan(myImage,ImageSpan.ALIGN_BASELINE);
		// The span covers characters 0 to 7, which is the length of "[smile]".
		ss.setSpan(span, 0,"[smile]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mDetailsTv.setText(ss);
	}
	/***
	 * 设置自动滚图信息
	 *
	 */
	private void setViewPager()
	{
		mImagesList = new ArrayList<String>();
		imagesAdapter = new InfoImagesAdapter(getSupportFragmentManager(), mImagesList);
		showImagesPager.setAdapter(imagesAdapter);
		mImages_point = new ArrayList<ImageView>();
	}	
	/***
	 * 生成轮播图片指示点并监听翻页
	 */
	private void getDataToSetViewPager()
	{ 
		int pagerCircleSize = DensityUtil.dip2px(this, 6);
		int pagerCircleMargin = DensityUtil.dip2px(this, 3);
		for (int i = 0; i < mImagesList.size(); i++)
		{
			int pointResId = i == 0 ? R.drawable.cs_point_selected : R.drawable.cs_point_default;; 
			ImageView img_point = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pagerCircleSize, pagerCircleSize);
			lp.setMargins(pagerCircleMargin, 0, pagerCircleMargin, 0);
			img_point.setLayoutParams(lp);
			img_point.setImageResource(pointResId); 
			mImages_point.add(img_point);
			showImagesPoint.addView(img_point);
		} 
		// A new listener replaces the old one on each refresh and repaints every dot, marking only
		// the one at the selected position.
		showImagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{ 
			@Override
			public void onPageSelected(int position)
			{ 
				for (int i = 0; i < mImagesList.size(); i++)
				{
					int pointResId = i == position ? R.drawable.cs_point_selected : R.drawable.cs_point_default;
					mImages_point.get(i).setImageResource(pointResId);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{ 
			}
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}
	
	/**
	 * 是否登录
	 * @return
	 */
	private boolean isLogined(){
		// Besides returning the status, it opens the login screen when no entry is cached, so
		// callers just stop on false.
		loginResult = (LoginEntity)DataCache.getInstance().get("isLogined");
		if(loginResult == null){
			Intent intent = new Intent(InfodetailsActivity.this, ECLoginActivity.class);
			startActivity(intent);
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.merchant_detail_back:
				// The result is set before finish so the caller receives it.
				if(isCommentUpdate)setResult(INFO_UPDATE_COMMENT_FLAG);
				finish();
				System.gc();
				break;
			case R.id.yellowpage_detail_share:
				if(isLogined() && newsDetailEntity != null && newsDetailEntity.id!= null){
				loginResult = (LoginEntity)DataCache.getInstance().get("isLogined");
				if(loginResult == null){
					Intent intent = new Intent(InfodetailsActivity.this, ECLoginActivity.class);
					startActivity(intent);
				}
				// The share target is the news page address with the industry id and item id as
				// query parameters; the first image is passed only when the list is non-empty.
				String target = "http://www.newsportal.example/wweb_8/news.php?accid="+Constants.INDUSTRY_ID+"&id="+newsDetailEntity.id;
				ShareUtils.getInstance().showImgShare(InfodetailsActivity.this,
						newsDetailEntity.title, newsDetailEntity.content, newsDetailEntity.images != null && !newsDetailEntity.images.isEmpty() ? newsDetailEntity.images.get(0) : null, 3, loginResult.id, newsDetailEntity.id, target);
				}
				break;
			case R.id.yellowpage_detail_collection:
				if(isLogined() && newsDetailEntity != null && newsDetailEntity.id!= null){
					// Uses type 3, the same content type passed for sharing and for the comment
					// screen.
					CollectionListUtils.getInstance().collectionInfo(String.valueOf(loginResult.id),3,newsDetailEntity.id,InfodetailsActivity.this);
				}
				break;
			case R.id.expand_tv:
				// The expand state lives only in the toggle text; the text is reapplied after each
				// maxLines change.
				if (mExpandTv.getText().equals("展开全部"))
				{
					mExpandTv.setText("收起全部");
					mDetailsTv.setMaxLines(Integer.MAX_VALUE);
					setDetails();
				} else
				{
					mExpandTv.setText("展开全部");
					mDetailsTv.setMaxLines(10);
					setDetails();
				}
				break;
			// Both the comment area and the enter prompt lead to the same comment list.
			case R.id.look_comment_layout:
			case R.id.discuss_enter_tv:
				getToCommentList();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		getToCommentList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode)
		{
			// Matches the request code used in getToCommentList.
			case 500:
				if (resultCode == Activity.RESULT_OK)
				{
					isCommentUpdate = true;
					//评论完成后重新取数据
					requestDataThread();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Sets the result before super handles the key and the screen closes.
			if(isCommentUpdate)setResult(INFO_UPDATE_COMMENT_FLAG);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 查看评论列表
	 */
	private void getToCommentList(){
		// Does nothing until a detail with an id has loaded.
		if(newsDetailEntity != null && newsDetailEntity.id!= null){
			Intent intent = new Intent(InfodetailsActivity.this, CommentActivity.class);
			intent.putExtra("subjectId",newsDetailEntity.id);
			intent.putExtra("type",3);
			startActivityForResult(intent, 500);
		}
	}
	


	/**
	 * Created as a field of the activity, so it handles messages on the main thread: 257 renders
	 * the data, 258 reports a request error and closes the screen, 259 shows the server message
	 * and keeps the screen open.
	 */
	private Handler						mHandler	= new Handler()
													{
														@Override
														public void handleMessage(android.os.Message msg)
														{
															switch (msg.what)
															{
																case 257:
																	dismissProgress();
																	if (newsDetailEntity != null)
																	{
																		// Everything is rebuilt from scratch, so a refetch
																		// after commenting does not duplicate images, dots
																		// or comments.
																		mImagesList.clear();
																		mImages_point.clear();
																		showImagesPoint.removeAllViews();
																		if(newsDetailEntity.images != null){
																			mImagesList.addAll(newsDetailEntity.images);
																		}
																		getDataToSetViewPager();
																		setInfoData();
																		mCommentList.clear();
																		if(newsDetailEntity.comments != null && !newsDetailEntity.comments.equals("[]")){
																			mCommentList.addAll(newsDetailEntity.comments);
																		}
																		infoCommentAdapter.notifyDataSetChanged();
																		// The prompt asks for a first comment when the list
																		// is empty and otherwise offers more comments.
																		if(mCommentList.size()==0){
																			discussEnterTv.setText("点击进行评论");
																		}else{
																			discussEnterTv.setText("点击查看更多评论");
																		}
																		imagesAdapter.notifyDataSetChanged();
																	}
																	break;
																case 258:
																	dismissProgress();
																	Util.toast(InfodetailsActivity.this,"获取数据出错");
																	finish();
																	break;
																case 259:
																	dismissProgress();
																	String errorMsg = (String) msg.obj;
																	Util.toast(InfodetailsActivity.this,"获取数据失败: " + errorMsg);
																	break;
																default:
																	break;
															}
															super.handleMessage(msg);
														}
													};

	/**
	 * 请求数据
	 */
	private void requestDataThread()
	{
		showProgress();
		// The detail request runs off the main thread; the callbacks only set fields and post
		// messages, leaving all view changes to mHandler.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				NewsDetailAction action = new NewsDetailAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "newsdetail");
				action.setId(mNewsId);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<NewsDetailResult>()
				{
					@Override
					public void onSucceed(NewsDetailResult result)
					{
						// Success needs both flag 1 and info 500; a missing entity becomes an
						// empty one so that the handler still renders.
						if (result.flag == 1 && result.info == 500)
						{
							if (result.getNewsDetailEntity() == null)
							{
								newsDetailEntity = new NewsDetailEntity();
							} else
							{
								newsDetailEntity = result.getNewsDetailEntity();
							}
							mHandler.sendEmptyMessage(257);
						} else
						{
							// Any other combination sends the server message along as msg.obj for
							// code 259.
							String errorMsg = result.getMsg();
							Message message = mHandler.obtainMessage();
							message.what = 259;
							message.obj = errorMsg;
							mHandler.sendMessage(message);
						}
					}

					@Override
					public void onError(int resultCode)
					{
						// The result code is not used; every transport error closes the screen
						// through code 258.
						mHandler.sendEmptyMessage(258);
					}
				});
			}
		}).start();
	}
}
