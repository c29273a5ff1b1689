/*
 * Loads paged lists of info items or shop items through a SOAP action and binds each item into a
 * list row. The ITEM_TYPE given at construction decides which of the two actions exists, and every
 * public method branches on that type to forward paging, filter and JSON parameters to it.
 * setListView links a pull-to-refresh list so that a refresh reloads the first page and replaces
 * the rows, and a footer click fetches the next page and appends it. loadData installs a fresh
 * listener and submits the action. A successful first-page load is written to FileCache, and that
 * cached copy is replayed when a later first-page load fails. Parameters must be set before
 * loadData, because the request is built from the action's state at submit time.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.FileCache;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.action.InfoListAction;
import com.ralnevio.onecityapp.shop.protocol.action.ShopListAction;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItem;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItemsResult;
import com.ralnevio.onecityapp.shop.protocol.result.ShopItem;
import com.ralnevio.onecityapp.shop.protocol.result.ShopItemsResult;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.onecityapp.utils.Log;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.PullRefenceList;
import com.ralnevio.wanbotongcheng.R;

public class ECInfoListAdatper extends ArrayListAdapter {
	/**
	 * The INFO_* values use the info action, the SHOP_* values use the shop action, and the two
	 * HEADLINE values add their own cache and layout handling in loadData.
	 */
	public enum ITEM_TYPE {
		INFO_TYPE, INFO_HEADLINE_TYPE, SHOP_HEADLINE_TYPE, SHOP_TYPE
	}

	/**
	 * Only the action matching type is created, so the other one stays null for the adapter's
	 * lifetime.
	 */
	private InfoListAction mInfoAction;
	private ShopListAction mShopAction;

	private ITEM_TYPE type;

	private View.OnClickListener mOnClickListener;

	private boolean theme4Home;

	/**
	 * Uses the fixed method name "getmessinfo" or "searchlist" for the chosen action and positions
	 * it on the first page.
	 */
	public ECInfoListAdatper(ITEM_TYPE type, Context context) {
		super(context);
		this.type = type;
		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction = new InfoListAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "getmessinfo");

			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction = new ShopListAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, "searchlist");
			mShopAction.moveToFristPage();
		}
	}

	/**
	 * Same as the other constructor, but the caller supplies the remote method name.
	 */
	public ECInfoListAdatper(ITEM_TYPE type, Context context, String method) {
		super(context);
		this.type = type;
		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction = new InfoListAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, method);
			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction = new ShopListAction(
					SoapAction.ACTION_TYPE.ACTION_COMMON, method);
		}
	}

	/**
	 * Parameters accumulate on the action and go out with the next submitted request.
	 */
	public void addJsonParam(String name, Object value) {
		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.addJsonParam(name, value);
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.addJsonParam(name, value);
		}
	}

	@Override
	public void moveToNextPage() {
		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.moveToNextPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.moveToNextPage();
		}
	}

	@Override
	public void moveToFristPage() {
		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.moveToFristPage();
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.moveToFristPage();
		}
	}

	/**
	 * Forwarded unchanged, and it takes effect on the next loadData.
	 */
	public void setTypeId(int mtypeid) {
		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.setTypeId(mtypeid);
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.setTypeId(mtypeid);
		}
	}

	public void setLBSId(int lbsid) {
		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.setLBSId(lbsid);
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.setLBSId(lbsid);
		}
	}

	/**
	 * Stores the value under the JSON key "type". For shop lists that key also names the cache
	 * entry ("shop_" plus the value) that loadData writes and replays.
	 */
	public void setType(int type) {
		if (this.type == ITEM_TYPE.INFO_TYPE
				|| this.type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.addJsonParam("type", type);
		} else if (this.type == ITEM_TYPE.SHOP_TYPE
				|| this.type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.addJsonParam("type", type);
		}
	}

	/**
	 * For shop lists, this also copies the current Constants longitude and latitude into the
	 * request, so the values sent are those held when this method runs, not when the request is
	 * submitted.
	 */
	public void setOrderType(int ordertype) {
		if (this.type == ITEM_TYPE.INFO_TYPE
				|| this.type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			mInfoAction.addJsonParam("type", ordertype);
		} else if (this.type == ITEM_TYPE.SHOP_TYPE
				|| this.type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction.addJsonParam("ordertype", ordertype);
			mShopAction.addJsonParam("longitude", Constants.LBS_LONGITUDE);
			mShopAction.addJsonParam("latitude", Constants.LBS_LATITUDE);
			mShopAction.addJsonParam("ordertype", ordertype);
		}
	}

	/**
	 * Builds the row with the type-specific binder. The shared click listener is set on new and
	 * recycled rows alike, so a recycled row never keeps a stale listener.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			convertView = infoView(position, convertView);
		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			convertView = shopView(position, convertView);
		}

		if (mOnClickListener != null)
			convertView.setOnClickListener(mOnClickListener);

		return convertView;
	}

	/**
	 * Forwards only to the shop action.
	 */
	public void setKeyword(String keyword) {
		mShopAction.setKeyword(keyword);
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	/**
	 * Reuses the holder stored under R.id.tag_ViewHolder when a row is recycled. R.id.tag_item is
	 * updated on every bind so that a click handler reading that tag sees the item now shown.
	 */
	private View shopView(int position, View convertView) {
		ShopItem item = (ShopItem) mList.get(position);
		ShopViewHolder vh = null;
		if (convertView == null) {
			vh = new ShopViewHolder();
			convertView = inflater.inflate(R.layout.ec_shop_list_item, null);
			convertView.setTag(R.id.tag_item, item);
			convertView.setTag(R.id.tag_ViewHolder, vh);
			vh.img_shop_icon = (ImageView) convertView
					.findViewById(R.id.shop_icon);
			vh.img_vip_icon = (ImageView) convertView
					.findViewById(R.id.vip_icon);
			vh.tv_title = (TextView) convertView.findViewById(R.id.title);
			vh.tv_phone = (TextView) convertView.findViewById(R.id.phone);
			vh.tv_address = (TextView) convertView.findViewById(R.id.addr);
			vh.tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
		} else {
			vh = (ShopViewHolder) convertView.getTag(R.id.tag_ViewHolder);
			convertView.setTag(R.id.tag_item, item);
		}
		vh.tv_title.setText(item.shopName);
		vh.tv_phone.setText(item.phone);
		vh.tv_address.setText(item.address);
		// A latitude of exactly 0.0 means no location yet, and the distance is hidden.
		if (item != null && Constants.LBS_LATITUDE != 0.0) {
			vh.tv_distance.setVisibility(View.VISIBLE);
			String distance = Util.getDistance(Constants.LBS_LONGITUDE,
					Constants.LBS_LATITUDE, Double.valueOf(item.longitude),
					Double.valueOf(item.latitude));
			// The value from Util.getDistance is parsed, truncated to an int and divided by 1000
			// with integer division. For example, "2499.7" becomes 2499 and then 2, shown as
			// "2km".
			vh.tv_distance.setText(new StringBuilder(String.valueOf(Double
					.valueOf(distance).intValue() / 1000)).append("km")
					.toString());
		} else {
			vh.tv_distance.setVisibility(View.GONE);
		}

		// A URL of five characters or fewer is treated as absent, and the default image is used.
		if (item.logoImageUrl != null && item.logoImageUrl.length() > 5) {
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.logoImageUrl, vh.img_shop_icon));
		} else {
			vh.img_shop_icon.setImageResource(R.drawable.default_bg);
			vh.img_vip_icon.invalidate();
		}
		// Levels other than 2, 3 and 4 clear the badge background.
		if (item.level == 2) {
			vh.img_vip_icon.setBackgroundResource(R.drawable.ec_shop_silver);
		} else if (item.level == 3) {
			vh.img_vip_icon.setBackgroundResource(R.drawable.ec_shop_golden);
		} else if (item.level == 4) {
			vh.img_vip_icon.setBackgroundResource(R.drawable.ec_shop_diamond);
		} else {
			vh.img_vip_icon.setBackgroundResource(0);
		}

		return convertView;
	}

	public class ShopViewHolder {
		private ImageView img_shop_icon;
		private ImageView img_vip_icon;
		private TextView tv_title;
		private TextView tv_phone;
		private TextView tv_distance;
		private TextView tv_address;
	}

	/**
	 * Follows the same holder and tag_item pattern as shopView, using the info row layout.
	 */
	private View infoView(int position, View convertView) {
		InfoItem item = (InfoItem) mList.get(position);
		InfoViewHolder vh = null;
		if (convertView == null) {
			vh = new InfoViewHolder();
			convertView = inflater.inflate(R.layout.ec_info_list_item, null);
			convertView.setTag(R.id.tag_item, item);
			convertView.setTag(R.id.tag_ViewHolder, vh);
			vh.img_icon = (ImageView) convertView.findViewById(R.id.icon_image);
			vh.tv_title = (TextView) convertView.findViewById(R.id.title);
			vh.tv_info = (TextView) convertView.findViewById(R.id.info);
			vh.tv_date = (TextView) convertView.findViewById(R.id.date);
		} else {
			vh = (InfoViewHolder) convertView.getTag(R.id.tag_ViewHolder);
			convertView.setTag(R.id.tag_item, item);
		}
		vh.tv_title.setText(item.tilte);
		vh.tv_info.setText(item.snipe);
		vh.tv_date.setText(item.date);

		if (item.iconURL != null && item.iconURL.length() > 5) {
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.iconURL, vh.img_icon));
		} else {
			vh.img_icon.setImageResource(R.drawable.info_default);
		}
		// The headline marker is set visible or gone on every bind, so a recycled row does not
		// keep the previous item's state.
		if (item.headed == true) {
			convertView.findViewById(R.id.headline).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.headline).setVisibility(View.GONE);
		}
		return convertView;
	}

	public class InfoViewHolder {
		private ImageView img_icon;
		private TextView tv_title;
		private TextView tv_info;
		private TextView tv_date;
	}

	/**
	 * mListView is used right after the super call, which attaches this adapter and adds the
	 * refresh and footer hooks only when the list is a PullRefenceList.
	 */
	@Override
	public void setListView(ListView list) {
		super.setListView(list);
		mListView.setAdapter(this);
		if (mListView instanceof PullRefenceList) {
			PullRefenceList prlist = (PullRefenceList) mListView;

			prlist.setonRefreshListener(new PullRefenceList.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The rows are cleared and paging is reset before loadData(), so the reload
					// replaces the list starting from page one.
					removeAll();
					moveToFristPage();
					((PullRefenceList) mListView).hiddenFoot();
					loadData();
				}
			});

			prlist.setFootOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action advances its page before loading, and loadData(true) appends the
					// new rows instead of replacing them.
					moveToNextPage();
					loadData(true);
				}
			});
		}
	}

	public void loadData() {
		loadData(false);
	}

	/**
	 * When add is true, results are appended and nothing is cached. When add is false, results
	 * replace the list and a successful result is cached for offline replay.
	 */
	public void loadData(final boolean add) {
		showProgress();

		if (type == ITEM_TYPE.INFO_TYPE || type == ITEM_TYPE.INFO_HEADLINE_TYPE) {
			// A new listener is set on every call, so the callbacks capture this call's add flag.
			mInfoAction
					.setActionListener(new SoapAction.ActionListener<InfoItemsResult>() {
						@Override
						public void onSucceed(InfoItemsResult result) {
							// A null result, or one with a null list, still ends the refresh
							// through refenceComplete(null).
							if (result != null && result.list != null) {
								if (add) {
									addItems(result.list);
								} else {
									setList(result.list);
									// The cache key is built from the action's current "mtype"
									// parameter. For example, an mtype of 5 gives "info_5", which
									// is the same key onError reads back.
									FileCache.getInstance().put(
											"info_"
													+ mInfoAction
															.getJsonParam("mtype"),
											result, true);
								}
								// Headline lists are also cached under a single fixed key, and the
								// list height is set to fit every row.
								if (ITEM_TYPE.INFO_HEADLINE_TYPE == type) {
									FileCache.getInstance().put(
											"headline_info", result, true);
									// Size the list so that every headline row is shown without scrolling
									WindowManager wm = (WindowManager) mContext
											.getSystemService(Context.WINDOW_SERVICE);
									// For example, a display 720 pixels wide gives w = 702 / 4 =
									// 175 and h = 175 * 60 / 80 = 131. Each row then takes 141
									// pixels, so three items make the list 423 pixels tall.
									int w = (wm.getDefaultDisplay().getWidth() - 18) / 4;
									int h = w * 60 / 80;
									ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) mListView
											.getLayoutParams();
									lp.height = (h + 10) * result.list.size();
									mListView.requestLayout();
								}
								refenceComplete(result.list);
							} else {
								refenceComplete(null);
							}
						}

						// Replays the cached result through onSucceed on a first-page load only. A
						// next-page load replays nothing. A missing cache entry reaches onSucceed
						// as null.
						@Override
						public void onError(int resultCode) {
							Log.w("InfoListAction", "resultCode" + resultCode);
							if (!add) {
							onSucceed((InfoItemsResult) FileCache
									.getInstance().get(
											"info_"
													+ mInfoAction
															.getJsonParam("mtype")));
							}
							refenceComplete(null);
						}

					});
			ProtocolManager.getProtocolManager().submitAction(mInfoAction);

		} else if (type == ITEM_TYPE.SHOP_TYPE
				|| type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
			mShopAction
					.setActionListener(new SoapAction.ActionListener<ShopItemsResult>() {
						@Override
						public void onSucceed(ShopItemsResult result) {
							// Unlike the info branch, a null result here skips every update,
							// including refenceComplete.
							if (result != null) {
								if (add) {
									addItems(result.list);
								} else {
									setList(result.list);
									// First-page shop results are cached under "shop_HEADLINE" for
									// headline lists, and otherwise under "shop_" plus the current
									// "type" parameter. onError reads the same keys back.
									if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
										FileCache.getInstance().put(
												"shop_HEADLINE", result, true);
									} else {
										FileCache.getInstance()
												.put("shop_"
														+ mShopAction
																.getJsonParam("type"),
														result, true);
									}
								}
								refenceComplete(result.list);
								// A flag of 0 still shows the returned rows and then raises a
								// short toast.
								if (result.flag == 0) {
									Toast.makeText(mContext, "请先定位",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onError(int resultCode) {
							Log.w("ShopItemsResult", "resultCode" + resultCode);
							if (add) {
								// A next-page load replays no cached rows.
							} else if (type == ITEM_TYPE.SHOP_HEADLINE_TYPE) {
								onSucceed((ShopItemsResult) FileCache
										.getInstance().get("shop_HEADLINE"));

							} else {
								// If the cached object cannot be cast to ShopItemsResult, the
								// resulting exception is caught and logged here instead of
								// escaping the callback.
								try {
									onSucceed((ShopItemsResult) FileCache
											.getInstance()
											.get("shop_"
													+ mShopAction
															.getJsonParam("type")));
								} catch (Exception e) {
									Log.w("InfoListAdatper", "", e);
								}
							}
							// This runs after any cache replay, so the refresh is always ended,
							// even when the replayed result was null and onSucceed did nothing.
							refenceComplete(null);
						}

					});
			ProtocolManager.getProtocolManager().submitAction(mShopAction);
		}
	}

	/**
	 * This flag is only stored and returned here, and nothing in this class reads it.
	 */
	public boolean isTheme4Home() {
		return theme4Home;
	}

	public void setTheme4Home(boolean theme4Home) {
		this.theme4Home = theme4Home;
	}

}
