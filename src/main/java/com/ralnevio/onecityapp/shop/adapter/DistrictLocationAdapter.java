/*
 * Lists shop.model.District names in the same popup row layout as the city picker, with no
 * selected row: every row is painted white. Refresh replaces the list, which is kept as given, and
 * tells the view to redraw.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.District;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * Lists the districts of one city, in the province/city picker's row layout.
 */
public class DistrictLocationAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Replaced wholesale by Refresh; never copied or edited here.
	 */
	private List<District> districtList = null;

	public DistrictLocationAdapter(Context context, List<District> districtList) {
		super();
		mContext = context;
		this.districtList = districtList;
	}

	/**
	 * Shows another list of districts, e.g. those of a newly picked city.
	 */
	public void Refresh(List<District> districtList) {
		this.districtList = districtList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return districtList.size();
	}

	@Override
	public Object getItem(int position) {
		return districtList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so the ids shift when Refresh swaps the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row view gets a holder stored in its tag, and a recycled one reuses it.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_list_popwindow, parent, false);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.proviceLayout);
			viewHolder.setInfoText = (TextView) convertView.findViewById(R.id.setInfoText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setInfoText.setText(districtList.get(position).getName());
		// Setting white on every row clears any background a recycled view carried; no district is
		// ever highlighted.
		viewHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.White));
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout relativeLayout;
		TextView setInfoText;
	}
}
