/*
 * Feeds a list of shop.model.City rows into the shared popup row layout. The row whose parsed id
 * equals citySelectId is painted one_bg_color and every other row is painted white. Refresh swaps
 * in another list but keeps the same selected id.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.City;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

/**
 * Lists cities and highlights the one whose id equals citySelectId, like ProviceLocationAdapter
 * does for provinces.
 */
public class CityLocationAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Set only by the constructor; Refresh leaves it unchanged, so a new city list highlights a
	 * city only if one has this same id.
	 */
	private int citySelectId;

	private List<City> cityList = null;

	public CityLocationAdapter(Context context, List<City> cityList, int citySelectId) {
		super();
		mContext = context;
		this.cityList = cityList;
		this.citySelectId = citySelectId;
	}

	/**
	 * Shows another list of cities, e.g. those of a newly picked province.
	 */
	public void Refresh(List<City> cityList) {
		this.cityList = cityList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row view stores its holder in the view tag and a recycled one reads it back, so
		// findViewById runs only once per row view.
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
		viewHolder.setInfoText.setText(cityList.get(position).getName());
		// City ids are text, and each must parse as a decimal int for this comparison; e.g. "12"
		// matches a citySelectId of 12.
		if (Integer.parseInt(cityList.get(position).getId()) == citySelectId) {
			viewHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.one_bg_color));
		} else {
			// Both branches set a colour, so a recycled row that was highlighted is reset.
			viewHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.White));
		}
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout relativeLayout;
		TextView setInfoText;
	}
}
