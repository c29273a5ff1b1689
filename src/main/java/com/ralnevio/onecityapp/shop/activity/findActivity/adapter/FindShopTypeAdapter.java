/*
 * Shows top-level product classifications, each with an icon and a title. The classification whose
 * id equals selectTypeId gets a light gray background and yellow text, and the others get a white
 * background and gray text. Icons are loaded through the ImageLoader singleton with the options
 * passed in. setSelectId moves the selection and redraws.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.findActivity.model.FindProductClassify;
import com.ralnevio.wanbotongcheng.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindShopTypeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FindProductClassify> productList;
    private DisplayImageOptions imageOptions;
    /**
     * "-1" is only the initializer; the constructor replaces it with the id passed in. equals is
     * called on it for every row, so it must not be null.
     */
    private String selectTypeId = "-1";

    public FindShopTypeAdapter(Context mContext, List<FindProductClassify> productList, DisplayImageOptions imageOptions, String typeId) {
        this.mContext = mContext;
        this.productList = productList;
        this.imageOptions = imageOptions;
        selectTypeId = typeId;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 设置选中的类型id
     *
     * @param typeId
     */
    public void setSelectId(String typeId) {
        // Redraws so the background and text colour follow the new id.
        selectTypeId = typeId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the classification object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Inflates the shared type-item row once, finds its parent, icon, title and arrow views,
        // and stores them in a holder. Recycled rows take the holder from the tag.
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.csl_find_commodity_type_item, parent, false);
            mViewHolder.typeItemParent = (RelativeLayout) convertView.findViewById(R.id.type_item_parent);
            mViewHolder.typeHeadIv = (ImageView) convertView.findViewById(R.id.type_head_1);
            mViewHolder.typeNameIv = (TextView) convertView.findViewById(R.id.type_name_1);
            mViewHolder.typeArrowIv = (ImageView) convertView.findViewById(R.id.type_arrow_1);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FindShopTypeAdapter.ViewHolder) convertView.getTag();
        }
        mViewHolder.typeNameIv.setText(productList.get(position).title);
        // Background and text colour are both set in each branch, because a recycled row may carry
        // the last row's selection look. Matching is exact string equality on id.
        if (selectTypeId.equals(productList.get(position).id)) {
            mViewHolder.typeItemParent.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray_f0));
            mViewHolder.typeNameIv.setTextColor(mContext.getResources().getColor(R.color.light_yellow_fe));
        } else {
            mViewHolder.typeItemParent.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            mViewHolder.typeNameIv.setTextColor(mContext.getResources().getColor(R.color.gray_8d));
        }
        // Uses the shared ImageLoader instance, which must already be initialised with a
        // configuration before rows are bound. It is called on every bind, so reused rows get this
        // row's picture.
        ImageLoader.getInstance().displayImage(productList.get(position).pic, mViewHolder.typeHeadIv, imageOptions);
        return convertView;
    }

    /**
     * Caches the views found once per inflated row.
     */
    public static class ViewHolder {
        RelativeLayout typeItemParent;
        ImageView typeHeadIv;
        ImageView typeArrowIv;
        TextView typeNameIv;
    }
}
