/*
 * Binds product entities to list rows in one of two layouts chosen by showMode. Mode 1 puts either
 * a distance or a sales count in tv_num, depending on orderType. Mode 2 always shows the sales
 * count and adds the shop name and the shop distance. Each row shows the struck-through price and,
 * beside it, either a points cost or a discount price, and loads its image through the injected
 * ImageLoader. searchSetList and setOrderType do not redraw, while setTypeMode does.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.shop.activity.findActivity.result.FindProdListEntity;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * *产品列表适配器
 * */
public class FindProductListAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<FindProdListEntity> findProdList;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    /**
     * 1 or 2. getView inflates a layout and fills the holder only for these two values.
     */
    private int showMode;

    /**
     * With 0, mode-1 rows show distance; any other value shows the sales count.
     */
    private int orderType = 0;


    public FindProductListAdapter(Context mContext, List<FindProdListEntity> list, DisplayImageOptions options, ImageLoader imageLoader, int showMode) {
        this.mContext = mContext;
        this.findProdList = list;
        this.mImageLoader = imageLoader;
        this.mImageOptions = options;
        this.showMode = showMode;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the list reference without calling notifyDataSetChanged, so the list view shows the
     * new items only after a later notify.
     */
    public void searchSetList(List<FindProdListEntity> findProdEntitys) {
        this.findProdList = findProdEntitys;
    }

    /**
     * Does not redraw; the new order type takes effect on rows bound after this call.
     */
    public void setOrderType(int order_type){
         this.orderType = order_type;
    }

    /**
     * 设置页面显示修改样式
     *
     * @param mode (1,2)
     */
    public void setTypeMode(int mode) {
        // Stores the mode and redraws the visible rows.
        showMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return findProdList.size();
    }

    @Override
    public Object getItem(int position) {
        return findProdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            // The layout is picked only when a row is inflated. Mode 2 also looks up the shop name
            // and distance views, which stay null in the mode-1 holder.
            switch (showMode) {
                case 1:
                    convertView = mLayoutInflater.inflate(R.layout.csl_item2_tab_home_surmise_fav, parent, false);
                    mViewHolder.iv_shop = (ImageView) convertView.findViewById(R.id.recommend_img);
                    mViewHolder.tv_info = (TextView) convertView.findViewById(R.id.fav_shop_title);
                    mViewHolder.tv_num = (TextView) convertView.findViewById(R.id.fav_shop_sale_num);
                    mViewHolder.tv_disPrice = (TextView) convertView.findViewById(R.id.fav_shop_coupon_price);
                    mViewHolder.tv_price = (TextView) convertView.findViewById(R.id.fav_shop_price);
                    break;
                case 2:
                    convertView = mLayoutInflater.inflate(R.layout.csl_item2_tab_home_surmise_fav1, parent, false);
                    mViewHolder.iv_shop = (ImageView) convertView.findViewById(R.id.recommend_img);
                    mViewHolder.tv_info = (TextView) convertView.findViewById(R.id.fav_shop_title);
                    mViewHolder.tv_num = (TextView) convertView.findViewById(R.id.fav_shop_sale_num);
                    mViewHolder.tv_disPrice = (TextView) convertView.findViewById(R.id.fav_shop_coupon_price);
                    mViewHolder.tv_price = (TextView) convertView.findViewById(R.id.fav_shop_price);
                    mViewHolder.tv_shopName = (TextView) convertView.findViewById(R.id.fav_shop_name);
                    mViewHolder.tv_shop_distance = (TextView) convertView.findViewById(R.id.fav_shop_distance);
                    break;
            }
            mViewHolder.iv_shop.setTag(position);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FindProductListAdapter.ViewHolder) convertView.getTag();
        }
        FindProdListEntity prodListEntity = findProdList.get(position);
        mViewHolder.tv_info.setText(prodListEntity.name);
        if (showMode == 1) {
            if(orderType == 0){
                // Distance is shown only when the device latitude in Constants is nonzero. The
                // entity's longitude and latitude strings are parsed with Double.valueOf, which
                // throws NumberFormatException on text that is not numeric.
                if (prodListEntity != null && Constants.LBS_LATITUDE != 0) {
                    mViewHolder.tv_num.setVisibility(View.VISIBLE);
                    String dis = Util.getDistance(Constants.LBS_LONGITUDE, Constants.LBS_LATITUDE, Double.valueOf(prodListEntity.longitude), Double.valueOf(prodListEntity.latitude));
                    // The distance string from Util.getDistance is parsed, truncated to an int and
                    // integer-divided by 1000. For example, "2750.4" becomes 2750, then 2, then
                    // "2km", and any value below 1000 gives "0km".
                    mViewHolder.tv_num.setText(Double.valueOf(dis).intValue() / 1000 + "km");
                } else {
                    mViewHolder.tv_num.setVisibility(View.GONE);
                }
            }else {
                //显示销量
                mViewHolder.tv_num.setVisibility(View.VISIBLE);
                mViewHolder.tv_num.setText("已售" + prodListEntity.sale_count);
            }
        } else {
            // Mode 2 always shows the sale count here; its distance goes to a separate view below.
            mViewHolder.tv_num.setText("已售" + prodListEntity.sale_count);
        }
        // Strike-through is added to the paint's existing flags, marking this as the
        // original price.
        mViewHolder.tv_price.getPaint().setFlags(mViewHolder.tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The original price is shown with a "¥" prefix and printed as stored.
        mViewHolder.tv_price.setText("¥" + prodListEntity.price);
        // When jfbuy_type is 1, the item is priced in points, so jfcount 200 gives "200积分". Any
        // other value shows the discount price with "¥".
        if (prodListEntity.jfbuy_type == 1) {
            mViewHolder.tv_disPrice.setText(prodListEntity.jfcount + "积分");
        } else {
            mViewHolder.tv_disPrice.setText("¥" + prodListEntity.discount_price);
        }
        //显示商家信息
        if (showMode == 2) {
            // Mode-2 rows also show the shop name and repeat the mode-1 distance rule, including
            // its LBS_LATITUDE check and the division by 1000.
            mViewHolder.tv_shopName.setText(prodListEntity.shopname);
            if (prodListEntity != null && Constants.LBS_LATITUDE != 0) {
                mViewHolder.tv_shop_distance.setVisibility(View.VISIBLE);
                String dis = Util.getDistance(Constants.LBS_LONGITUDE, Constants.LBS_LATITUDE, Double.valueOf(prodListEntity.longitude), Double.valueOf(prodListEntity.latitude));
                mViewHolder.tv_shop_distance.setText(Double.valueOf(dis).intValue() / 1000 + "km");
            } else {
                mViewHolder.tv_shop_distance.setVisibility(View.GONE);
            }
        }
        // Called on every bind, so a recycled row's image is replaced with this product's image.
        mImageLoader.displayImage(prodListEntity.image, mViewHolder.iv_shop, mImageOptions);
        return convertView;
    }

    /**
     * Holds the views found once per inflated row. tv_shopName and tv_shop_distance are filled
     * only for mode-2 rows.
     */
    private static class ViewHolder {
        ImageView iv_shop;
        TextView tv_info, tv_num, tv_disPrice, tv_price, tv_shopName, tv_shop_distance;
    }

}
