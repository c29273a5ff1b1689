/*
 * Shows a favorites screen with five tabs, each a clickable row with an indicator image and a
 * label, and swaps a list fragment into the collect_item_list container. onCreate inflates the
 * layout, and initView wires the rows and the back arrow to onClick, then shows the first tab.
 * Each tab click highlights its indicator and label through setImageBackgroud, creates that tab's
 * fragment on first use, and hands it to switchFragment. switchFragment keeps the shown fragment
 * in mFragment. Fragment fields are created once and reused on later clicks of the same tab.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.shop.activity.myActivity.fragment.MyBbsFragment;
import com.ralnevio.onecityapp.shop.activity.myActivity.fragment.MyInfoFragment;
import com.ralnevio.onecityapp.shop.activity.myActivity.fragment.MyShopFragment;
import com.ralnevio.onecityapp.shop.activity.myActivity.fragment.MyShopStoreFragment;
import com.ralnevio.onecityapp.shop.activity.myActivity.fragment.MyYellowPageFragment;
import com.ralnevio.wanbotongcheng.R;

/**
 * @category 个人中心-我的收藏界面
 *
 */
public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Clickable tab rows. rFavoriteSport holds the row with id myFavoriteActivity, which pairs
	 * with iFavoriteActivity and tFavoriteActivity.
	 */
	private RelativeLayout rFavoriteMerchant,rFavoriteYellow,rFavoriteSport,rFavoriteNotice,rFavoriteGoods;
	private ImageView iFavoriteMerchant,iFavoriteYellow,iFavoriteActivity,iFavoriteNotice,iFavoriteGoods;
	private TextView tFavoriteMerchant,tFavoriteYellow,tFavoriteActivity,tFavoriteNotice,tFavoriteGoods;
	/**
	 * Fragment currently shown in collect_item_list. switchFragment compares against it and hides
	 * it, so setDefaultFragment must set it before any tab click.
	 */
	private Fragment mFragment;
	private MyShopFragment myShopFragment;//我的店铺收藏
	/**
	 * Opened by the myFavoriteGoods row.
	 */
	private MyYellowPageFragment myYellowPageFragment;//我的商品收藏
	private MyBbsFragment myBbsFragment;//我的帖子收藏
	private MyInfoFragment myInfoFragment;//黄页电话收藏
	private MyShopStoreFragment myShopStoreFragment;//店铺收藏
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_my_collect_main_layout);
		initView();
	}

	/**
	 * Must run after setContentView, since findViewById searches the inflated layout. It ends by
	 * showing the default tab once every indicator and label field is assigned.
	 */
	private void initView(){
		ImageView returnIv = (ImageView) findViewById(R.id.return_iv);
		returnIv.setOnClickListener(this);
		rFavoriteMerchant = (RelativeLayout) findViewById(R.id.myFavoriteMerchant);
		rFavoriteYellow = (RelativeLayout) findViewById(R.id.myFavoriteYellow);
		rFavoriteSport = (RelativeLayout) findViewById(R.id.myFavoriteActivity);
		rFavoriteNotice = (RelativeLayout) findViewById(R.id.myFavoriteNotice);
		rFavoriteGoods = (RelativeLayout) findViewById(R.id.myFavoriteGoods);
		rFavoriteMerchant.setOnClickListener(this);
		rFavoriteSport.setOnClickListener(this);
		rFavoriteYellow.setOnClickListener(this);
		rFavoriteNotice.setOnClickListener(this);
		rFavoriteGoods.setOnClickListener(this);
		iFavoriteMerchant = (ImageView) findViewById(R.id.myFavoriteMerchant_img);
		iFavoriteActivity = (ImageView) findViewById(R.id.myFavoriteActivity_img);
		iFavoriteYellow = (ImageView) findViewById(R.id.myFavoriteYellow_img);
		iFavoriteNotice = (ImageView) findViewById(R.id.myFavoriteNotice_img);
		iFavoriteGoods = (ImageView) findViewById(R.id.myFavoriteGoods_img);
		tFavoriteMerchant = (TextView) findViewById(R.id.myFavoriteMerchant_Text);
		tFavoriteActivity = (TextView) findViewById(R.id.myFavoriteActivity_Text);
		tFavoriteYellow = (TextView) findViewById(R.id.myFavoriteYellow_Text);
		tFavoriteNotice = (TextView) findViewById(R.id.myFavoriteNotice_Text);
		tFavoriteGoods = (TextView) findViewById(R.id.myFavoriteGoods_Text);
		// Called last because setImageBackgroud(0) dereferences the image and text fields assigned
		// above.
		setDefaultFragment();
	}

	/**
	 *  @description:    点击事件的回调，主要是button控件的回调处理
	 *  @param v
	 *  @return void
	 */
	@Override
	public void onClick(View v) {
		// A new transaction is begun on every click, including the back arrow, and only
		// switchFragment commits it.
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		switch(v.getId()){
		case R.id.return_iv://返回箭头
			finish();
			System.gc();
			break;
		// Each tab case highlights its position (0 merchant, 1 goods, 2 yellow, 3 activity, 4
		// notice), then creates its fragment only if the field is still null. Revisiting a tab
		// therefore passes the same instance to switchFragment.
		case R.id.myFavoriteMerchant://我的店铺收藏
			setImageBackgroud(0);
			if (myShopFragment == null) {
				myShopFragment = new MyShopFragment();
			}
			switchFragment(myShopFragment,mFragmentTransaction);
			break;
		case R.id.myFavoriteGoods://我的商品收藏
			setImageBackgroud(1);
			if(myYellowPageFragment == null){
				myYellowPageFragment = new MyYellowPageFragment();
			}
			switchFragment(myYellowPageFragment,mFragmentTransaction);
			break;
		case R.id.myFavoriteYellow://黄页电话收藏
			setImageBackgroud(2);
			if(myInfoFragment == null){
				myInfoFragment = new MyInfoFragment();
			}
			switchFragment(myInfoFragment,mFragmentTransaction);
			break;
		case R.id.myFavoriteActivity://店铺收藏
			setImageBackgroud(3);
			if(myShopStoreFragment == null){
				myShopStoreFragment = new MyShopStoreFragment();
			}
			switchFragment(myShopStoreFragment,mFragmentTransaction);
			break;
		case R.id.myFavoriteNotice://我的帖子收藏
			setImageBackgroud(4);
			if(myBbsFragment == null){
				myBbsFragment = new MyBbsFragment();
			}
			switchFragment(myBbsFragment,mFragmentTransaction);
			break;
		}
	}

	/**
	 * @description:    设置默认的fragment
	 * @return void
	 */
	public void setDefaultFragment() {
		// Selects position 0 and places a new MyShopFragment with replace, which clears whatever
		// sits in collect_item_list. It then records the fragment in mFragment so switchFragment
		// has a fragment to hide.
		setImageBackgroud(0);
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		myShopFragment = new MyShopFragment();
		mFragmentTransaction.replace(R.id.collect_item_list,myShopFragment);
		mFragmentTransaction.commit();
		mFragment = myShopFragment;
	}

	/**
	 * @description:    切换Fragment
	 * @param to  要切换到的fragment
	 * @param mFragmentTransaction  用于切换的事务
	 * @return void
	 */
	private void switchFragment(Fragment to,FragmentTransaction mFragmentTransaction) {
		// Clicking the tab already shown changes nothing, and the transaction is left uncommitted.
		if (mFragment != to) {
			// Both branches hide the current fragment first. A fragment not yet added is put in
			// with replace, while one already added is only made visible again with show.
			if (!to.isAdded()) {
				mFragmentTransaction.hide(mFragment).replace(R.id.collect_item_list, to).commit();
			} else {
				mFragmentTransaction.hide(mFragment).show(to).commit();
			}
		}
		// Also reassigned when to already equals mFragment, which leaves it unchanged.
		mFragment = to;
	}


	/**
	 *  @description:    菜单Item被点击后的背景颜色切换
	 *  @param position
	 *  @return void
	 */
	private void setImageBackgroud(int position) {
		// Maps a tab position to one indicator image and one label to highlight, and resets the
		// other four of each. Positions outside 0 to 4 match no case and change nothing.
		switch (position) {
		case 0:
			// Only the first argument of each call is highlighted, so the order of the remaining
			// four does not affect the result.
			setImageBackground(iFavoriteMerchant,iFavoriteGoods,iFavoriteYellow,iFavoriteActivity,iFavoriteNotice);
			setImageAndText(tFavoriteMerchant,tFavoriteGoods,tFavoriteYellow,tFavoriteNotice,tFavoriteActivity);
			break;
		case 1:
			setImageBackground(iFavoriteGoods,iFavoriteMerchant,iFavoriteYellow,iFavoriteActivity,iFavoriteNotice);
			setImageAndText(tFavoriteGoods,tFavoriteMerchant,tFavoriteYellow,tFavoriteNotice,tFavoriteActivity);
			break;
		case 2:
			setImageBackground(iFavoriteYellow,iFavoriteGoods,iFavoriteMerchant,iFavoriteActivity,iFavoriteNotice);
			setImageAndText(tFavoriteYellow,tFavoriteGoods,tFavoriteMerchant,tFavoriteNotice,tFavoriteActivity);
			break;
		case 3:
			setImageBackground(iFavoriteActivity,iFavoriteYellow,iFavoriteGoods,iFavoriteMerchant,iFavoriteNotice);
			setImageAndText(tFavoriteActivity,tFavoriteYellow,tFavoriteGoods,tFavoriteMerchant,tFavoriteNotice);
			break;
		case 4:
			setImageBackground(iFavoriteNotice,iFavoriteActivity,iFavoriteYellow,iFavoriteGoods,iFavoriteMerchant);
			setImageAndText(tFavoriteNotice,tFavoriteActivity,tFavoriteYellow,tFavoriteGoods,tFavoriteMerchant);
			break;
		}
	}

	/**
	 *  @description:    点击上面选项卡背景图片切换
	 *  @param iFavorite
	 *  @param iFavorite_other
	 *  @param iFavorite_other2
	 *  @param iFavorite_other3
	 *  @param iFavorite_other4
	 *  @return void
	 */
	private void setImageBackground(ImageView iFavorite,ImageView iFavorite_other,ImageView iFavorite_other2,ImageView iFavorite_other3,ImageView iFavorite_other4) {
		// setBackground exists from API 16. Older devices fall back to setBackgroundDrawable with
		// the same arrow drawable.
		if (Build.VERSION.SDK_INT >= 16) {
			iFavorite.setBackground(getResources().getDrawable(R.drawable.indicating_arrow));
		} else {
			iFavorite.setBackgroundDrawable(getResources().getDrawable(R.drawable.indicating_arrow));
		}
		// Resetting the other four to white leaves the arrow on only the selected tab.
		iFavorite_other.setBackgroundColor(getResources().getColor(android.R.color.white));
		iFavorite_other2.setBackgroundColor(getResources().getColor(android.R.color.white));
		iFavorite_other3.setBackgroundColor(getResources().getColor(android.R.color.white));
		iFavorite_other4.setBackgroundColor(getResources().getColor(android.R.color.white));
	}

	/**
	 * Colors the selected label light_gray_23 and the other four line_gray_a8, resolving both
	 * colors from resources on each call.
	 */
	private void setImageAndText(TextView tFavorite,TextView tFavorite_other,TextView tFavorite_other2,TextView tFavorite_other3,TextView tFavorite_other4) {
		int defaultColor=getResources().getColor(R.color.line_gray_a8);
		int seletedColor=getResources().getColor(R.color.light_gray_23);
		tFavorite.setTextColor(seletedColor);
		tFavorite_other.setTextColor(defaultColor);
		tFavorite_other2.setTextColor(defaultColor);
		tFavorite_other3.setTextColor(defaultColor);
		tFavorite_other4.setTextColor(defaultColor);
	}
}
