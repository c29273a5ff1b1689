/*
 * Shows one shop's detail page: it reads the shop id from the launching intent, fetches the detail
 * on a background thread through ProtocolManager, and fills the header, phone label, description
 * and a short comment list when the reply carries info 500 and flag 1. The loaded entity is kept
 * in yellowPageDetailEntity, and the collect and share handlers skip their work until it has
 * arrived. Tapping the comment area or a comment opens ECYellowPageDiscussActivity with comment
 * type 2 and the same shop id. When that screen comes back with result code YP_DISCUSS_CODE, the
 * detail is fetched again so new comments appear.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.bbs.model.CommentEntity;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.ECLoginActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.ECYellowPageDiscussItemAdapter;
import com.ralnevio.onecityapp.shop.model.YellowPageDetailEntity;
import com.ralnevio.onecityapp.shop.protocol.action.ECSubmitcallCountAction;
import com.ralnevio.onecityapp.shop.protocol.action.ECYellowPageDetailAction;
import com.ralnevio.onecityapp.shop.protocol.result.ECYellowPageDetailResult;
import com.ralnevio.onecityapp.utils.CollectionListUtils;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.ShareUtils;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CircleImageView;
import com.ralnevio.onecityapp.widget.MyListView;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业详情
 *
 */
@SuppressLint("NewApi")
public class ECYellowPageDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key for the shop id; both this screen and the discuss screen read it and fall
	 * back to "0" when it is absent.
	 */
	public static final String YP_SHOP_ID = "shop_id";

	private TextView mBusinessNameTv;
	private CircleImageView detailHeadIv;
	private TextView replayNumTv;
	private TextView replayPhoneTv;
	private TextView descriptionTv;
	private TextView detailNameTv;
	private ScrollView parentScrollView;
	// 评论 -------------------
	private MyListView mDiscussListView;
	/**
	 * Backing list owned by the adapter; setDetailInfo clears and refills it in place so the
	 * adapter keeps the same reference.
	 */
	private List<CommentEntity> mCommentList;
	private ECYellowPageDiscussItemAdapter mDiscussItemAdapter;
	// 评论 ------------------
	private String mShopId;
	/**
	 * Null until the first successful detail load; collect, share and the call-count thread read
	 * the shop id from it.
	 */
	private YellowPageDetailEntity yellowPageDetailEntity ;
	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_yellowpage_detail_main);
		ImageLoaderOptions options = new ImageLoaderOptions();
		// Built before initView because the comment adapter created there needs these options.
		imageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
		initView();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		// setLayerType exists only from API 11; a software layer lets the dashed separators
		// render, which hardware rendering can fail to draw.
		if(Build.VERSION.SDK_INT >= 11){
			View dashLine = findViewById(R.id.dashline_view);
			dashLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			View dashLine1 = findViewById(R.id.dashline_view_1);
			dashLine1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);			
		}

		ImageView returnIv = (ImageView) findViewById(R.id.return_iv);
		ImageView collectIv = (ImageView) findViewById(R.id.yellowpage_collect);
		ImageView shareIv = (ImageView) findViewById(R.id.yellowpage_share);
		LinearLayout mCallPhone = (LinearLayout) findViewById(R.id.call_phone_ll);
		RelativeLayout discussRl = (RelativeLayout) findViewById(R.id.new_discuss_rl);
		returnIv.setOnClickListener(this);
		collectIv.setOnClickListener(this);
		shareIv.setOnClickListener(this);
		mCallPhone.setOnClickListener(this);
		discussRl.setOnClickListener(this);

		mBusinessNameTv = (TextView) findViewById(R.id.business_name_tv);
		detailHeadIv = (CircleImageView) findViewById(R.id.detail_head_iv);
		replayNumTv = (TextView) findViewById(R.id.replay_num_tv);
		replayPhoneTv = (TextView) findViewById(R.id.replay_phone_tv);
		descriptionTv = (TextView) findViewById(R.id.description_tv);
		detailNameTv = (TextView) findViewById(R.id.detail_name_tv);
		parentScrollView = (ScrollView) findViewById(R.id.yp_parent_sv);
		
		mDiscussListView = (MyListView) findViewById(R.id.new_discuss_lv);
		// Any row opens the full comment list, and the tapped position is ignored; it uses
		// startActivity, so returning from it does not reload the detail, unlike the header tap.
		mDiscussListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(
								ECYellowPageDetailActivity.this,
								ECYellowPageDiscussActivity.class);
						intent.putExtra(ECYellowPageDiscussActivity.COMMENT_TYPE, 2);
						intent.putExtra(YP_SHOP_ID,
								mShopId);
						startActivity(intent);
					}
				});

		// 评论
		mCommentList = new ArrayList<CommentEntity>();
		// Display mode 0 here, while the discuss screen passes 1 for comment type 2.
		mDiscussItemAdapter = new ECYellowPageDiscussItemAdapter(this,
				mCommentList, imageOptions, 0);
		mDiscussListView.setAdapter(mDiscussItemAdapter);

		// The launching intent must carry extras or getExtras() is null; a missing key gives "0".
		mShopId = getIntent().getExtras().getString(YP_SHOP_ID, "0");

		// The progress indicator is dismissed in both the success and error callbacks.
		showProgress();
		getShopDetailThread();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_iv:
			finish();
			System.gc();
			break;
		case R.id.yellowpage_collect:
			// A user counts as logged in when DataCache holds an entry under "isLogined"; without
			// one, collect opens the login screen instead.
			LoginEntity entity = (LoginEntity) DataCache.getInstance().get(
					"isLogined");
			if (entity != null) {
				if (yellowPageDetailEntity != null) {
					CollectionListUtils.getInstance().collectionInfo(entity.id,
							2,
							yellowPageDetailEntity.shopid, this);
				}
			} else {
				Intent intent = new Intent(this, ECLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.yellowpage_share:
			// Sharing also needs a login; this branch returns rather than breaks, which ends
			// onClick the same way.
			LoginEntity loginEntity = (LoginEntity) DataCache.getInstance().get("isLogined");
			if(loginEntity == null){
				Intent loginIntent = new Intent(this, ECLoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			// nothing to share until the detail has loaded
			if (yellowPageDetailEntity == null) {
				break;
			}
			
			// The share link combines the industry id and the loaded shop id.
			String shareUrl = "http://www.yellowpage.example/wweb_8/yellow.php?accid="+Constants.INDUSTRY_ID+"&id="+yellowPageDetailEntity.shopid;
			ShareUtils.getInstance().showImgShare(this,  yellowPageDetailEntity.shop_name, yellowPageDetailEntity.description, yellowPageDetailEntity.logo_pic, 2, loginEntity.id, yellowPageDetailEntity.shopid, shareUrl);
		
			break;
		case R.id.call_phone_ll:
			String phone = replayPhoneTv.getText().toString();
			if(!phone.isEmpty()){
				// The call count is submitted on its own thread before the dialer opens; that
				// thread reads the shop id from yellowPageDetailEntity.
				setCallCountThread();
				Util.callPhone(ECYellowPageDetailActivity.this, phone);
			}
			break;
		case R.id.new_discuss_rl:
			Intent intent = new Intent(this, ECYellowPageDiscussActivity.class);
			intent.putExtra(ECYellowPageDiscussActivity.COMMENT_TYPE, 2);
			intent.putExtra(YP_SHOP_ID, mShopId);
			// Started for a result so onActivityResult can reload the detail after a comment was
			// posted.
			startActivityForResult(intent, ECYellowPageDiscussActivity.YP_DISCUSS_CODE);
			break;
		default:
			break;
		}
	}

	// 设置数据
	private void setDetailInfo(YellowPageDetailEntity yellowPageDetailEntity) {
		// For comment_count 3 the label reads "评论3".
		replayNumTv.setText("评论" + yellowPageDetailEntity.comment_count);
		replayPhoneTv.setText("拨打" + yellowPageDetailEntity.telephone);
		descriptionTv.setText(yellowPageDetailEntity.description);
		mBusinessNameTv.setText(yellowPageDetailEntity.shop_name);
		ImageLoader.getInstance().displayImage(yellowPageDetailEntity.logo_pic,
				detailHeadIv, imageOptions);

		// 评论
		mCommentList.clear();
		// Comments replace the earlier ones, so a reload after posting does not duplicate rows.
		mCommentList.addAll(yellowPageDetailEntity.comments);
		mDiscussItemAdapter.notifyDataSetChanged();
		// Delayed by 100 ms so the scroll runs after the list has laid out its new rows; otherwise
		// the growing list can leave the page scrolled down.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				parentScrollView.scrollTo(0, 0);
			}
		}, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the result code, not the request code: the discuss screen sets YP_DISCUSS_CODE
		// as its result only after a successful post.
		if(resultCode == ECYellowPageDiscussActivity.YP_DISCUSS_CODE){
			getShopDetailThread();
		}
		
	}

	private void getShopDetailThread() {
		// Each call starts a new thread; the success callback writes yellowPageDetailEntity and
		// updates the views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ECYellowPageDetailAction action = new ECYellowPageDetailAction(
						SoapAction.ACTION_TYPE.ACTION_COMMON,
						"yellowdetail");
				action.setShopId(mShopId);
				ProtocolManager.getProtocolManager().submitAction(action);
				action.setActionListener(new SoapAction.ActionListener<ECYellowPageDetailResult>() {
					@Override
					public void onSucceed(ECYellowPageDetailResult result) {
						dismissProgress();
						// Only info 500 with flag 1 is a success; 501 and 503 are only logged,
						// other codes are ignored, and the views keep their previous content.
						if (result.info == 500
								&& result.flag == 1) {
							yellowPageDetailEntity = result
									.getYellowPageDetailEntity();
							setDetailInfo(yellowPageDetailEntity);
						} else {
							switch (result.info) {
							case 501:
								Log.e("TAG", "yp:  不存在内容");

								break;
							case 503:
								Log.e("TAG", "yp:  接口异常");

								break;
							}
						}
					}

					@Override
					public void onError(int resultCode) {
						dismissProgress();
						Toast.makeText(
								ECYellowPageDetailActivity.this,
								"网络连接超时,请稍后再试...",
								800).show();
					}
				});
			}
		}).start();
	}
	

	private void setCallCountThread(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ECSubmitcallCountAction action = new ECSubmitcallCountAction(SoapAction.ACTION_TYPE.ACTION_COMMON,"submitcallcount");
				LoginEntity result = (LoginEntity) DataCache.getInstance().get("isLogined");
				if(result == null){
					action.setUserId(0);
				}else{
					// The cached login id is a string, parsed to an int here; guests are sent as
					// user 0.
					action.setUserId(Integer.valueOf(result.id));
				}
				action.setShopId(yellowPageDetailEntity.shopid);
				ProtocolManager.getProtocolManager().submitAction(action);
			}
		}).start();
	}
}
