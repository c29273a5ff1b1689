/*
 * Fills a list of provinces, showing each one's name and giving the selected province a highlight
 * background. The selection is held as an int id. Each row compares it with the province's string
 * id parsed as an integer. refreshDataInfo changes the selection and redraws the rows.
 */
package com.ralnevio.onecityapp.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.model.Province;
import com.ralnevio.wanbotongcheng.R;

import java.util.List;

public class ProviceLocationAdapter extends BaseAdapter {
	private Context mContext;
	private int proviceSelectId;
	
	private List<Province> proviceList = null;
	/**
	 * proviceSelectId is compared to each province id as parsed by Integer.parseInt, so a value
	 * that matches no province highlights no row.
	 */
	public ProviceLocationAdapter(Context context ,List<Province> provinceList,int proviceSelectId) {
		super();
		mContext = context;
		this.proviceList = provinceList;
		this.proviceSelectId = proviceSelectId;
	}
	
	/**
	 * Changing the selection only redraws rows; the list itself is not replaced.
	 */
	public void refreshDataInfo (int proviceId){
		this.proviceSelectId = proviceId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return proviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return proviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with the parent and false applies the row's layout params without
			// attaching the row yet.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_list_popwindow, parent,false);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.proviceLayout);
			viewHolder.setInfoText = (TextView) convertView.findViewById(R.id.setInfoText);
			convertView.setTag(viewHolder);

		} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		viewHolder.setInfoText.setText(proviceList.get(position).getName());
		// Province ids must be numeric strings, since Integer.parseInt throws
		// NumberFormatException on anything else.
		if (Integer.parseInt((proviceList.get(position).getId()))==proviceSelectId) {
			viewHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.one_bg_color));
		}else{
			// The white branch is needed because a recycled row may still carry the highlight from
			// a previously selected province.
			viewHolder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.White));
		}
		return convertView;
	}
	
	private class ViewHolder {
		RelativeLayout relativeLayout;
		TextView setInfoText;
	}

}
