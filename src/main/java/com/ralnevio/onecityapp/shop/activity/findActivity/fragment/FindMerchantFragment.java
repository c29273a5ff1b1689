/*
 * Shows a pull-to-refresh list of shops, filtered by a shop type, a second type list and one of
 * three sort orders, each picked from a popup that drops below the top bar. The type lists come
 * from the application's cached home result when the fragment attaches, and an integer parent_id
 * extra on the hosting activity's intent can preselect a type. Every filter change, pull-down and
 * pull-up leads to getShopListThread, which reads the shared fields typeId, sqTypeId, orderType
 * and mPage on a new thread and submits a shoplist request. Its callbacks dismiss the loading
 * dialog, set the paging mode and fill the adapter's list, treating a page of ten items as full.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindConditionAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindMerchantSqTypeAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.adapter.FindMerchantTypeAdapter;
import com.ralnevio.onecityapp.shop.activity.findActivity.model.FindShopTypeEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.action.RecommendShopAction;
import com.ralnevio.onecityapp.shop.activity.homeActivity.adapter.Recommend_shop_adapter;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.BusinessShopEntity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.result.RecommendShopResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomTweenProgressDialog;
import com.ralnevio.wanbotongcheng.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FindMerchantFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Context mContext;

    /**
     * Type preselected from the intent's parent_id extra, 0 when absent; a pick from the type
     * popup overwrites it, and each shop opened passes it on as parent_id.
     */
    private int index_type_id;

    private PullToRefreshListView mPullToRefreshListView;
    private CustomTweenProgressDialog mProgressDialog;
    private View shopHeadLl;
    private Recommend_shop_adapter shopAdapter;
    /**
     * Request filters sent on every load; these defaults are kept only when the matching list from
     * the home result is null or empty.
     */
    private String typeId = "1";
    private String sqTypeId = "0";
    /**
     * Index into conType and also the ordertype sent to the server, so the row order of conType
     * must match what the server expects.
     */
    private int orderType = 0;
    private List<BusinessShopEntity> shopEntityList;
    /**
     * Size of the last successful page; only a value of exactly 10 lets pull-up ask for the next
     * page.
     */
    private int getDataListSize = 0;
    /**
     * Zero-based page requested next; page 0 replaces the list contents, while higher pages are
     * appended.
     */
    private int mPage = 0;

    private List<FindShopTypeEntity> shopTypeList;
    private TextView shopTypeTv;
    private List<FindShopTypeEntity> shopSqTypeList;
    private TextView shopSqTypeTv;

    private String[] conType = { "离我最近", "等级排序", "平台推荐" };
    private TextView conditionTv;
    /**
     * Height, in pixels, given to a type popup's list when it has more than ten entries: half the
     * window height.
     */
    private int popHeight;

    /**
     * Slide-in animation shared by all three popups; it is built once in initAnim, before any
     * popup can be opened.
     */
    private TranslateAnimation mTranslateReback;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Copies the cached lists, so the popups and adapters work on this fragment's own lists;
        // the first entry of each becomes the default filter.
        shopTypeList = new ArrayList<FindShopTypeEntity>();
        HomeResult reuslt = WiseSiteApplication.getContext().getHomeResult();
        if (reuslt.shopTypeList != null && !reuslt.shopTypeList.isEmpty()) {
            shopTypeList.addAll(reuslt.shopTypeList);
            typeId = shopTypeList.get(0).id;
        }

        shopSqTypeList = new ArrayList<FindShopTypeEntity>();
        if (reuslt.shopSqTypeList != null && !reuslt.shopSqTypeList.isEmpty()) {
            shopSqTypeList.addAll(reuslt.shopSqTypeList);
            sqTypeId = shopSqTypeList.get(0).id;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.csl_find_merchant_main, container,
                false);
        mContext = rootView.getContext();
        // The hosting activity's intent, not the fragment's arguments, carries the preselected
        // type.
        index_type_id = getActivity().getIntent().getIntExtra(
                "parent_id", 0);
        initView();
        initAnim();
        if (index_type_id > 0) {
            changeTypeTitle();
        }
        // The first load starts after the list, adapter and refresh listener exist, since the
        // result callback uses all three, and after the preset type, which its thread reads.
        setProgressDialog();
        return rootView;
    }

    private void initView() {
        // For example, a 1920-pixel-high window gives popHeight 960.
        popHeight = Util.getWindowHeight(mContext) / 2;
        RelativeLayout shopTypeRl = (RelativeLayout) rootView
                .findViewById(R.id.shop_type_rl);
        RelativeLayout shopeConditionRl = (RelativeLayout) rootView
                .findViewById(R.id.shope_condition_rl);
        RelativeLayout shopSqRl = (RelativeLayout) rootView
                .findViewById(R.id.shope_sq_rl);
        shopTypeTv = (TextView) rootView.findViewById(R.id.shop_type_2);
        // The labels keep their layout text when a type list is empty.
        if (shopTypeList.size() > 0) {
            shopTypeTv.setText(shopTypeList.get(0).title);
        }
        shopSqTypeTv = (TextView) rootView.findViewById(R.id.shop_type_sq_txt);
        if (shopSqTypeList.size() > 0) {
            shopSqTypeTv.setText(shopSqTypeList.get(0).title);
        }
        conditionTv = (TextView) rootView.findViewById(R.id.shop_type_4);
        conditionTv.setText(conType[0]);
        shopHeadLl = rootView.findViewById(R.id.top_view);

        shopTypeRl.setOnClickListener(this);
        shopeConditionRl.setOnClickListener(this);
        shopSqRl.setOnClickListener(this);

        mPullToRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.find_info_lv);
        setPullToRefresh();

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System
                        .currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        "上次刷新时间: " + label);
                setPullDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setPullUpToRefresh();
            }
        });

        // The adapter holds this same list object, so later loads must change it in place (clear,
        // addAll) and then notify, never replace it.
        shopEntityList = new ArrayList<BusinessShopEntity>();
        shopAdapter = new Recommend_shop_adapter(mContext, shopEntityList);
        mPullToRefreshListView.setAdapter(shopAdapter);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int positoin,
                    long arg3) {
                Intent intent = new Intent(mContext, ECShopsDetailsActivity.class);
                // Positions are shifted by one for a header row ahead of the shops, so position 1
                // opens shopEntityList.get(0).
                intent.putExtra("intent.id",
                        shopEntityList.get(positoin - 1).getShopid());
                intent.putExtra("parent_id", index_type_id);
                intent.putExtra("isFindMain", true);
                mContext.startActivity(intent);
            }
        });
    }

    
    /**
     * Finds the type whose string id equals parent_id (for example 5 matches id "5") and makes it
     * the active filter and label. If nothing matches, the first type set in onAttach stays
     * active.
     */
    private void changeTypeTitle(){
        for(FindShopTypeEntity findShop:shopTypeList){
            if(findShop.id.equals(index_type_id+"")){
                typeId=index_type_id+"";
                shopTypeTv.setText(findShop.title);
                return;
            }
        }
    }
    
    
    /**
     * Each of the three filter bars opens its own popup; each popup is built anew on every click.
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
        case R.id.shope_sq_rl:
            shopSqPopWindow();
            break;
        default:
            break;
        }
    }

    /**
     * Starts a load only when no loading dialog is showing. Callbacks clear the dialog on success
     * and error, so a filter change made while a load is still pending starts no second request.
     */
    private void setProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomTweenProgressDialog(mContext, "加载中...");
            mProgressDialog.show();
            getShopListThread();
        }
    }

    /**
     * 向下刷新界面
     */
    private void setPullDownToRefresh() {
        // Page 0 makes the success callback clear the list before adding results, so the refresh
        // replaces rather than appends.
        mPage = 0;
        getShopListThread();
    }

    /**
     * 向上刷新界面
     */
    private void setPullUpToRefresh() {
        // A short page means the server has no more; for example, after 7 items pull-up keeps
        // mPage and sends nothing.
        if (getDataListSize == 10) {
            mPage++;
            getShopListThread();
        }
    }

    /**
     * 设置上拉下拉表示文字
     */
    private void setPullToRefresh() {
        // The (false, true) proxy is the end (pull-up) loading layout, and the (true, false) proxy
        // is the start (pull-down) one.
        mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
                "上拉加载更多...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("正在加载...");
        mPullToRefreshListView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("松开加载更多...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
                "下拉刷新...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel("正在刷新...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false)
                .setReleaseLabel("松开刷新...");
    }

    /**
     * Sort order popup, filling the screen below the top bar; the tapped row index becomes
     * orderType.
     */
    private void conditionPopWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.csl_find_commodity_condition_list, null);
        PopupWindow conditionPop = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        conditionPop.setFocusable(true);
        conditionPop.setOutsideTouchable(true);
        // 刷新状态
        conditionPop.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);

        conditionPop.setBackgroundDrawable(dw);
        conditionPop.setAnimationStyle(R.style.multPopShowTheme);

        conditionPop.showAsDropDown(shopHeadLl);

        // The whole popup, list included, is the parent_ll click target, so a tap on the dim area
        // closes it.
        LinearLayout parentLl = (LinearLayout) contentView.findViewById(R.id.parent_ll);// 允许点击整个区域弹框消失
        LinearLayout itemListParent = (LinearLayout) contentView
                .findViewById(R.id.item_list_parent);
        itemListParent.startAnimation(mTranslateReback);
        parentLl.setOnClickListener(new PopDismissListener(conditionPop));

        ListView itemList = (ListView) contentView.findViewById(R.id.item_list);
        // orderType is passed in so the adapter can mark the sort order now in use.
        FindConditionAdapter adapter = new FindConditionAdapter(mContext, conType, orderType);
        itemList.setOnItemClickListener(new ConditionItemListener(adapter, conditionPop));
        itemList.setAdapter(adapter);
    }

    /**
     * Same popup layout as the sort popup, listing the shop types with the current typeId marked.
     */
    private void shopTypePopWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.csl_find_commodity_condition_list, null);
        PopupWindow popView = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);

        popView.update();

        ColorDrawable dw = new ColorDrawable(0);

        popView.setBackgroundDrawable(dw);
        popView.setAnimationStyle(R.style.multPopShowTheme);
        popView.showAsDropDown(shopHeadLl);

        LinearLayout itemListParent = (LinearLayout) contentView
                .findViewById(R.id.item_list_parent);

        // Long lists get a fixed half-window height so they scroll, instead of growing to fill the
        // screen.
        if (shopTypeList.size() > 10) {
            itemListParent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, popHeight));
        }

        ListView mearchantList = (ListView) contentView.findViewById(R.id.item_list);
        LinearLayout shadeowLl = (LinearLayout) contentView.findViewById(R.id.shadeow_ll);

        // Here only the shade area closes the popup; taps on the list go to the item listener.
        shadeowLl.setOnClickListener(new PopDismissListener(popView));

        FindMerchantTypeAdapter mearchantAdapter = new FindMerchantTypeAdapter(mContext,
                shopTypeList, typeId);
        mearchantList.setAdapter(mearchantAdapter);

        mearchantList.setOnItemClickListener(new TypePopItemListener(mearchantAdapter,
                popView));

        itemListParent.startAnimation(mTranslateReback);
    }

    /**
     * Second type popup, built the same way as the shop type one but from shopSqTypeList and
     * sqTypeId.
     */
    private void shopSqPopWindow() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.csl_find_commodity_condition_list, null);
        PopupWindow popView = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);

        popView.update();

        ColorDrawable dw = new ColorDrawable(0);

        popView.setBackgroundDrawable(dw);
        popView.setAnimationStyle(R.style.multPopShowTheme);
        popView.showAsDropDown(shopHeadLl);

        LinearLayout itemListParent = (LinearLayout) contentView
                .findViewById(R.id.item_list_parent);

        if (shopSqTypeList.size() > 10) {
            itemListParent.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, popHeight));
        }

        ListView mearchantList = (ListView) contentView.findViewById(R.id.item_list);
        LinearLayout shadeowLl = (LinearLayout) contentView.findViewById(R.id.shadeow_ll);

        shadeowLl.setOnClickListener(new PopDismissListener(popView));

        FindMerchantSqTypeAdapter mearchantAdapter = new FindMerchantSqTypeAdapter(mContext,
                shopSqTypeList, sqTypeId);
        mearchantList.setAdapter(mearchantAdapter);

        mearchantList.setOnItemClickListener(new TypeSqPopItemListener(mearchantAdapter,
                popView));

        itemListParent.startAnimation(mTranslateReback);
    }

    private void initAnim() {
        // Starts one full own height above its place (-1f on the y axis) and slides down to rest.
        mTranslateReback = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, // 没有x轴的移动
                Animation.RELATIVE_TO_SELF, 0, // 没有x轴的移动
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0); // 返回成初始状态

        mTranslateReback.setDuration(500);
        mTranslateReback.setFillAfter(true); // 设置在动画完成后停留在动画的状态
    }

    /**
     * The request object is filled on the new thread, so it uses the filter and page values
     * current when that thread runs, not when the load was asked for.
     */
    private void getShopListThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                RecommendShopAction action = new RecommendShopAction(
                        SoapAction.ACTION_TYPE.ACTION_COMMON, "shoplist");
                action.setOrdertype(orderType);
                action.setLatitude(Constants.LBS_LATITUDE);
                action.setLongitude(Constants.LBS_LONGITUDE);

                action.setType(typeId);
                action.setSqType(sqTypeId);

                // Sort index 2, the third conType entry, also sets the recommend flag; indexes 0
                // and 1 send 0.
                if (orderType == 2) {
                    action.setRecommend(1);
                } else {
                    action.setRecommend(0);
                }

                action.setPage(mPage);

                action
                        .setActionListener(new SoapAction.ActionListener<RecommendShopResult>() {

                            @Override
                            public void onSucceed(RecommendShopResult result) {
                                // Ends any pull animation, whether or not the response reports
                                // success.
                                mPullToRefreshListView.onRefreshComplete();
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                                // Only info 500 together with flag 1 counts as success; info 501
                                // gets its own message, and any other code, including 500 with
                                // another flag, gets the generic one.
                                if (result.info == 500 && result.flag == 1) {
                                    List<BusinessShopEntity> resultList = result.businessShopList;
                                    getDataListSize = resultList.size();
                                    if (mPage == 0) {
                                        shopEntityList.clear();
                                    }
                                    // A full page of ten turns pull-up on and resets its labels;
                                    // anything shorter leaves only pull-down, which keeps
                                    // setPullUpToRefresh from being reached.
                                    if (getDataListSize == 10) {
                                        setPullToRefresh();
                                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                    } else {
                                        mPullToRefreshListView
                                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                    shopEntityList.addAll(resultList);
                                    shopAdapter.notifyDataSetChanged();
                                } else {
                                    switch (result.info) {
                                    case 501:
                                        Toast.makeText(mContext, "参数不正确!",
                                                500).show();
                                        break;
                                    default:
                                        Toast.makeText(mContext, "接口异常!",
                                                500).show();
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onError(int resultCode) {
                                // Rolls back the page bump from pull-up, so the failed page is
                                // asked for again: if page 3 fails, mPage returns to 2 and the
                                // next pull-up asks for 3 again. Page 0 stays at 0.
                                if (mPage > 0) {
                                    mPage--;
                                }
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                                mPullToRefreshListView.onRefreshComplete();
                                Toast.makeText(mContext, "网络状况不好,获取不到数据!",
                                        500).show();
                            }
                        });

                ProtocolManager.getProtocolManager().submitAction(action);
            }
        }).start();
    }

    /**
     * Applies a sort order chosen in the sort popup and reloads from page 0.
     */
    private class ConditionItemListener implements AdapterView.OnItemClickListener {
        private FindConditionAdapter adapter;
        private PopupWindow popView;

        public ConditionItemListener(FindConditionAdapter adapter,
                PopupWindow pop) {
            this.adapter = adapter;
            this.popView = pop;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // The popup list has no header, so the row position is used directly as the conType
            // index.
            orderType = arg2;
            mPage = 0;
            ((ListView) mPullToRefreshListView.getRefreshableView())
                    .setSelectionAfterHeaderView();
            conditionTv.setText(conType[orderType]);
            adapter.setSelectPosition(arg2);
            // Reloads through the dialog guard, so nothing is sent if a load is still pending.
            setProgressDialog();
            popView.dismiss();
            popView = null;
        }

    }

    /**
     * Closes the popup it was built with when the dim area of that popup is tapped.
     */
    private class PopDismissListener implements View.OnClickListener {
        private PopupWindow mPopupWindow;

        public PopDismissListener(PopupWindow pop) {
            mPopupWindow = pop;
        }

        @Override
        public void onClick(View view) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Applies a shop type chosen in the type popup: filter, label, adapter mark and parent_id for
     * later detail screens, then a reload from page 0.
     */
    private class TypePopItemListener implements AdapterView.OnItemClickListener {
        private FindMerchantTypeAdapter mAdapter;
        private PopupWindow popView;

        public TypePopItemListener(FindMerchantTypeAdapter adapter, PopupWindow pop) {
            this.mAdapter = adapter;
            this.popView = pop;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // 记下选中的类型
            index_type_id = Integer.parseInt(shopTypeList
                    .get(arg2).id);
            // The id string is sent as-is; only index_type_id needs the parsed integer.
            typeId = shopTypeList.get(arg2).id;
            mPage = 0;
            ((ListView) mPullToRefreshListView.getRefreshableView())
                    .setSelectionAfterHeaderView();
            shopTypeTv.setText(shopTypeList.get(arg2).title);
            // Tells the adapter which type is now selected.
            mAdapter.setTypeId(typeId);
            setProgressDialog();
            popView.dismiss();
            popView = null;
        }
    }

    /**
     * Applies a choice from the second type popup; unlike the shop type listener, it leaves
     * index_type_id unchanged.
     */
    private class TypeSqPopItemListener implements AdapterView.OnItemClickListener {
        private FindMerchantSqTypeAdapter mAdapter;
        private PopupWindow popView;

        public TypeSqPopItemListener(FindMerchantSqTypeAdapter adapter, PopupWindow pop) {
            this.mAdapter = adapter;
            this.popView = pop;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // 记下选中的类型
            sqTypeId = shopSqTypeList.get(arg2).id;
            // A new filter starts again at page 0, so the next success clears the old results.
            mPage = 0;
            ((ListView) mPullToRefreshListView.getRefreshableView())
                    .setSelectionAfterHeaderView();
            shopSqTypeTv.setText(shopSqTypeList.get(arg2).title);
            // Tells the adapter which sqTypeId is now selected, the same step the shop type
            // listener takes.
            mAdapter.setTypeId(sqTypeId);
            setProgressDialog();
            popView.dismiss();
            popView = null;
        }
    }
}
