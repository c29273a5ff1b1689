/*
 * Shows the user's coupons under four radio tabs. Each tab is backed by its own MyCouponFragment,
 * which is told which list to show by an int state argument from 0 to 3. onCreate reads the
 * useCoupon flag, sets up the title and the radio listener, then builds the four fragments and
 * shows the state 0 one. Checking a radio button replaces the content area with that tab's
 * fragment.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.wanbotongcheng.R;

/**
 * @category 我的优惠卷
 *
 */
public class MyCouponActivity extends BaseActivity {
	private RadioGroup rgp;
	private Fragment mFragment;
	private MyCouponFragment mGetFragment, mUsedFragment, mPastFragment,mToUseFragment;
	private boolean useCoupon = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon_activity);
		// Defaults to false when the launching intent lacks the extra. It is copied into the state
		// 3 fragment's arguments.
		useCoupon = getIntent().getBooleanExtra("useCoupon", false);
		initViews();
		// Fragments are built after the listener is registered, but the listener reads the
		// fragment fields only when the checked button changes, so they are assigned by then.
		initFragments();
	}

	/**
	 *  @description:    初始化界面
	 *  @return void
	 */
	private void initViews(){
		ImageView back = (ImageView) findViewById(R.id.pub_second_base_title_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCouponActivity.this.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.pub_second_base_title_middle);
		title.setText("我的优惠券");
		initRadioGroup();
	}
	private void initFragments(){
		mGetFragment = new MyCouponFragment();
		mUsedFragment = new MyCouponFragment();
		mPastFragment = new MyCouponFragment();
		mToUseFragment=new MyCouponFragment();
		Bundle bundle0 = new Bundle();
		bundle0.putInt("state", 0);
		mGetFragment.setArguments(bundle0);
		Bundle bundle1 = new Bundle();
		bundle1.putInt("state", 1);
		mUsedFragment.setArguments(bundle1);
		Bundle bundle2 = new Bundle();
		bundle2.putInt("state", 2);
		mPastFragment.setArguments(bundle2);
		Bundle bundle3 = new Bundle();
		bundle3.putInt("state", 3);
		// goodsAmount is passed on only when the caller supplied it, while the userCoupon key gets
		// a value in both branches, mirroring useCoupon.
		String goodsAmount=getIntent().getStringExtra("goodsAmount");
		if(goodsAmount!=null){
			bundle3.putString("goodsAmount",goodsAmount);
		}
		if(useCoupon)
			bundle3.putBoolean("userCoupon",true);
		else
			bundle3.putBoolean("userCoupon",false);
		mToUseFragment.setArguments(bundle3);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The state 0 fragment is the first one shown.
		ft.replace(R.id.fragment_content, mGetFragment);
		ft.commit();
		mFragment=mGetFragment;
	}
	/**
	 *  @description:    初始化安排列表切换标签的监听
	 *  @return void
	 */
	private void initRadioGroup() {
		rgp = (RadioGroup) findViewById(R.id.myorders_radiogroup);
		rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// A checkedId matching none of the four cases commits an empty transaction.
				// Otherwise replace removes the previous tab's fragment before adding the chosen
				// one.
				switch (checkedId) {
				case R.id.rd_coupon_get:
					ft.replace(R.id.fragment_content, mGetFragment);
					break;
				case R.id.rd_coupon_used:
					ft.replace(R.id.fragment_content, mUsedFragment);
					break;
				case R.id.rd_coupon_past:
					ft.replace(R.id.fragment_content, mPastFragment);
					break;
				case R.id.rd_coupon_toused:
					ft.replace(R.id.fragment_content, mToUseFragment);
					break;
				}
				ft.commit();
			}
		});
	}
}
