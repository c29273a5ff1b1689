/*
 * Shows a list of City rows by name. A row view is inflated only when none is recycled, its text
 * is set from the city's name field, and its icon is always hidden. The list passed in is kept,
 * not copied, so changes to it show after notifyDataSetChanged.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.myActivity.model.City;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * Lists City names in the same text-and-icon row as ProviceListAdapter.
 */
public class CityAdapter extends BaseAdapter {

    private Context mContext;
    private List<City> mCityList;
    private LayoutInflater inflater;

    public CityAdapter(Context context, List<City> list) {
        this.mContext = context;
        this.mCityList = list;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_listview_item, parent, false);
        }
        TextView item_Tv = (TextView) ViewHolder.getView(convertView, R.id.tv_my_listview_item);
        ImageView item_Iv = (ImageView) ViewHolder.getView(convertView, R.id.imv_my_listview_item);
        // The shared row layout carries an icon; it is hidden on every call, so a recycled row
        // never shows it.
        item_Iv.setVisibility(View.GONE);
        item_Tv.setText(mCityList.get(position).name);
        return convertView;
    }
}
