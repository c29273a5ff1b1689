/*
 * Shows a fixed array of condition labels, with at most one row marked as selected by its index.
 * The selected row shows its icon and yellow text, and every other row hides the icon and uses
 * gray text. setSelectPosition moves the mark and redraws.
 */
package com.ralnevio.onecityapp.shop.activity.findActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.wanbotongcheng.R;

public class FindConditionAdapter extends BaseAdapter {

    private Context mCotext;
    private LayoutInflater mInflater;
    private String[] conditionStr;
    /**
     * -1 matches no row, so nothing is highlighted; the constructor overwrites it with the
     * position passed in.
     */
    private int selectPosition = -1;

    public FindConditionAdapter(Context ctx, String[] conditionStr, int position) {
        this.mCotext = ctx;
        this.conditionStr = conditionStr;
        selectPosition = position;
        mInflater = LayoutInflater.from(mCotext);
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so the old highlight clears and
     * the new one appears. An index outside the array highlights nothing.
     */
    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return conditionStr.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the label string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A row is inflated and its holder stored as the view tag only when no recycled view is
        // given. Reused rows get their holder back from the tag instead of calling findViewById
        // again.
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.csl_find_commodity_condition_item, parent, false);
            mViewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            mViewHolder.itemIc = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (FindConditionAdapter.ViewHolder) convertView.getTag();
        }
        mViewHolder.itemName.setText(conditionStr[position]);
        // Both branches set both visibility and colour, because a recycled row may still carry the
        // other state. For example, with selectPosition 2, only row 2 shows the icon.
        if (selectPosition == position) {
            mViewHolder.itemIc.setVisibility(View.VISIBLE);
            mViewHolder.itemName.setTextColor(mCotext.getResources().getColor(R.color.light_yellow_fe));
        } else {
            mViewHolder.itemIc.setVisibility(View.GONE);
            mViewHolder.itemName.setTextColor(mCotext.getResources().getColor(R.color.gray_8d));
        }
        return convertView;
    }

    static class ViewHolder {
        TextView itemName;
        ImageView itemIc;
    }
}
