/*
 * Shows the news categories as selectable title tabs. The item at mSelectPosition gets white text
 * on a highlighted shape, and every other item gets gray text on white. notifyAdapterData changes
 * that position and redraws all items. Taps are passed on as positions to an onInfoItemListener.
 */
package com.ralnevio.onecityapp.shop.activity.infoActivity.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.activity.infoActivity.model.NewsSortItem;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.utils.ViewHolder;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class InfoTitleTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewsSortItem> newItem;
	private onInfoItemListener mOnInfoItemListener;
	private int mSelectPosition;

	/**
	 * Set this before the rows are bound, because getView attaches click handlers only while a
	 * listener is present.
	 */
	public void setOnInfoItemListener(onInfoItemListener mOnInfoItemListener) {
		this.mOnInfoItemListener = mOnInfoItemListener;
	}

	public InfoTitleTypeAdapter(Context ctx, List<NewsSortItem> newItem, int selectPosition) {
		mContext = ctx;
		this.newItem = newItem;
		mSelectPosition = selectPosition;
	}

	/**
	 * Moves the highlight to position and redraws the items; the listener is not called here.
	 */
	public void notifyAdapterData(int position) {
		mSelectPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newItem == null ? 0 : newItem.size();
	}

	@Override
	public Object getItem(int position) {
		return newItem == null ? null : newItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.csl_info_roll_type_layout, null);
		}
		TextView type_name = ViewHolder.getView(convertView, R.id.type_name_tv);
		RelativeLayout typeBackgroud = ViewHolder.getView(convertView, R.id.view_bg_rl);
		type_name.setText(newItem.get(position).getTitle());
		if (position == mSelectPosition) {
			type_name.setTextColor(mContext.getResources().getColor(R.color.white));
			// setBackground exists only from API 16, so older devices fall back to the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				typeBackgroud.setBackground(mContext.getResources().getDrawable(R.drawable.css_light_brown_pressed_shape));
			} else {
				typeBackgroud.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.css_light_brown_pressed_shape));
			}
		} else {
			typeBackgroud.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			type_name.setTextColor(mContext.getResources().getColor(R.color.light_gray_23));
		}
		// Reapplied on every bind because changing the background can replace the padding with the
		// drawable's own; the values 10 and 5 pass through Util.dip2px.
		typeBackgroud.setPadding(Util.dip2px(mContext, 10), Util.dip2px(mContext, 5), Util.dip2px(mContext, 10), Util.dip2px(mContext, 5));
		if (mOnInfoItemListener != null) {
			typeBackgroud.setOnClickListener(new OnItemClickListener(position));
		}
		return convertView;
	}

	/**
	 * A new instance is made on each bind, so a recycled view reports the position it now shows,
	 * not the one it was first created for.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private int position;

		public OnItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			mOnInfoItemListener.onTitleItemClick(position);
		}
	}

	public interface onInfoItemListener {
		void onTitleItemClick(int position);
	}

}
