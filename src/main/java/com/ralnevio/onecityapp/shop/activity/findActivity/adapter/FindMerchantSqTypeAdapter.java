/*
 * Shows a list of shop type entities by title and highlights the entity whose id equals typeId
 * with a visible icon and yellow text. All other rows hide the icon and use gray text. setTypeId
 * changes the selection and redraws. It uses the same row layout as the condition list.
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

public class FindMerchantSqTypeAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FindShopTypeEntity> shopTypeList;
    /**
     * Id of the highlighted type. It is the receiver of equals in getView, so it must be non-null
     * whenever rows are bound.
     */
    private String typeId;

    public FindMerchantSqTypeAdapter(Context mContext, List<FindShopTypeEntity> shopTypeList, String typeId) {
        this.mContext = mContext;
        this.shopTypeList = shopTypeList;
        this.typeId = typeId;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Redraws the visible rows so the highlight follows the new id.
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
        // Returns the entity at the position, not the index.
        return shopTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A new row is inflated and its holder is kept in the tag only when convertView is null.
        // Recycled rows reuse that holder.
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.csl_find_commodity_condition_item, parent, false);
            mViewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            mViewHolder.itemIc = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FindMerchantSqTypeAdapter.ViewHolder) convertView.getTag();
        }
        mViewHolder.itemName.setText(shopTypeList.get(position).title);
        // Plain string equality, so "3" and "03" do not match. If several entities share the id,
        // all of them are highlighted. Both branches reset icon and colour for recycled rows.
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
