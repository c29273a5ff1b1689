/*
 * Fills a list with province entries, reusing a shared one-text-one-image row layout but showing
 * only each entry's name, with the image hidden.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.myActivity.model.Provice;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class ProviceListAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<Provice> mProviceList;
    private LayoutInflater inflater;

    public ProviceListAdapter(Context context,List<Provice> list){
        this.mContext = context;
        this.mProviceList = list;
        this.inflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        // Unlike the notification adapter, this one has no null check, so the list must be
        // non-null.
        return mProviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Inflated only when no recycled row is offered, using the shared generic list item
            // layout.
            convertView = inflater.inflate(R.layout.my_listview_item, parent, false);
        }
        TextView item_Tv = (TextView) ViewHolder.getView(convertView,R.id.tv_my_listview_item);
        ImageView item_Iv = (ImageView) ViewHolder.getView(convertView,R.id.imv_my_listview_item);
        // The shared row layout includes an image, and it is hidden on every bind because this
        // list has no icons.
        item_Iv.setVisibility(View.GONE);
        item_Tv.setText(mProviceList.get(position).name);
        return convertView;
    }
}
