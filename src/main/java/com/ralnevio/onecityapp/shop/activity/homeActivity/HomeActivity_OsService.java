/*
 * Builds the home screen's service block and routes taps on its items. The constructor inflates
 * one of two layouts chosen by show mode, then fills up to four slots from the home result's
 * service list. Each slot's views are found by an id name made from a prefix plus the 1-based slot
 * number. Each slot's container gets a listener holding that entry's mapping. On a tap, the
 * mapping's type picks the section, and its id and parent id list pick the screen and extras, sent
 * either as a broadcast or as a started activity.
 */
package com.ralnevio.onecityapp.shop.activity.homeActivity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.bbs.activity.ForumDetailActivity;
import com.ralnevio.onecityapp.bbs.activity.ForumSortActivity;
import com.ralnevio.onecityapp.shop.activity.ECMainContainerActivity;
import com.ralnevio.onecityapp.shop.activity.ECShopsDetailsActivity;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageDetailActivity;
import com.ralnevio.onecityapp.shop.activity.ECYellowPageMainActivity;
import com.ralnevio.onecityapp.shop.activity.homeActivity.model.ServiceEntity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.InfoLocalActivity;
import com.ralnevio.onecityapp.shop.activity.infoActivity.InfodetailsActivity;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.GetResourceIdUtil;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 主界面-服务
 */
public class HomeActivity_OsService {
    private Context mContext;
    private HomeResult home;
    public View mView;
    private LayoutInflater mInflater;
    private DisplayImageOptions mImageOptions;
    /**
     * Id name prefixes, shared by both layouts; slot index 0 becomes "os_index_1", "os_layout_1",
     * "os_txt_index_1" and "os_info_index_1".
     */
    private String mIVIdex_tag = "os_index_";
    private String mLayout_tag = "os_layout_";
    private String mTxt_tag = "os_txt_index_";
    private String mInfo_tag = "os_info_index_";
    /**
     * 设置显示样式 1:普通样式<br>
     * 2:带描述的样式<br>
     */
    private int SHOW_MODE = 1;

    /**
     * mView is fully built and populated once this returns, so callers can add it to their
     * hierarchy straight away.
     */
    public HomeActivity_OsService(Context context, int show_mode, HomeResult home) {
        mContext = context;
        SHOW_MODE = show_mode;
        this.home = home;
        mInflater = LayoutInflater.from(mContext);
        // Only mode 2 uses the layout with description views; any other value inflates the plain
        // layout, and initView then fills nothing because it handles only 1 and 2.
        if (SHOW_MODE == 2)
            mView = mInflater.inflate(R.layout.csl_home_os_service1, null);
        else
            mView = mInflater.inflate(R.layout.csl_home_os_service, null);
        ImageLoaderOptions options = new ImageLoaderOptions();
        // The same small icon drawable is passed for all three image option arguments.
        mImageOptions = options.getLoaderOptions(R.drawable.csl_pub_small_icon, R.drawable.csl_pub_small_icon,
                R.drawable.csl_pub_small_icon);
        // Must come after inflation, because initView looks up every slot view inside mView.
        initView(SHOW_MODE);
    }

    private void initView(int show_mode) {
        switch (show_mode) {
            case 1:
                // Fills min(4, list size) slots; with a three-entry list, slots 1 to 3 are filled
                // and slot 4 keeps whatever the layout defines.
                for (int i = 0; i < 4 && home.serviceList.size() > i; i++) {
                    ServiceEntity service = home.serviceList.get(i);
                    // For i = 2 the name is "os_index_3", and the resolved id is looked up in
                    // mView; the layout and text ids below are built the same way.
                    int imageId = GetResourceIdUtil.getId(mContext, new StringBuilder(String.valueOf(mIVIdex_tag)).append(
                            String.valueOf(i + 1)).toString());
                    int layoutId = GetResourceIdUtil.getId(mContext, new StringBuilder(String.valueOf(mLayout_tag)).append(
                            String.valueOf(i + 1)).toString());
                    int tv_Id = GetResourceIdUtil.getId(mContext, new StringBuilder(String.valueOf(mTxt_tag)).append(
                            String.valueOf(i + 1)).toString());
                    ImageView image = (ImageView) mView.findViewById(imageId);
                    ImageLoader.getInstance().displayImage(service.getImageUrl(), image, mImageOptions);
                    TextView tv = (TextView) mView.findViewById(tv_Id);
                    tv.setText(service.getTitle());
                    View layout = mView.findViewById(layoutId);
                    // The listener captures this entry's mapping, so each slot routes
                    // independently; a null mapping makes the tap do nothing.
                    layout.setOnClickListener(new ServiceItemClickListener(service.getMapping()));
                }
                break;
            case 2:
                // Same as mode 1, plus a fourth lookup for the description text view that only the
                // mode 2 layout carries.
                for (int i = 0; i < 4 && home.serviceList.size() > i; i++) {
                    ServiceEntity service = home.serviceList.get(i);
                    int imageId = GetResourceIdUtil.getId(mContext, new StringBuilder(String.valueOf(mIVIdex_tag)).append(
                            String.valueOf(i + 1)).toString());
                    int layoutId = GetResourceIdUtil.getId(mContext, new StringBuilder(String.valueOf(mLayout_tag)).append(
                            String.valueOf(i + 1)).toString());
                    int tv_Id = GetResourceIdUtil.getId(mContext, new StringBuilder(String.valueOf(mTxt_tag)).append(
                            String.valueOf(i + 1)).toString());
                    int tv_info_id = GetResourceIdUtil.getId(mContext, new StringBuilder(String.valueOf(mInfo_tag))
                            .append(String.valueOf(i + 1)).toString());

                    ImageView image = (ImageView) mView.findViewById(imageId);
                    ImageLoader.getInstance().displayImage(service.getImageUrl(), image, mImageOptions);
                    TextView tv = (TextView) mView.findViewById(tv_Id);
                    tv.setText(service.getTitle());
                    TextView tv_info = (TextView) mView.findViewById(tv_info_id);
                    tv_info.setText(service.getDescription());
                    View layout = mView.findViewById(layoutId);
                    layout.setOnClickListener(new ServiceItemClickListener(service.getMapping()));
                }
                break;
        }
    }

    // 子项目点击监听
    private class ServiceItemClickListener implements View.OnClickListener {
        /**
         * Routing data for one service entry, fixed at construction.
         */
        private ServiceEntity.Mapping mapping;

        public ServiceItemClickListener(ServiceEntity.Mapping mapping) {
            this.mapping = mapping;
        }

        @Override
        public void onClick(View view) {
            if (mapping != null) {
                int parentId = 0;
                int parentItemId = 0;
                int detailId;
                String type = mapping.getType();
                ArrayList<Integer> parntList = mapping.getParent_id();
                // An empty type means no destination, so the tap is ignored before any id parsing.
                if (Util.isEmpty(type)) {
                    return;
                } else {
                    // A detailId of 0 means "no detail target" in every branch below.
                    detailId = 0;
                    // Only an all-digit, non-empty id is parsed: "42" gives 42, while "a1" or ""
                    // stay 0.
                    if (!TextUtils.isEmpty(mapping.getId()) && TextUtils.isDigitsOnly(mapping.getId())) {
                        detailId = Integer.valueOf(mapping.getId());
                    }
                    // A one-element list sets parentId only, and a two-element list also sets
                    // parentItemId; null or any other size leaves both at 0.
                    if (parntList != null) {
                        if (parntList.size() == 1) {
                            parentId = parntList.get(0);
                        } else if (parntList.size() == 2) {
                            parentId = parntList.get(0);
                            parentItemId = parntList.get(1);
                        }
                    }
                    Intent i = null;
                    Intent huangyeIntent = null;
                    // Types 1 to 5 are handled; any other number matches no case, so nothing
                    // happens.
                    switch (Integer.valueOf(mapping.getType())) {
                        case 1://1：发现页 / 详情
                            i = new Intent();
                            // With a category but no detail, the main container is told by
                            // broadcast to show the find page filtered by parent and sub-parent,
                            // with showtype 0.
                            if (detailId == 0 && parentId > 0) {
                                i = new Intent("main_find");
                                i.putExtra("intent.id", detailId);
                                i.putExtra("showtype", 0);
                                i.putExtra("parent_id", parentId);
                                i.putExtra("parent_item_id", parentItemId);
                                mContext.sendBroadcast(i);
                            } else if (detailId == 0) {
                                // With neither id, the find tab is switched directly, which only
                                // works if the container instance currently exists.
                                ECMainContainerActivity mParentActivity = ECMainContainerActivity.getInstance();
                                if (mParentActivity != null) {
                                    mParentActivity.toIntentTable("main_find");
                                    System.gc();//垃圾回收
                                }
                            } else {
                                // A detail id goes by broadcast too, rather than by starting an
                                // activity here.
                                i = new Intent("main_detail");
                                i.putExtra("intent.id", detailId);
                                mContext.sendBroadcast(i);
                            }
                            break;
                        case 2://2：发现页 / 商家详情
                            i = new Intent();
                            // Merchant routing uses the find page with showtype 1; the parent id
                            // is added only when present, and parentItemId is not used.
                            if (detailId == 0 && parentId > 0) {
                                i = new Intent("main_find");
                                i.putExtra("showtype", 1);
                                i.putExtra("parent_id", parentId);
                                mContext.sendBroadcast(i);
                            } else if (detailId == 0) {
                                i = new Intent("main_find");
                                i.putExtra("showtype", 1);
                                mContext.sendBroadcast(i);
                            } else {
                                // A merchant detail opens its activity directly, passing the id as
                                // an int.
                                Intent intent = new Intent(mContext, ECShopsDetailsActivity.class);
                                intent.putExtra("intent.id", detailId);
                                mContext.startActivity(intent);
                            }
                            break;
                        case 3://3：黄页
                            huangyeIntent = null;
                            // The yellow page screens take their ids as strings: the parent id
                            // under "mType" and the detail id under "shop_id".
                            if (detailId == 0 && parentId > 0) {//一级目录ID
                                huangyeIntent = new Intent(mContext, ECYellowPageMainActivity.class);
                                huangyeIntent.putExtra("mType", String.valueOf(parentId));
                                mContext.startActivity(huangyeIntent);
                            } else if (detailId == 0) { //没有一级目录ID
                                huangyeIntent = new Intent(mContext, ECYellowPageMainActivity.class);
                                mContext.startActivity(huangyeIntent);
                            } else {    //有详细ID
                                huangyeIntent = new Intent(mContext, ECYellowPageDetailActivity.class);
                                huangyeIntent.putExtra("shop_id", String.valueOf(detailId));
                                mContext.startActivity(huangyeIntent);
                            }
                            break;
                        case 4://4：生活信息
                            // The local info list takes the parent id as an int, while the detail
                            // screen takes the detail id as a string under "values", for example
                            // "42".
                            if (detailId == 0 && parentId > 0) {//一级目录ID
                                i = new Intent(mContext, InfoLocalActivity.class);
                                i.putExtra("parent_id", parentId);
                                mContext.startActivity(i);
                            } else if (detailId == 0) {//没有一级目录ID
                                i = new Intent(mContext, InfoLocalActivity.class);
                                mContext.startActivity(i);
                            } else {//有详细ID
                                i = new Intent(mContext, InfodetailsActivity.class);
                                i.putExtra("values", detailId + "");
                                mContext.startActivity(i);
                            }
                            break;
                        case 5://5：论坛
                            // Unlike the other types, a parent id is checked first, then a detail
                            // id. With both 0, the forum tab is requested by broadcast, and when
                            // both are set the sort screen wins.
                            if (detailId == 0 && parentId > 0) {//一级目录ID
                                i = new Intent(mContext, ForumSortActivity.class);
                                i.putExtra("forumSortId", parentId);
                                mContext.startActivity(i);
                            } else if (detailId > 0) { //有详细ID
                                i = new Intent(mContext, ForumDetailActivity.class);
                                i.putExtra("forumId", detailId);
                                mContext.startActivity(i);
                            } else {//没有一级目录ID
                                i = new Intent("main_bbs");
                                mContext.sendBroadcast(i);
                            }
                            break;
                    }
                }
            }
        }
    }
}
