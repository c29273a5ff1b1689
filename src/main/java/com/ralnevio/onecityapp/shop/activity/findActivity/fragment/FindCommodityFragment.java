/*
 * Fragment screen that lists products fetched from the server, filtered by a two-level category
 * and sorted by one of five conditions, in either a grid or a list that share one adapter and one
 * row list. Categories come from the application's home result when the fragment attaches, with an
 * all-categories entry placed first, and the host activity's intent extras may preset a category.
 * Each load runs on a new thread that reads the current filter and page fields and submits a
 * ProdListAction. Its callback replaces or appends rows, ends the visible view's refresh, and
 * allows pull-up paging only after a full page of 10. The two popups change those fields and
 * reload through setProgressDialog, which fetches only while no loading dialog is open.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction.ACTION_TYPE;
import com.ralnevio.onecityapp.core.protocol.SoapAction.ActionListener;
import com.ralnevio.onecityapp.shop.activity.ECSupplyDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.findActivity.action.ProdListAction;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindConditionAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindProductListAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindShopTypeAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindShopTypeItemAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.model.FindProductClassify;
import com.ralnevio.onecityapp.shop.activity.findActivity.model.FindProductClassify.ProductClassifySub;
import com.ralnevio.onecityapp.shop.activity.findActivity.result.FindProdListEntity;
import com.ralnevio.onecityapp.shop.activity.findActivity.result.ProdListResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.StringUtil;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class FindCommodityFragment extends Fragment implements OnClickListener {
	private View rootView;
	private Context mContext;
	/**
	 * Top-level categories; index 0 is the all-categories entry once onAttach has run with a home
	 * result. It stays empty without one, and the type popup then does nothing.
	 */
	private List<FindProductClassify> productList = new ArrayList<FindProductClassify>();
	
	// 两个页面的分类TextView
	private View lineView;// 下拉弹出菜单的定位line
	private TextView shopTypeTv;
	private TextView conditionTypeTv;
	
	/**
	 * Second-level rows for the open type popup, rebuilt each time it opens and refilled by the
	 * first-level listener.
	 */
	private List<ProductClassifySub> subList;
	
	private PullToRefreshListView mProductListView;
	private PullToRefreshGridView mProductGridView;
	private FindProductListAdapter productListAdapter;
	/**
	 * Rows shown by both the grid and the list: cleared by a page-0 result and appended to by
	 * later pages.
	 */
	private List<FindProdListEntity> findProdList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions mImageOptions;
	private LinearLayout parentListView;
	private LinearLayout parentGridView;
	
	private CustomTweenProgressDialog mProgressDialog;
	private TranslateAnimation mTranslateReback;

	/**
	 * stypeId is the second-level id sent as stype, and oneStypeId is the committed first-level id
	 * sent as ptype. twoStypeId is the first-level id picked in the open popup, which is committed
	 * only by a second-level tap or an all-categories tap.
	 */
	private String stypeId = "";
	private String oneStypeId = "";
	private String twoStypeId = "";
	/**
	 * Array order is the orderPosition index; CondititonItemClickListener maps each label to the
	 * server's orderType.
	 */
	private String[] conditionArray = { "离我最近", "销售排名", "人气最高", "价格排序", "平台推荐" };
	
	/**
	 * Sort code sent with each request; it differs from orderPosition for 人气最高 (position 2 sends
	 * 5).
	 */
	private int orderType = 0;
	private int orderPosition = 0;
	/**
	 * Zero-based page requested by the next load.
	 */
	private int mPage = 0;
	/**
	 * Row count of the last accepted page; 10 means another page may follow.
	 */
	private int dataListSize = 0;
	private String typeTitle = "";
	/**
	 * Preset ids from the intent; 0 means no preset.
	 */
	private int index_type_id;
	private int index_type_item_id;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		HomeResult result = WiseSiteApplication.getContext().getHomeResult();
		if (result != null&&result.findProductClassList!=null) {
			// Copies into a new ArrayList so inserting the extra entry leaves the home result's
			// own list unchanged.
			productList = new ArrayList<FindProductClassify>(result.findProductClassList);
			// Prepends only when the server list does not already start with that title. The
			// entry's empty id is what later makes a tap on it clear both category filters.
			if (!"全部分类".equals(productList.get(0).title)) {
				FindProductClassify classfy = new FindProductClassify();
				classfy.id = "";
				classfy.type = "";
				classfy.title = "全部分类";
				classfy.parent_id = "";
				classfy.pic = "http://cdn.example/images/prod_all.png";
				classfy.sub = new ArrayList<FindProductClassify.ProductClassifySub>();
				productList.add(0, classfy);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.csl_find_commodity_main, container, false);
		mContext = rootView.getContext();
		init();
		return rootView;
	}



	private void init(){
		// Preset first-level and second-level category ids from the host activity, defaulting to 0
		// when absent.
		index_type_id = getActivity().getIntent().getIntExtra("parent_id", 0);
		index_type_item_id = getActivity().getIntent().getIntExtra("parent_item_id", 0);
		initView();
		if (index_type_id>0) {
			changeTypeTitle();
		}
		// The first load starts once the preset category is in place (its thread reads it).
		setProgressDialog();
	}
	

	private void initView() {
		lineView = rootView.findViewById(R.id.gray_line_view);
		// 条件筛选分类
		RelativeLayout shopTypeRl = (RelativeLayout) rootView.findViewById(R.id.shop_type_rl);
		RelativeLayout shopConditionRl = (RelativeLayout) rootView.findViewById(R.id.shope_condition_rl);
		LinearLayout shopChangeLl = (LinearLayout) rootView.findViewById(R.id.shop_change_ll);
		shopTypeRl.setOnClickListener(this);
		shopConditionRl.setOnClickListener(this);
		shopChangeLl.setOnClickListener(this);
		ImageLoaderOptions options = new ImageLoaderOptions();
		this.mImageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon,
				R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon);
		// 两个布局
		parentListView = (LinearLayout) rootView.findViewById(R.id.parent_listview);
		parentGridView = (LinearLayout) rootView.findViewById(R.id.parent_gridview);
		shopTypeTv = (TextView) rootView.findViewById(R.id.shop_type_2);
		conditionTypeTv = (TextView) rootView.findViewById(R.id.shop_type_4);
		conditionTypeTv.setText(conditionArray[orderPosition]);
		findProdList = new ArrayList<FindProdListEntity>();
		// 内容
		mProductGridView = (PullToRefreshGridView) rootView.findViewById(R.id.find_info_gv);
		mProductListView = (PullToRefreshListView) rootView.findViewById(R.id.find_info_lv);

		setPullToRefresh();

		mImageLoader = ImageLoader.getInstance();

		// Mode 1 is the grid layout, matching onClick, which sets 1 for the grid and 2 for the
		// list on this same adapter.
		productListAdapter = new FindProductListAdapter(mContext, findProdList, mImageOptions, mImageLoader, 1);
		productListAdapter.setOrderType(orderType);
		mProductGridView.setAdapter(productListAdapter);

		// list监听事件
		mProductListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the current time on the pull-down header, then reloads from page 0.
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + label);
				setPullDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				setPullUpToRefresh();
			}
		});
		// grid监听事件
		mProductGridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间: " + label);
				setPullDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				setPullUpToRefresh();
			}
		});
		// Pauses image loading while the views scroll or fling, so rows load images only when
		// scrolling settles.
		mProductGridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		mProductListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
		// 跳转事件
		mProductListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ECSupplyDetailsActivity.class);
				intent.putExtra("isFindMain", true);
				// 0 when no first-level filter is committed, otherwise the committed id as an int.
				intent.putExtra("parent_id", StringUtil.isNullWithTrim(oneStypeId) ? 0 : Integer.parseInt(oneStypeId));
				// The list maps position 1 to the first row, so it subtracts one, while the grid
				// below uses its position directly.
				intent.putExtra("intent.id", Integer.parseInt(findProdList.get(position - 1).id));
				mContext.startActivity(intent);
			}
		});
		mProductGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, ECSupplyDetailsActivity.class);
				intent.putExtra("isFindMain", true);
				intent.putExtra("parent_id", StringUtil.isNullWithTrim(oneStypeId) ? 0 : Integer.parseInt(oneStypeId));
				intent.putExtra("intent.id", Integer.parseInt(findProdList.get(position).id));
				mContext.startActivity(intent);
			}
		});
		initAnim();
	}
	
	
	/**
	 * Finds the top-level entry whose id equals index_type_id and takes its title, then looks for
	 * a matching sub id. For example, parent 12 with item 0 and a sub "0" gives stypeId "0" and
	 * keeps the parent title. stypeId changes only when a sub matches.
	 */
	private void changeTypeTitle() {
		outer:
		for(FindProductClassify classify:productList){
			if(classify.id.equals(String.valueOf(index_type_id))){
				oneStypeId = index_type_id+"";
				typeTitle = classify.title;
				for(ProductClassifySub pcs:classify.sub){
					if(pcs.id.equals(String.valueOf(index_type_item_id))){
						stypeId = index_type_item_id+"";
						// An item id of 0 keeps the parent's title, since that row stands for the
						// whole parent.
						if(index_type_item_id>0){
							typeTitle = pcs.title;
						}
						break outer;
					}
				}
			}
		}
		// Leaves the bar's default text when no preset entry was found.
		if (!StringUtil.isNullWithTrim(typeTitle)) {
			this.shopTypeTv.setText(typeTitle);
		}
	}



	private void setPullToRefresh() {

		// Visibility 0 is View.VISIBLE. Labels go only to the view now shown; proxy (false, true)
		// is the pull-up end and (true, false) the pull-down start.
		if (parentListView.getVisibility() == 0) {
			mProductListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			mProductListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			mProductListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
			mProductListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
			mProductListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
			mProductListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");
		} else {
			mProductGridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
			mProductGridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
			mProductGridView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
			mProductGridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
			mProductGridView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
			mProductGridView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");
		}

	}

	private void setPullDownToRefresh() {
		mPage = 0;
		getProductThread();

	}

	private void setPullUpToRefresh() {
		// 上拉加载更多
		if (dataListSize == 10) {
			mPage++;
			getProductThread();
		}
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.shop_type_rl:
			shopTypePopWindow();
			break;
		case R.id.shope_condition_rl:
			conditionPopWindow();
			break;
		case R.id.shop_change_ll:
			// Swaps to whichever view is hidden and hands it the shared adapter, so rows survive
			// the switch without a reload.
			if (parentGridView.getVisibility() == 0) {
				parentGridView.setVisibility(View.GONE);
				parentListView.setVisibility(View.VISIBLE);
				mProductListView.setAdapter(productListAdapter);
				productListAdapter.setTypeMode(2);
				// Re-applies the paging mode from the last page size, since the newly shown view
				// may still hold an older mode.
				if (dataListSize == 10) {
					mProductListView.setMode(Mode.BOTH);
				} else {
					mProductListView.setMode(Mode.PULL_FROM_START);
				}
			} else {
				parentGridView.setVisibility(View.VISIBLE);
				parentListView.setVisibility(View.GONE);
				mProductGridView.setAdapter(productListAdapter);
				productListAdapter.setTypeMode(1);
				if (dataListSize == 10) {
					mProductGridView.setMode(Mode.BOTH);
				} else {
					mProductGridView.setMode(Mode.PULL_FROM_START);
				}
			}
			// Labels follow the visible view, so they are set again after the swap.
			setPullToRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * 分类弹出窗口
	 */
	private void shopTypePopWindow() {
		// Nothing to show until categories were loaded in onAttach.
		if (productList.isEmpty()) {
			return;
		}
		// Seeds the pending first-level id, so a second-level tap with no first-level tap keeps
		// the current parent.
		twoStypeId = oneStypeId;
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.csl_find_commodity_condition_type, null);
		// Full-screen popup with a transparent background, dropped below the filter bar's line so
		// the area under the lists acts as a shade.
		PopupWindow typePop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		typePop.setFocusable(true);
		typePop.setOutsideTouchable(true);
		typePop.update();
		ColorDrawable colorDrawable = new ColorDrawable(0);
		typePop.setBackgroundDrawable(colorDrawable);
		typePop.setAnimationStyle(R.style.multPopShowTheme);
		typePop.showAsDropDown(lineView);
		// typeItemOneList的id为1，typeItemTwoList的id为2
		ListView typeItemOneList = (ListView) contentView.findViewById(R.id.type_item_1);
		ListView typeItemTwoList = (ListView) contentView.findViewById(R.id.type_item_2);
		FindShopTypeAdapter typeOneAdapter = new FindShopTypeAdapter(mContext, productList, imageOptions,oneStypeId);
		typeItemOneList.setAdapter(typeOneAdapter);

		// Shows the subs of the committed parent, or those of entry 0 when no parent is committed.
		subList = new ArrayList<ProductClassifySub>();
		boolean isHash = false;
		if(!oneStypeId.isEmpty()){
			if (productList.size() > 0) {
				for (int i = 0; i < productList.size(); i++) {
					if(productList.get(i).id.equals(oneStypeId)){
						subList.addAll(productList.get(i).sub);
						isHash = true;
						break;
					}
				}
				// The committed id is not in the list, so it falls back to entry 0's subs.
				if(!isHash){
					subList.addAll(productList.get(0).sub);
				}
			}
		}else{
			subList.addAll(productList.get(0).sub);
		}
		FindShopTypeItemAdapter typeTwoAdapter = new FindShopTypeItemAdapter(mContext, subList,stypeId);
		typeItemTwoList.setAdapter(typeTwoAdapter);
		// 事件监听
		typeItemOneList.setOnItemClickListener(new TypeItemOneClickListener(typeOneAdapter, typeTwoAdapter, typePop));
		typeItemTwoList.setOnItemClickListener(new TypeItemTwoClickListener(typePop));
		LinearLayout contentParentLl = (LinearLayout) contentView.findViewById(R.id.content_parent_ll);
		LinearLayout shopTypeLl = (LinearLayout) contentView.findViewById(R.id.shop_type_ll);
		shopTypeLl.setOnClickListener(new PopOnClickListener(typePop));
		// Grey when the first-level column has more rows than entry 0's subs, white otherwise.
		if (productList.size() > productList.get(0).sub.size()) {
			contentParentLl.setBackgroundColor(getResources().getColor(R.color.line_gray_e8));
		} else {
			contentParentLl.setBackgroundColor(Color.WHITE);
		}
		// Caps the panel at half the window height when either column passes 8 rows, e.g. 12
		// top-level entries.
		if (productList.size() > 8 || productList.get(0).sub.size() > 8) {
			contentParentLl
					.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Util.getWindowHeight(mContext) * 1 / 2));
		}
		// Slides the panel down into place with the shared animation.
		contentParentLl.startAnimation(mTranslateReback);
	}
	
	
	/**
	 * 条件筛选弹出窗口
	 */
	private void conditionPopWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.csl_find_commodity_condition_list, null);
		PopupWindow conditionPop = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		conditionPop.setFocusable(true);
		conditionPop.setOutsideTouchable(true);
		conditionPop.update();
		ColorDrawable colorDrawable = new ColorDrawable(0);
		conditionPop.setBackgroundDrawable(colorDrawable);
		conditionPop.setAnimationStyle(R.style.multPopShowTheme);
		conditionPop.showAsDropDown(lineView);

		LinearLayout itemListLl = (LinearLayout) contentView.findViewById(R.id.item_list_parent);
		LinearLayout parentLl = (LinearLayout) contentView.findViewById(R.id.shadeow_ll);
		parentLl.setOnClickListener(new PopOnClickListener(conditionPop));
		ListView itemList = (ListView) contentView.findViewById(R.id.item_list);
		// Opens with the current orderPosition highlighted.
		FindConditionAdapter conditionAdapter = new FindConditionAdapter(mContext, conditionArray, orderPosition);
		itemList.setAdapter(conditionAdapter);
		itemListLl.startAnimation(mTranslateReback);
		itemList.setOnItemClickListener(new CondititonItemClickListener(conditionAdapter, conditionPop));
	}
	
	private void setProgressDialog() {
		// A non-null dialog means a load is still pending, so no second fetch starts. The
		// callbacks null it again.
		if (mProgressDialog == null) {
			mProgressDialog = new CustomTweenProgressDialog(mContext, "加载中...");
			mProgressDialog.show();
			getProductThread();
		}
	}

	private void initAnim() {
		// Moves from one full own height above to its resting place over 500 ms; fillAfter keeps
		// the final position.
		this.mTranslateReback = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		this.mTranslateReback.setDuration(500);
		this.mTranslateReback.setFillAfter(true);
	}
	private void getProductThread() {
		// The fields are read when the thread runs, not when it is started, so callers set them
		// first.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ProdListAction action = new ProdListAction(ACTION_TYPE.ACTION_COMMON, "prodlist");

				action.setOrderType(orderType);

				// Sends the stored location, which the nearest-first sort (orderType 0) can use.
				action.setLatitude(String.valueOf(Constants.LBS_LATITUDE));
				action.setLongitude(String.valueOf(Constants.LBS_LONGITUDE));

				action.setStype(stypeId);
				action.setPtype(oneStypeId);
				action.setPage(mPage);

				action.setActionListener(new ActionListener<ProdListResult>() {

					@Override
					public void onSucceed(ProdListResult result) {
						// Clearing the dialog lets the next setProgressDialog call start a load
						// again.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						// Ends the refresh spinner on whichever view is shown.
						if (parentGridView.getVisibility() == 0) {
							mProductGridView.onRefreshComplete();
						} else {
							mProductListView.onRefreshComplete();
						}
						// Only a result with info 500 and flag 1 changes the rows; any other
						// result just ends the refresh.
						if (result.info == 500 && result.flag == 1) {
							List<FindProdListEntity> resutList = result.getFindProdList();
							dataListSize = resutList.size();
							// Page 0 replaces the rows and later pages append. For example, page 0
							// with 10 rows enables pull-up; page 1 with 4 rows appends and turns
							// pull-up off.
							if (mPage == 0) {
								findProdList.clear();
							}
							if (dataListSize == 10) {
								if (parentGridView.getVisibility() == 0) {
									mProductGridView.setMode(Mode.BOTH);
								} else {
									mProductListView.setMode(Mode.BOTH);
								}
							} else {
								if (parentGridView.getVisibility() == 0) {
									mProductGridView.setMode(Mode.PULL_FROM_START);
								} else {
									mProductListView.setMode(Mode.PULL_FROM_START);
								}
							}
							setPullToRefresh();
							findProdList.addAll(resutList);
							// The adapter learns the sort used for this data in the same step as
							// the rows change.
							productListAdapter.setOrderType(orderType);
							productListAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onError(int resultCode) {
						// Undoes the pull-up increment so the next pull-up asks for the same page
						// again.
						if (mPage > 0) {
							mPage--;
						}
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}
						if (parentGridView.getVisibility() == 0) {
							mProductGridView.onRefreshComplete();
						} else {
							mProductListView.onRefreshComplete();
						}
						Toast.makeText(mContext, "网络不太好,无法连接", 500).show();
					}
				});

				ProtocolManager.getProtocolManager().submitAction(action);

			}
		}).start();
	}

	/**
	 * Applies a sort choice: updates the bar label and both order fields, then reloads from page 0
	 * and closes the popup.
	 */
	private class CondititonItemClickListener implements OnItemClickListener {

		private FindConditionAdapter conditionAdapter;
		private PopupWindow mPopupWindow;

		public CondititonItemClickListener(FindConditionAdapter conditionAdapter, PopupWindow pop) {
			this.conditionAdapter = conditionAdapter;
			this.mPopupWindow = pop;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			conditionAdapter.setSelectPosition(position);
			String type = conditionArray[position];

			conditionTypeTv.setText(type);
			// Maps each label to its server code and array index; 人气最高 sends 5 while staying at
			// index 2.
			if ("销售排名".equals(type)) {
				orderType = 1;
				orderPosition = 1;
			} else if ("人气最高".equals(type)) {
				orderType = 5;
				orderPosition = 2;
			} else if ("价格排序".equals(type)) {
				orderType = 3;
				orderPosition = 3;
			} else if ("平台推荐".equals(type)) {
				orderPosition = 4;
				orderType = 4;
			} else if ("离我最近".equals(type)) {
				orderPosition = 0;
				orderType = 0;
			}
			// A new sort restarts paging; the reload is skipped while an earlier load's dialog is
			// still open.
			mPage = 0;
			setProgressDialog();
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Closes a popup when its shaded area is tapped, leaving all filters unchanged.
	 */
	private class PopOnClickListener implements OnClickListener {

		private PopupWindow poupWindow;

		public PopOnClickListener(PopupWindow pop) {
			this.poupWindow = pop;
		}

		@Override
		public void onClick(View view) {
			poupWindow.dismiss();
			poupWindow = null;
		}
	}
	
	/**
	 * First-level tap in the type popup: records the pending id and highlights it, and either
	 * applies "all" at once or shows that entry's subs.
	 */
	private class TypeItemOneClickListener implements OnItemClickListener {

		private FindShopTypeAdapter adapter;
		private FindShopTypeItemAdapter typeTwoAdapter;
		private PopupWindow typePop;

		public TypeItemOneClickListener(FindShopTypeAdapter adapter, FindShopTypeItemAdapter typeTwoAdapter,
				PopupWindow pop) {
			this.adapter = adapter;
			this.typeTwoAdapter = typeTwoAdapter;
			this.typePop = pop;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			twoStypeId = productList.get(position).id;
			adapter.setSelectId(twoStypeId);
			// An id that StringUtil.isNullWithTrim accepts, as with the prepended entry's "",
			// clears both filters, reloads and closes. Other entries only refill the second column
			// and keep the popup open.
			if (StringUtil.isNullWithTrim(twoStypeId)) {
				oneStypeId = twoStypeId;
				shopTypeTv.setText(productList.get(position).title);
				typePop.dismiss();
				typePop = null;
				stypeId = "";
				mPage = 0;
				setProgressDialog();
				// Empties the second column after the popup is dismissed.
				subList.clear();
				typeTwoAdapter.notifyDataSetChanged();
				

			} else {
				subList.clear();
				subList.addAll(productList.get(position).sub);
				typeTwoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Second-level tap: commits the pending first-level id, sets the bar title, and reloads with
	 * this sub as stype.
	 */
	private class TypeItemTwoClickListener implements OnItemClickListener {

		private PopupWindow typePop;

		private TypeItemTwoClickListener(PopupWindow pop) {
			this.typePop = pop;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// twoStypeId starts as oneStypeId when the popup opens, and keeps that value when no
			// first-level entry was tapped in this one.
			oneStypeId = twoStypeId;
			ProductClassifySub pcs = subList.get(position);
			String tt = pcs.title;
			// A sub with id "0" stands for its whole parent, so the bar shows the parent's title
			// found through parent_id.
			if("0".equals(pcs.id)){
				for(FindProductClassify fpc:productList){
					if(fpc.id.equals(pcs.parent_id)){
						tt = fpc.title;
						break;
					}
				}
			}
			shopTypeTv.setText(tt);
			typePop.dismiss();
			typePop = null;

			// stype takes the tapped sub's id, including "0" for a whole-parent row, and paging
			// restarts at 0.
			stypeId = subList.get(position).id;
			mPage = 0;
			setProgressDialog();
		}
	}
	
}
