/*
 * Shows one forum category: a header with its title, icon and post and reply totals, and below it
 * three post lists (newest, hottest, elite) switched by a radio group. The category comes from the
 * launching intent, either as a serialized entity or as an id looked up in the application's home
 * result. Each list is a ForumSortNewestFragment given the category id and an order type of 1, 2
 * or 3. Only the newest one is added at start; the others are added when first selected and are
 * then hidden or shown. The newest fragment hands back its first item so the header totals can be
 * filled. Broadcasts link the two sides: the activity tells its fragments to scroll to the top,
 * and a refresh broadcast sends it back to the newest tab.
 */
package com.ralnevio.onecityapp.bbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.model.BitmapParam;
import com.ralnevio.onecityapp.bbs.model.ForumListItem;
import com.ralnevio.onecityapp.bbs.model.ForumSortEntity;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.utils.DensityUtil;
import com.ralnevio.onecityapp.widget.RoundImageView;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ForumSortActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Fragment currently shown in fragment_content; switchFragment hides it before showing the
	 * next one, so it must point at a fragment that is already added.
	 */
	private Fragment mFragment;
	/**
	 * Extra key for a serialized ForumSortEntity, used both when this screen is started and when
	 * it starts ForumPublishPostActivity.
	 */
	public static final String KEY_OBJ = "forumSortEntity" ;
	private ImageView img_back ;
	private ImageView img_publish ;
	private TextView tv_title ;
	private RadioGroup forum_sort_radiogroup;
	/**
	 * All three lists are the same fragment class and differ only in the order type argument set
	 * in initFragment.
	 */
	private ForumSortNewestFragment mNewestFragment;
	private ForumSortNewestFragment mHotestFragment;
	private ForumSortNewestFragment mElitestFragment;
	private RoundImageView forum_sort_img;
	private TextView forum_sort_title;
	private TextView forum_sort_post_count_sum;
	private TextView forum_sort_comment_count_sum;
	private ForumSortEntity forumSort;
	private FinalBitmap fb ;
	private BitmapParam bitmapParam ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csl_activity_forum_sort);
		// Any exception from the setup below is only printed, which can leave the screen partly
		// built.
		try {
			IntentFilter intentFilter = new IntentFilter("com.forumsortfragment.refresh") ;
			// 1000 is above the 900 the fragments use for the same refresh action, so for an
			// ordered broadcast this receiver runs before theirs.
			intentFilter.setPriority(1000);
			registerReceiver(mReceiver, intentFilter);
			initParams();
			initFinalBitmap();
			getIntentData();
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the receiver would outlive
		// the activity.
		unregisterReceiver(mReceiver);
	}
	
	private void initParams(){
		// 50 dp converted to pixels is used for both width and height, so the icon is square.
		int sideLength = DensityUtil.dip2px(this, 50);
		bitmapParam = new BitmapParam(sideLength, sideLength);
	}
	
	private void initFinalBitmap(){
		fb = FinalBitmap.create(this) ;
		fb.configDiskCachePath(this.getCacheDir().getPath().toString()) ;
		// Both caches are capped at 5 * 1024 * 1024 = 5,242,880 bytes; the disk cache sits in the
		// app's cache directory, and the default picture is shown while an image loads.
		fb.configMemoryCacheSize(5*1024*1024) ;
		fb.configDiskCacheSize(5*1024*1024) ;
		fb.configLoadingImage(R.drawable.cs_pub_default_pic);
	}
	private void getIntentData() {
		// A directly passed entity wins, because the id lookup below only fills forumSort when
		// this extra is absent.
		forumSort = (ForumSortEntity) getIntent().getSerializableExtra(KEY_OBJ);
		List<ForumSortEntity> sortEntities = WiseSiteApplication.getContext().getHomeResult().forumSorts ;
		int sort_id = getIntent().getIntExtra("forumSortId", -1);
		// -1 is the default when no forumSortId extra was given; with no id or no cached list,
		// forumSort keeps whatever the extra supplied.
		if(sort_id == -1 || sortEntities == null){
			return ;
		}
		// The loop does not stop at a match, but the null check keeps the first entity with that
		// id. For example, with no entity extra, id 7 and list ids 3, 7, 7, the first 7 is chosen.
		for (ForumSortEntity forumSortEntity : sortEntities) {
			if(forumSortEntity.getId() == sort_id){
				if(forumSort == null){
					forumSort = forumSortEntity ;
				}
			}
		}
	}

	private void initViews() {
		img_back = (ImageView) findViewById(R.id.pub_second_base_title_left);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.pub_second_base_title_middle);
		tv_title.setText(forumSort.getTitle());
		img_publish = (ImageView) findViewById(R.id.pub_second_base_title_right);
		img_publish.setVisibility(View.VISIBLE);
		img_publish.setOnClickListener(this);
		forum_sort_title = (TextView) findViewById(R.id.forum_sort_title);
		forum_sort_post_count_sum = (TextView) findViewById(R.id.forum_sort_post_count_sum);
		forum_sort_comment_count_sum = (TextView) findViewById(R.id.forum_sort_comment_count_sum);
		forum_sort_img = (RoundImageView) findViewById(R.id.forum_sort_img);
		// The icon takes its pixel size from initParams, so initParams must run before initViews.
		forum_sort_img.setLayoutParams(new LinearLayout.LayoutParams(bitmapParam.getDesWidth(), bitmapParam.getDesHeight()));
		if(forumSort != null){
			forum_sort_title.setText(forumSort.getTitle());
			fb.display(forum_sort_img, forumSort.getPicture());
		}
		// The scroll-up control does not scroll anything here; onClick broadcasts the request to
		// the fragments.
		findViewById(R.id.forum_sort_up).setOnClickListener(this);
		initRadioGroup();
		initFragment();
	}

	/**
	 * After a configuration change the FragmentManager already holds the tagged fragments, so the
	 * fresh instances are swapped for the restored ones rather than adding duplicates.
	 */
	private void initFragment() {
		mNewestFragment = new ForumSortNewestFragment();
		mHotestFragment = new ForumSortNewestFragment() ;
		mElitestFragment = new ForumSortNewestFragment() ;
		Bundle newestBundle = new Bundle() ;
		newestBundle.putInt(ForumSortNewestFragment.KEY_ORDER_TYPE, 1);
		newestBundle.putInt(ForumSortNewestFragment.KEY_TYPE_ID, forumSort.getId());
		Bundle hotestBundle = new Bundle() ;
		hotestBundle.putInt(ForumSortNewestFragment.KEY_ORDER_TYPE, 2);
		hotestBundle.putInt(ForumSortNewestFragment.KEY_TYPE_ID, forumSort.getId());
		Bundle eliteBundle = new Bundle() ;
		eliteBundle.putInt(ForumSortNewestFragment.KEY_ORDER_TYPE, 3);
		eliteBundle.putInt(ForumSortNewestFragment.KEY_TYPE_ID, forumSort.getId());
		mNewestFragment.setArguments(newestBundle);
		mHotestFragment.setArguments(hotestBundle);
		mElitestFragment.setArguments(eliteBundle);
		FragmentManager manager = getSupportFragmentManager();
		// Finding the newest tag means the state was restored; hottest and elite exist only if
		// they had been selected before.
		if (manager.findFragmentByTag(tagFor(mNewestFragment)) != null) {
			mNewestFragment = (ForumSortNewestFragment) manager.findFragmentByTag("newest");
			if (manager.findFragmentByTag("hotest") != null) {
				mHotestFragment = (ForumSortNewestFragment) manager.findFragmentByTag("hotest");
			}
			if (manager.findFragmentByTag("elitest") != null) {
				mElitestFragment = (ForumSortNewestFragment) manager.findFragmentByTag("elitest");
			}
		} else {
			// On a first start only the newest list is added; the other two wait for their radio
			// button.
			FragmentTransaction transformation = manager.beginTransaction();
			transformation.add(R.id.fragment_content, mNewestFragment, tagFor(mNewestFragment));
			transformation.commit();
		}
		// The checks run newest, hottest, elite, so the last visible one wins. For example, if the
		// state is restored with elite shown and the others hidden, mFragment ends as
		// mElitestFragment.
		mFragment = mNewestFragment;
		if (mHotestFragment.isAdded() && !mHotestFragment.isHidden()) {
			mFragment = mHotestFragment;
		}
		if (mElitestFragment.isAdded() && !mElitestFragment.isHidden()) {
			mFragment = mElitestFragment;
		}
		// Only the newest fragment gets this listener, and the fragment calls it only for order
		// type 1, so the header totals come from the newest list after each successful load.
		mNewestFragment.setOnGetNewestDataListener(new ForumSortNewestFragment.onGetNewestDataListener() {
			@Override
			public void getNewestFirtData(ForumListItem forumListItem) {
				forum_sort_post_count_sum.setText("帖子 " + forumListItem.getTotal_count());
				forum_sort_comment_count_sum.setText("回复 " + forumListItem.getTotal_reply_count());
			}
		});
		
	}

	private void initRadioGroup() {
		forum_sort_radiogroup = (RadioGroup) findViewById(R.id.forum_sort_radiogroup);
		forum_sort_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each switch starts a new transaction, because a FragmentTransaction can be
				// committed only once.
				switch (checkedId) {
				case R.id.forum_sort_rb_left:
					switchFragment(mNewestFragment, getSupportFragmentManager().beginTransaction()); 
					break;
				case R.id.forum_sort_rb_middle:
					switchFragment(mHotestFragment, getSupportFragmentManager().beginTransaction());
					break;
				case R.id.forum_sort_rb_right:
					switchFragment(mElitestFragment, getSupportFragmentManager().beginTransaction());
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forum_sort_up:
			// Every fragment registered for this action receives it, including hidden ones, and
			// each jumps its own list to the top.
			Intent intent_up = new Intent("com.forumsortfragment.scrolltoup") ;
			sendBroadcast(intent_up);
			break ;
		case R.id.pub_second_base_title_left:
			finish();
			break;
		case R.id.pub_second_base_title_right:
			Intent intent = new Intent(this,ForumPublishPostActivity.class);
			intent.putExtra(KEY_OBJ, forumSort);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换碎片的方法
	 */
	private void switchFragment(Fragment to,
			FragmentTransaction transformation) {
		// Selecting the tab already shown does nothing. A fragment not yet added is added under
		// its tag, so initFragment can find it after a restore; one already added is just shown
		// again and keeps its loaded list. commitAllowingStateLoss lets the switch go through even
		// after the state is saved, at the cost of possibly losing that change on restore.
		if (mFragment != to) {
			if (!to.isAdded()) {
				transformation.hide(mFragment)
						.add(R.id.fragment_content, to, tagFor(to))
						.commitAllowingStateLoss();
			} else {
				transformation.hide(mFragment).show(to)
						.commitAllowingStateLoss();
			}
			mFragment = to;
		}
	}
	
	/**
	 * Tags are matched by identity against the current fields: any fragment that is neither the
	 * newest nor the hottest field gets "elitest".
	 */
	private String tagFor(Fragment fragment) {
		if (fragment == mNewestFragment) {
			return "newest";
		}
		return fragment == mHotestFragment ? "hotest" : "elitest";
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Checking the left button fires onCheckedChanged, which switches back to the newest
			// list; if it is already checked, RadioGroup fires no change and nothing switches.
			if("com.forumsortfragment.refresh".equals(action)){
				forum_sort_radiogroup.check(R.id.forum_sort_rb_left);
			}
		}
	};

}
