/*
 * Binds the goods of a single order into rows showing the name, quantity, attribute text, price or
 * points, a payment-method icon and a picture loaded through Universal Image Loader. The type and
 * payWay values come from the parent order and decide how the price and icon are shown. Data
 * arrives either through the full constructor or through the context-only constructor followed by
 * setListData. setListData only swaps fields and does not notify, so whoever refills it must set
 * the adapter again or notify it.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.myActivity.model.OrderListsEntity;
import com.ralnevio.onecityapp.utils.ImageLoaderOptions;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOrderItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderListsEntity.Sub> subList;
    private LayoutInflater mInflater;
    private int type;
    private String payWay;
    /**
     * Built once per adapter, with the same default drawable passed to all three getLoaderOptions
     * arguments.
     */
    private DisplayImageOptions imageOptions;

    public MyOrderItemAdapter(Context context, List<OrderListsEntity.Sub> sub, int type,
            String payway) {
        this.mContext = context;
        this.subList = sub;
        this.type = type;
        this.payWay = payway;
        ImageLoaderOptions imageLoaderOptions = new ImageLoaderOptions();
        imageOptions = imageLoaderOptions.getLoaderOptions(R.drawable.my_head_default_icon, R.drawable.my_head_default_icon, R.drawable.my_head_default_icon);
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the goods list and display settings without calling notifyDataSetChanged.
     */
    public void setListData(List<OrderListsEntity.Sub> sub,int type,String payway){
        this.subList = sub;
        this.type  = type;
        this.payWay = payway;
    }
    
    /**
     * Leaves subList null and payWay unset, so setListData must run before the adapter is attached
     * or counted.
     */
    public MyOrderItemAdapter(Context context) {
        this.mContext = context;
        ImageLoaderOptions imageLoaderOptions = new ImageLoaderOptions();
        imageOptions = imageLoaderOptions.getLoaderOptions(R.drawable.my_head_default_icon, R.drawable.my_head_default_icon, R.drawable.my_head_default_icon);
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Needs a non-null subList, set by the full constructor or by setListData.
        return subList.size();
    }

    @Override
    public Object getItem(int position) {
        return subList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder ;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.csl_my_order_child_item,
                    parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.headTitleImg = (ImageView) convertView
                    .findViewById(R.id.head_title_img);
            mViewHolder.jifenIcon = (ImageView) convertView.findViewById(R.id.jifen_icon_iv);
            mViewHolder.introduceTitelTv = (TextView) convertView
                    .findViewById(R.id.introduce_titel_tv);
            mViewHolder.unitNumberTv = (TextView) convertView
                    .findViewById(R.id.unit_number_tv);
            mViewHolder.buyTypeIv = (ImageView) convertView
                    .findViewById(R.id.buy_type_iv);
            mViewHolder.priceTv = (TextView) convertView
                    .findViewById(R.id.price_tv);
            mViewHolder.numberTv = (TextView) convertView
                    .findViewById(R.id.number_tv);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder.introduceTitelTv.setText(subList.get(position).goods_name);
        // The quantity gets a leading "X", for example 3 shows as "X3".
        mViewHolder.numberTv.setText("X"+subList.get(position).goods_number);
        // goods_attr must be non-null. Each attribute adds its name, a colon and its sub names
        // joined without a separator, then two tabs. For example, Color/Red and Size/M give
        // "Color:Red\t\tSize:M\t\t".
        List<OrderListsEntity.GoodsAttr> goodsAttrs = subList.get(position).goods_attr;
        StringBuilder goodBuilder = new StringBuilder();
        for (OrderListsEntity.GoodsAttr goodsAttr : goodsAttrs) {
            goodBuilder.append(goodsAttr.name);
            goodBuilder.append(":");
            for (OrderListsEntity.GoodsSub sub : goodsAttr.sub) {
                goodBuilder.append(sub.name);
            }
            goodBuilder.append("\t\t");
        }
        
        // Type 0 always shows a money price with the points icon hidden. Types 1 to 3 show points
        // when jfcount is set and not "0". Any other type leaves the price text and icon as last
        // bound.
        switch (type) {
        case 0:
            mViewHolder.jifenIcon.setVisibility(View.GONE);
            mViewHolder.priceTv.setText("￥"+subList.get(position).goods_price);
            break;
        case 1:
        case 2:
        case 3:
            // A null or "0" jfcount falls back to the money price, for example goods_price "9.9"
            // shows "￥9.9".
            if (subList.get(position).jfcount == null || "0".equals(subList.get(position).jfcount)) {
                mViewHolder.jifenIcon.setVisibility(View.GONE);
                mViewHolder.priceTv.setText("￥"+subList.get(position).goods_price);
            }else {
                mViewHolder.priceTv.setText(subList.get(position).jfcount+"积分");
                mViewHolder.jifenIcon.setVisibility(View.VISIBLE);
            }
            break;
        default:
            break;
        }
        // Only these four payWay values set the icon; any other value leaves the image unchanged,
        // and a null payWay cannot be compared here.
        if (payWay.equals("alipay")) {
            mViewHolder.buyTypeIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.csl_zfb_bg));
        }else if (payWay.equals("weixin")) {
            mViewHolder.buyTypeIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.csl_wx_bg));
        }else if (payWay.equals("cash")) {
            mViewHolder.buyTypeIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.csl_nomoney_bg));
        }else if (payWay.equals("jifen")) {
            mViewHolder.buyTypeIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.csl_jifen_bg));
        }
        // The attribute text built above is applied after the price and icon are set.
        mViewHolder.unitNumberTv.setText(goodBuilder.toString());
        // Universal Image Loader fetches picture1 asynchronously into the head image, using
        // imageOptions for the default drawable. ImageLoader must have been initialized
        // beforehand.
        ImageLoader.getInstance().displayImage(
                subList.get(position).picture1, mViewHolder.headTitleImg,
                imageOptions);
        return convertView;
    }

    /**
     * Caches the child views of one goods row so that recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        ImageView headTitleImg;
        ImageView jifenIcon;
        TextView introduceTitelTv;
        TextView unitNumberTv;
        ImageView buyTypeIv;
        TextView priceTv;
        TextView numberTv;
    }
}
