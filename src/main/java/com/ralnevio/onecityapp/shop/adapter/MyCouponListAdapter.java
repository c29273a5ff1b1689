/*
 * Shows coupons as rows with amount, name, a minimum-spend note, a validity range, an ad line and
 * a state label. The state label and its background depend only on the coupon type given to the
 * constructor, not on each coupon.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.CouponEntity;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class MyCouponListAdapter extends BaseAdapter{

	private List<CouponEntity> mDataList;
	
	private Context mContext;
	/**
	 * Fixed at construction and read in every getView to pick the state label and background.
	 */
	private int ctype = 0;
	private LayoutInflater mInflater;
	
	/*
	 * @param 优惠券类型； 0：未领取；1:已使用，2：已过期;3:可使用
	 */
	public MyCouponListAdapter(Context context,int couponType){
		mContext = context;
		ctype = couponType;
		mInflater = LayoutInflater.from(context);
	}
	
	public List<CouponEntity> getmDataList() {
		return mDataList;
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void setmDataList(List<CouponEntity> mDataList) {
		this.mDataList = mDataList;
	}

	@Override
	public int getCount() {
		return mDataList==null?0:mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList==null?null:mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // getCount returns 0 while the list is null, so getView is reached only once a list is set.
    CouponEntity entity = mDataList.get(position);
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.csl_my_couponlist_item, null);
    }
    TextView coupon_money = (TextView) ViewHolder.getView(convertView, R.id.coupon_money);
    TextView coupon_name = (TextView) ViewHolder.getView(convertView, R.id.coupon_name);
    TextView coupon_description = (TextView) ViewHolder.getView(convertView, R.id.coupon_description);
    TextView coupon_date = (TextView) ViewHolder.getView(convertView, R.id.coupon_date);
    TextView coupon_adwords = (TextView) ViewHolder.getView(convertView, R.id.coupon_adwords);
    TextView coupon_state = (TextView) ViewHolder.getView(convertView, R.id.coupon_state);
    
    coupon_money.setText(entity.getMoney());
    coupon_name.setText(entity.getCoupon_name());
    String mReqMoneyStr ="";
    int mreqMoney = 0;
    // The required amount is parsed as a float and rounded up to int. Blank or unparsable text
    // counts as 0. For example, "9.5" becomes 10, and the row shows the unrounded "9.5" in the
    // prompt. "0.5" becomes 1 and still shows the minimum spend.
    if (!StringUtil.isNullWithTrim(entity.getRequired_money())) {
      mReqMoneyStr = entity.getRequired_money();
      try {
        mreqMoney = (int)Math.ceil(Float.parseFloat(mReqMoneyStr));
      } catch (Exception e) {
      }
    }
    // Zero, negative or unparsable amounts all show the "usable directly" text.
    if (mreqMoney <= 0) {
      coupon_description.setText("可直接使用");
    }else{
      coupon_description.setText("满" + entity.getRequired_money() + "才能使用");
    }
    // The range is plain concatenation of the two time strings around the "to" character, with no
    // formatting.
    coupon_date.setText(entity.getFrom_time() + "到" + entity.getTo_time());
    coupon_adwords.setText(entity.getAdwords());
    String mCounponState = "";
    // Types 0 and 3 share the selector background, and 1 and 2 share the selected background. Any
    // other type leaves the label empty and keeps whatever background the recycled view had.
    if (ctype == 0) {
      coupon_state.setBackgroundResource(R.drawable.csss_my_coupon_selector);
      mCounponState = "立刻领取";
    } else if (ctype == 1) {
      coupon_state.setBackgroundResource(R.drawable.cs_my_coupon_selected);
      mCounponState = "已使用";
    } else if (ctype == 2) {
      coupon_state.setBackgroundResource(R.drawable.cs_my_coupon_selected);
      mCounponState = "已过期";
    } else if (ctype == 3) {
      coupon_state.setBackgroundResource(R.drawable.csss_my_coupon_selector);
      mCounponState = "可使用";
    }
    coupon_state.setText(mCounponState);

    return convertView;
  }
}
