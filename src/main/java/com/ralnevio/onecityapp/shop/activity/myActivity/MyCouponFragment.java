/*
 * Shows the logged-in user's coupons of one list type in a pull-to-refresh list and acts on a
 * tapped coupon. The list type comes from the fragment arguments and decides the tap action: type
 * 0 claims the coupon, type 3 with the use flag hands the coupon back to the host activity, and
 * type 2 asks for confirmation and then deletes it. The first page loads when the view is built,
 * and pull-down reloads from page 0. Each server call is built as an action, gets a listener, and
 * is submitted through ProtocolManager, and its callback edits mDataList, which is the same list
 * the adapter draws. The tap handler sets delPosition, and the claim and delete paths later read
 * it to find their row.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnevio.onecityapp.bbs.protocol.result.CommonResult;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.LoginEntity;
import com.ralnevio.onecityapp.shop.adapter.MyCouponListAdapter;
import com.ralnevio.onecityapp.shop.model.CouponEntity;
import com.ralnevio.onecityapp.shop.protocol.action.CouponListAction;
import com.ralnevio.onecityapp.shop.protocol.action.CouponRequestAction;
import com.ralnevio.onecityapp.shop.protocol.action.DeleteCouponAction;
import com.ralnevio.onecityapp.shop.protocol.result.CouponListResult;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCouponFragment extends Fragment {
	private Activity mContext;
	/**
	 * The list type is read as an int under this key and defaults to -1, which matches none of the
	 * tap branches.
	 */
	public static final String KEY_TYPE = "state";
	public static final String KEY_USE_COUPON = "userCoupon";
	private PullToRefreshListView mPullToRefreshListView;
	private CustomTweenProgressDialog mReminderDialog;
	private MyCouponListAdapter mAdapter;
	private View mView;
	private List<CouponEntity> mDataList;
	private LoginEntity loginEntity;
	/**
	 * Index of the next page to request. It is reset to 0 for a full reload and increases only
	 * after a response that has coupons, so an empty page is asked for again with the same index.
	 */
	private int page = 0;
	private int ctype = 0;
	private int goodsAmount = 0;
	private float goodsAmountValue = 0;
	private boolean userCoupon;
	/**
	 * Data index of the last tapped row, which is the list position minus 1 because the
	 * pull-to-refresh list counts one row before the data.
	 */
	private int delPosition;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment needs an arguments Bundle; if there is none, getArguments() returns null
		// and this line throws.
		ctype = getArguments().getInt(KEY_TYPE, -1);
		userCoupon = getArguments().getBoolean(KEY_USE_COUPON, false);
		String goodsAmountStr = getArguments().getString("goodsAmount");
		if (!StringUtil.isNullWithTrim(goodsAmountStr)) {
			try {
				// goodsAmount keeps only the integer part ("12.9" gives 12) while goodsAmountValue
				// keeps the fraction; an unparsable value leaves both at 0.
				goodsAmountValue = Float.parseFloat(goodsAmountStr);
				goodsAmount = (int) goodsAmountValue;
			} catch (Exception e) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.csl_my_coupon_listview, container,
				false);
		initListView();
		return mView;
	}

	private void initListView() {
		mPullToRefreshListView = (PullToRefreshListView) mView
				.findViewById(R.id.forum_sort_listview);
		// Only pull-from-start is enabled, so gestures reload from page 0. The pull-up callback
		// below, which would append the next page, is not triggered in this mode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With page set to 0, the response replaces the list instead of appending
						// to it.
						page = 0;
						getCouponListData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getCouponListData();
					}
				});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				delPosition = position - 1;

				if (ctype == 0) {
					getCoupon(mDataList.get(delPosition).getId());
				}
				if (ctype == 3 && userCoupon) {
					CouponEntity oentity = mDataList.get(position - 1);
					int mreqMoney = 0;
					float reqValue = 0;
					String reqMoney = oentity.getRequired_money();
					if (!StringUtil.isNullWithTrim(reqMoney)) {
						try {
							reqValue = Float.parseFloat(reqMoney);
							mreqMoney = (int) reqValue;
						} catch (Exception e) {
						}
					}

					// Both amounts are compared with their fractions: required "100.5" against
					// goods "100.2" is refused. An unparsable required amount stays 0 and always
					// passes.
					if (reqValue <= goodsAmountValue) {
						Intent intent = new Intent();
						intent.putExtra("coupon", (Serializable) mDataList.get(position - 1));
						mContext.setResult(1, intent);
						mContext.finish();
					} else {
						Util.toast(mContext, "满"+mreqMoney+"才能够使用，请重新选择！");
					}

				}
				// Deletion waits for the dialog, and the confirm button reads delPosition again
				// when it is pressed.
				if (ctype == 2) {
					showDelDialog();
				}

			}
		});
		// The adapter is given this same list instance, so the callbacks can change it in place
		// and then call notifyDataSetChanged.
		mDataList = new ArrayList<CouponEntity>();
		mAdapter = new MyCouponListAdapter(mContext, ctype);
		mAdapter.setmDataList(mDataList);
		mPullToRefreshListView.setAdapter(mAdapter);
		// Starts the first load together with the loading dialog.
		reminderDialog();
	}

	private void reminderDialog() {
		// The dialog field is set back to null when any response arrives, so building the view
		// again after that shows the dialog and reloads. While a load is still running, this guard
		// skips a second request.
		if (mReminderDialog == null) {
			mReminderDialog = new CustomTweenProgressDialog(mContext, "加载中...");
			mReminderDialog.setCanceledOnTouchOutside(false);
			mReminderDialog.show();
			page = 0;
			getCouponListData();
		}
	}

	private void delPastCoupon(int couponId) {
		if (isLogined()) {
			DeleteCouponAction delCouponAction = new DeleteCouponAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "coupondelete");
			// The entity is captured before sending, so a later tap that moves delPosition cannot
			// change which row gets removed.
			final CouponEntity deleted = mDataList.get(delPosition);
			delCouponAction.setUserId(loginEntity.id);
			delCouponAction.setCouponId(couponId);
			delCouponAction
					.setActionListener(new SoapAction.ActionListener<CommonResult>() {
						@Override
						public void onSucceed(CommonResult result) {
							// Only flag 1 counts as success; any other flag leaves the list as it
							// is and shows nothing.
							if (result.flag == 1) {
								Util.toast(mContext, "删除成功!");
								mDataList.remove(deleted);
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onError(int resultCode) {
							Util.toast(mContext, "删除失败");
						}
					});
			ProtocolManager.getProtocolManager()
					.submitAction(delCouponAction);
		}
	}

	private void getCouponListData() {
		if (isLogined()) {
			CouponListAction action = new CouponListAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "couponlist");
			action.setUserId(loginEntity.id);
			action.setType(ctype);
			action.setPage(page);
			action.setActionListener(new SoapAction.ActionListener<CouponListResult>() {

				@Override
				public void onSucceed(CouponListResult result) {
					// Stops the refresh indicator before the data is handled, so it also stops
					// when the page is empty.
					mPullToRefreshListView.onRefreshComplete();
					if (mReminderDialog != null) {
						mReminderDialog.dismiss();
						mReminderDialog = null;
					}

					if (result.couponEntities != null
							&& !result.couponEntities.isEmpty()) {
						// On page 0 the old rows are replaced. On later pages rows are added to
						// the adapter's list, which is mDataList itself.
						if (page == 0) {
							mDataList.clear();
							mDataList.addAll(result.couponEntities);
							mAdapter.setmDataList(mDataList);
							mAdapter.notifyDataSetChanged();
						} else {
							mAdapter.getmDataList().addAll(
									result.couponEntities);
							mAdapter.notifyDataSetChanged();
						}
						page++;
					} else {
						// An empty first page clears old rows so that nothing stale stays on
						// screen.
						if (page == 0) {
							mDataList.clear();
							mAdapter.notifyDataSetChanged();
						}
						Log.i("info", "优惠券,没有更多数据");
					}

				}

				@Override
				public void onError(int resultCode) {
					if (mReminderDialog != null) {
						mReminderDialog.dismiss();
						mReminderDialog = null;
					}
					mPullToRefreshListView.onRefreshComplete();
					Util.toast(mContext, "加载失败");
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		}
	}

	private void getCoupon(int couponId) {
		if (isLogined()) {
			CouponRequestAction action = new CouponRequestAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "couponrequest");
			// Uses the row chosen by the tap that led here, which the tap handler sets just before
			// this call.
			final CouponEntity claimed = mDataList.get(delPosition);
			action.setUserId(loginEntity.id);
			action.setCouponId(couponId);
			action.setActionListener(new SoapAction.ActionListener<CommonResult>() {

				@Override
				public void onSucceed(CommonResult result) {
					mPullToRefreshListView.onRefreshComplete();
					// The claimed row is removed as the entry captured when the claim was
					// sent.
					if (result.flag == 1) {
						Util.toast(mContext, "领取成功!");
						mDataList.remove(claimed);
						mAdapter.notifyDataSetChanged();
					}

				}

				@Override
				public void onError(int resultCode) {
					mPullToRefreshListView.onRefreshComplete();
					Util.toast(mContext, "领取失败");
				}
			});
			ProtocolManager.getProtocolManager().submitAction(action);
		}
	}

	/**
	 * Reloads loginEntity from DataCache on every call, and each request reads its user id from
	 * it. When no one is logged in, it opens the login screen and returns false, so the caller
	 * sends nothing and does not retry.
	 */
	public boolean isLogined() {
		boolean flag = true;
		loginEntity = (LoginEntity) DataCache.getInstance().get(
				"isLogined");
		if (loginEntity == null) {
			Intent intent = new Intent(mContext, ECLoginActivity.class);
			startActivity(intent);
			flag = false;
		}

		return flag;
	}

	private CustomDialog delDialog;

	private void showDelDialog() {
		// A new dialog is built for each delete request; both buttons dismiss it and clear the
		// field.
		delDialog = new CustomDialog(mContext, R.style.mystyle);
		delDialog.setDialogTitle("删除提醒");
		delDialog.setDialogContent("你确定要删除这条优惠券吗？");
		delDialog.setCancelBtn("取消");
		delDialog.setConfirmBtn("确定");
		delDialog.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog.dismiss();
				delDialog = null;
			}
		});
		delDialog.setConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is taken from the row at delPosition at the moment confirm is pressed.
				delPastCoupon(mDataList.get(delPosition).getId());
				delDialog.dismiss();
				delDialog = null;
			}
		});
		delDialog.show();
	}

}
