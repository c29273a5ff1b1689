/*
 * Shows shop type entities by title and marks the row whose id equals typeId with its icon and
 * yellow text. All other rows hide the icon and use gray text. setTypeId changes the marked id and
 * redraws. The binding is identical to the merchant sub-type list.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.findActivity.model.FindShopTypeEntity;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class FindMerchantTypeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FindShopTypeEntity> shopTypeList;
    /**
     * Selected type id. getView calls equals on it, so it must not be null while rows are bound.
     */
    private String typeId;


    public FindMerchantTypeAdapter(Context mContext, List<FindShopTypeEntity> shopTypeList, String typeId) {
        this.mContext = mContext;
        this.shopTypeList = shopTypeList;
        this.typeId = typeId;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so the mark moves to the new id.
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shopTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives back the entity, not just the index.
        return shopTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // Only a missing convertView causes a row to be inflated and its holder to be stored.
        // Otherwise the holder is read back from the tag.
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.csl_find_commodity_condition_item, parent, false);
            mViewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            mViewHolder.itemIc = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FindMerchantTypeAdapter.ViewHolder) convertView.getTag();
        }
        mViewHolder.itemName.setText(shopTypeList.get(position).title);
        // A match needs the exact same string, and every row whose id is equal gets marked. Icon
        // visibility and colour are set in both branches, because recycled rows keep their last
        // state.
        if (typeId.equals(shopTypeList.get(position).id)) {
            mViewHolder.itemIc.setVisibility(View.VISIBLE);
            mViewHolder.itemName.setTextColor(mContext.getResources().getColor(R.color.light_yellow_fe));
        } else {
            mViewHolder.itemIc.setVisibility(View.GONE);
            mViewHolder.itemName.setTextColor(mContext.getResources().getColor(R.color.gray_8d));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView itemName;
        ImageView itemIc;
    }
}
