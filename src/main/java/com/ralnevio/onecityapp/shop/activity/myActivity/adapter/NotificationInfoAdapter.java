/*
 * Shows notifications in a list, each row with its send time and message text, looking up the
 * row's views through the shared ViewHolder utility on every bind.
 */
package com.ralnevio.onecityapp.shop.activity.myActivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.myActivity.model.NotificationEntity;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class NotificationInfoAdapter extends BaseAdapter {

    private Context mContext;
    private List<NotificationEntity> mNotificationList;
    private LayoutInflater mInflater;

    public NotificationInfoAdapter(Context context,
            List<NotificationEntity> list) {
        this.mContext = context;
        this.mNotificationList = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of calling getView.
        return mNotificationList == null ? 0 : mNotificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNotificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the ListView has no recycled view to hand back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.notification_list_item,
                    parent, false);
        }

        // Both views are fetched through the ViewHolder utility on every bind, rather than from a
        // holder class of this adapter.
        TextView timeTv = (TextView) ViewHolder.getView(convertView,
                R.id.point_time_tv);
        TextView notficationTv = (TextView) ViewHolder.getView(convertView,
                R.id.tv_notification);
        // send_time and message are shown as stored, with no formatting.
        timeTv.setText(mNotificationList.get(position).send_time);
        notficationTv.setText(mNotificationList.get(position).message);
        return convertView;
    }
}
