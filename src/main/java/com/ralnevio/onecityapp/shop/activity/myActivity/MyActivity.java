/*
 * Shows the user's profile page: avatar, nickname, city, sex icon, sign-in count, and entries for
 * orders, favourites, cart, coupons, points, spending and more. Login state is held in the shared
 * DataCache under the key isLogined. initView reads it once, and a receiver registered in onStart
 * reads it again on each login-state broadcast, switching between the profile block and the login
 * prompt. Each entry handled in onClick except more goes through isLogin, which sends a guest to
 * ECLoginActivity and otherwise stores the cached LoginEntity in entity. Tapping the sign label
 * submits a SignAction and, on success, updates the labels and the cached entity's signed flag.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.CartActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.action.SignAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.activity.myActivity.result.SignResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.widget.CircleImageView;
import com.ralnevio.onecityapp.shop.activity.WebViewActivity;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * @Description:我的界面
 * 
 */
public class MyActivity extends BaseActivity implements View.OnClickListener {
	private TextView myLoginTv;
	private TextView signNumberDayTv;
	private TextView mySignTv;// 签到、今日签到
	private TextView nickNameTv;// 昵称
	private TextView addressTv;// 地址
	private ImageView sexImage;// 性别
	private CircleImageView myHeadImg;
	private LinearLayout mySelfInfo;
	/**
	 * Set only by isLogin; the points and spending cases call isLogin just before reading
	 * entity.id, so it is filled by then.
	 */
	private LoginEntity entity;
	/**
	 * Built in onCreate before initView, because setPersonInfo may load the avatar straight away;
	 * all three drawables passed are the default avatar.
	 */
	private DisplayImageOptions mImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_my_main_layout);
		ImageLoaderOptions mImageLoaderOptions = new ImageLoaderOptions();
		mImageOptions = mImageLoaderOptions.getLoaderOptions(
				R.drawable.my_head_default_icon,
				R.drawable.my_head_default_icon,
				R.drawable.my_head_default_icon);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter mLoginFilter = new IntentFilter();
		mLoginFilter.addAction("csl.loginchangstate.broadcast");
		// The receiver reacts only to this single action string, so a sender must broadcast
		// exactly the same string for this screen to refresh.
		registerReceiver(loginChangeBroadCast, mLoginFilter);
	}

	/**
	 * 监听登陆信息的变化相关的广播
	 */
	private BroadcastReceiver loginChangeBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("csl.loginchangstate.broadcast".equals(action)) {
				// The cache is read again on each broadcast, so the view shows the latest login;
				// null is treated as logged out.
				LoginEntity result = (LoginEntity) DataCache.getInstance()
						.get("isLogined");
				if (result != null) {
					mySelfInfo.setVisibility(View.VISIBLE);
					myLoginTv.setVisibility(View.GONE);
					// A signed value other than 0 or 1 leaves the label text as it was.
					if (result.signed == 1) {
						mySignTv.setText("已签到");
					} else if (result.signed == 0) {
						mySignTv.setText("今日签到");
					}
					setPersonInfo(result);
				} else {
					mySelfInfo.setVisibility(View.GONE);
					myLoginTv.setVisibility(View.VISIBLE);
					// Resets the avatar, because the image loader may still be showing the
					// previous user's picture.
					myHeadImg.setImageDrawable(getResources().getDrawable(
							R.drawable.my_head_default_icon));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginChangeBroadCast);
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		RelativeLayout headParentRl = (RelativeLayout) findViewById(R.id.head_parent_rl);// 头像容器
		mySelfInfo = (LinearLayout) findViewById(R.id.my_self_info);// 个人状态容器
		myLoginTv = (TextView) findViewById(R.id.my_login_tv);
		mySignTv = (TextView) findViewById(R.id.my_sign_tv);
		nickNameTv = (TextView) findViewById(R.id.nick_name_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		sexImage = (ImageView) findViewById(R.id.sex_img);
		signNumberDayTv = (TextView) findViewById(R.id.sign_number_day);
		myHeadImg = (CircleImageView) findViewById(R.id.my_head_img);
		headParentRl.setOnClickListener(this);
		mySignTv.setOnClickListener(this);

		LinearLayout paymentItemLl = (LinearLayout) findViewById(R.id.payment_item);// 待付款
		LinearLayout loadsendItemLl = (LinearLayout) findViewById(R.id.loadsend_item);// 待发货
		LinearLayout loadreceiveItemLl = (LinearLayout) findViewById(R.id.loadreceive_item);// 待收货
		LinearLayout endreceiveItemLl = (LinearLayout) findViewById(R.id.endreceive_item);// 已完结
		RelativeLayout allOrderItemRl = (RelativeLayout) findViewById(R.id.my_order_item);// 我的全部订单
		RelativeLayout collectItemRl = (RelativeLayout) findViewById(R.id.my_collect_item);// 我的收藏
		RelativeLayout shoppCartItemRl = (RelativeLayout) findViewById(R.id.my_shoppcart_item);// 购物车
		RelativeLayout couponItemRl = (RelativeLayout) findViewById(R.id.my_coupon_item);// 我的优惠券
		RelativeLayout jifenItemRl = (RelativeLayout) findViewById(R.id.my_jifen_item);// 我的积分
		RelativeLayout xiaofeiItem = (RelativeLayout) findViewById(R.id.my_xiaofei_item);// 我的消费
		RelativeLayout moreItem = (RelativeLayout) findViewById(R.id.my_more_item);// 更多
		paymentItemLl.setOnClickListener(this);
		loadsendItemLl.setOnClickListener(this);
		loadreceiveItemLl.setOnClickListener(this);
		endreceiveItemLl.setOnClickListener(this);
		allOrderItemRl.setOnClickListener(this);
		collectItemRl.setOnClickListener(this);
		shoppCartItemRl.setOnClickListener(this);
		couponItemRl.setOnClickListener(this);
		jifenItemRl.setOnClickListener(this);
		xiaofeiItem.setOnClickListener(this);
		moreItem.setOnClickListener(this);
		LoginEntity loginEntity = (LoginEntity) DataCache.getInstance().get(
				"isLogined");
		// With no cached login, neither branch runs and the sign label keeps its layout text.
		if (loginEntity != null && loginEntity.signed == 0) {// 未签到
			mySignTv.setText("今日签到");
		} else if (loginEntity != null && loginEntity.signed == 1) {
			mySignTv.setText("已签到");
		}
		// Only a logged-in user flips the layout; otherwise the visibility set in the layout file
		// stays as it is.
		if (loginEntity != null) {
			mySelfInfo.setVisibility(View.VISIBLE);
			myLoginTv.setVisibility(View.GONE);
			setPersonInfo(loginEntity);
		}

	}

	/**
	 * @Description:显示头像等个人信息
	 */
	private void setPersonInfo(LoginEntity loginEntity) {
		// Fills the views straight from the entity fields; with sign_count 5 the counter reads
		// 已签到5天.
		nickNameTv.setText(loginEntity.nickname);
		addressTv.setText(loginEntity.city);
		signNumberDayTv.setText("已签到" + loginEntity.sign_count + "天");
		ImageLoader.getInstance().displayImage(loginEntity.headimage,
				myHeadImg, mImageOptions);
		// Sex 1 picks the woman icon and 2 the man icon; any other value hides the icon, so no
		// earlier icon stays visible.
		if (loginEntity.sex == 1) {
			sexImage.setVisibility(View.VISIBLE);
			sexImage.setImageDrawable(getResources().getDrawable(
					R.drawable.cs_forum_detail_woman));
		} else if (loginEntity.sex == 2) {
			sexImage.setVisibility(View.VISIBLE);
			sexImage.setImageDrawable(getResources().getDrawable(
					R.drawable.cs_forum_detail_man));
		} else {
			sexImage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_parent_rl:
			if (isLogin()) {// 已经登录过
				Intent settingIntent = new Intent(MyActivity.this,
						MySelfSettingActivity.class);
				startActivity(settingIntent);
			}
			break;
		case R.id.payment_item:// 待付款点击
			if (isLogin()) {// 已经登录过
				Intent intent_1 = new Intent(MyActivity.this,
						MyOrderActivity.class);
				// The order entries open MyOrderActivity with code 1 to 4 for the tapped item;
				// only the first two also pass isMy as true.
				intent_1.putExtra("isMy", true);
				intent_1.putExtra("code", 1);
				startActivity(intent_1);
			}
			break;
		case R.id.loadsend_item:
			if (isLogin()) {// 已经登录过
				Intent intent_2 = new Intent(MyActivity.this,
						MyOrderActivity.class);
				intent_2.putExtra("isMy", true);
				intent_2.putExtra("code", 2);
				startActivity(intent_2);
			}
			break;
		case R.id.loadreceive_item:
			if (isLogin()) {// 已经登录过
				Intent intent_3 = new Intent(MyActivity.this,
						MyOrderActivity.class);
				intent_3.putExtra("code", 3);
				startActivity(intent_3);
			}
			break;
		case R.id.endreceive_item:
			if (isLogin()) {// 已经登录过
				Intent intent_4 = new Intent(MyActivity.this,
						MyOrderActivity.class);
				intent_4.putExtra("code", 4);
				startActivity(intent_4);
			}
			break;
		case R.id.my_sign_tv:// 点击签到
			// Read before isLogin but only dereferenced after isLogin returns true, so a null
			// entity is never touched here.
			LoginEntity loginEntity = (LoginEntity) DataCache.getInstance()
					.get("isLogined");
			if (isLogin()) {// 已经登录过
				// A user who has already signed in today can tap with no effect, because only
				// signed == 0 triggers a request.
				if (loginEntity.signed == 0) {// 未签到
					signThread(loginEntity.id);
				}
			}
			break;
		case R.id.my_collect_item:
			if (isLogin()) {
				Intent collectIntent = new Intent(MyActivity.this,
						MyCollectActivity.class);
				startActivity(collectIntent);
			}
			break;
		case R.id.my_shoppcart_item:
			if (isLogin()) {
				Intent intent = new Intent(MyActivity.this, CartActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_coupon_item:
			if (isLogin()) {
				Intent intent = new Intent(MyActivity.this,
						MyCouponActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_jifen_item:
			if (isLogin()) {
				// The query is built from Constants.INDUSTRY_ID and the member id that isLogin has
				// just stored in entity.
				String jifen = "http://www.mall.example/wweb_8/jf_lottery.php?accid="
						+ Constants.INDUSTRY_ID + "&member_id=" + entity.id;
				Intent intent = new Intent(MyActivity.this,
						WebViewActivity.class);
				intent.putExtra("uri_key", jifen);
				intent.putExtra("name", "我的积分");
				startActivity(intent);
			}
			break;
		case R.id.my_xiaofei_item:
			if (isLogin()) {
				String xiaofei = "http://www.mall.example/wweb_8/cost.php?accid="
						+ Constants.INDUSTRY_ID + "&member_id=" + entity.id;
				Intent intent = new Intent(MyActivity.this,
						WebViewActivity.class);
				intent.putExtra("uri_key", xiaofei);
				intent.putExtra("name", "我的消费");
				startActivity(intent);
			}
			break;
		case R.id.my_more_item:
			// More is the only entry that opens without a login check.
			Intent moreIntent = new Intent(MyActivity.this,
					ECMoreActivity.class);
			startActivity(moreIntent);
			break;
		}
	}

	/**
	 * 判断是否已经登录过的方法
	 */
	private boolean isLogin() {
		// Has a side effect: when no user is cached it opens the login screen, so callers just
		// stop when it returns false.
		LoginEntity loginEntity = (LoginEntity) DataCache.getInstance().get(
				"isLogined");
		if (loginEntity == null) {
			Intent loginIntent_4 = new Intent(MyActivity.this,
					ECLoginActivity.class);
			startActivity(loginIntent_4);
			return false;
		} else {
			// Keeps the cached entity so later cases can read the member id without another cache
			// lookup.
			entity = loginEntity;
			return true;
		}
	}

	/**
	 * 签到
	 */
	private void signThread(final String userId) {
		final SignAction actionAction = new SignAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "sign");
		actionAction.setUserId(userId);
		ProtocolManager.getProtocolManager().submitAction(actionAction);
		actionAction.setActionListener(new SoapAction.ActionListener<SignResult>() {
			@Override
			public void onSucceed(SignResult result) {
				switch (result.info) {
				case 500:
					// The count shown comes from the server's sign_count rather than a local
					// increment.
					signNumberDayTv.setText("已签到" + result.sign_count + "天");
					mySignTv.setText("已签到");
					LoginEntity loginEntity = (LoginEntity) DataCache
							.getInstance().get("isLogined");
					// Changes the cached entity in place, so later taps see signed == 1 and skip
					// the request, and later broadcasts show the signed label.
					loginEntity.signed = 1;
					break;
				case 502:
					Toast.makeText(MyActivity.this, "签到失败", 500).show();
					break;
				case 503:
					Toast.makeText(MyActivity.this, "接口异常", 500).show();
					break;
				case 504:
					Toast.makeText(MyActivity.this, "签到失败", 500).show();
					break;
				}
			}

			@Override
			public void onError(int resultCode) {

			}
		});
	}
}
