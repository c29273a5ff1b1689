/*
 * Shows the sub-classifications of a product classification by title only. It reuses the type-item
 * row layout, with the icon and arrow hidden when each row is inflated. The sub-item whose id
 * equals selectTypeId is drawn in yellow text and the others in a darker gray; backgrounds are not
 * touched. setSelectId changes the selection and redraws.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.findActivity.model.FindProductClassify;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class FindShopTypeItemAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FindProductClassify.ProductClassifySub> subList;
    /**
     * The constructor overwrites this placeholder. Since equals is called on it in getView, it
     * must be non-null while rows are bound.
     */
    private String selectTypeId = "-1";

    public FindShopTypeItemAdapter(Context mContext, List<FindProductClassify.ProductClassifySub> list, String typeId) {
        this.mContext = mContext;
        subList = list;
        mInflater = LayoutInflater.from(mContext);
        selectTypeId = typeId;
    }

    /**
     * 设置选中的类型id
     *
     * @param typeId
     */
    public void setSelectId(String typeId) {
        // notifyDataSetChanged rebinds the visible rows so the yellow text follows the new id.
        selectTypeId = typeId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the sub-classification object at this position.
        return subList.get(position);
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
            convertView = mInflater.inflate(R.layout.csl_find_commodity_type_item, parent, false);
            mViewHolder.typeHeadIv = (ImageView) convertView.findViewById(R.id.type_head_1);
            mViewHolder.typeNameIv = (TextView) convertView.findViewById(R.id.type_name_1);
            mViewHolder.typeArrowIv = (ImageView) convertView.findViewById(R.id.type_arrow_1);
            // Hidden once at inflation. This adapter's own rows are what come back as convertView,
            // and none of its code shows these views again, so they stay hidden on reuse.
            mViewHolder.typeHeadIv.setVisibility(View.GONE);
            mViewHolder.typeArrowIv.setVisibility(View.GONE);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FindShopTypeItemAdapter.ViewHolder) convertView.getTag();
        }
        mViewHolder.typeNameIv.setText(subList.get(position).title);
        // Only the text colour changes with selection, and it is set in both branches so recycled
        // rows lose an earlier highlight.
        if (selectTypeId.equals(subList.get(position).id)) {
            mViewHolder.typeNameIv.setTextColor(mContext.getResources().getColor(R.color.light_yellow_fe));
        } else {
            mViewHolder.typeNameIv.setTextColor(mContext.getResources().getColor(R.color.light_gray_56));
        }
        return convertView;
    }

    public static class ViewHolder {
        ImageView typeHeadIv;
        ImageView typeArrowIv;
        TextView typeNameIv;
    }
}
