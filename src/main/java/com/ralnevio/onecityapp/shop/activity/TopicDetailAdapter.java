/*
 * Renders each topic page for TopicDetailActivity's ViewFlow, with a special last page for the
 * sentinel item whose id is -1. Normal pages show an image, an "n/total" counter and text. The
 * sentinel page offers a button that turns the stored mapping into one of four navigation
 * broadcasts. The button then broadcasts "topic_detail_finish" to close the detail activity.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.shop.adapter.ArrayListAdapter;
import com.ralnevio.onecityapp.shop.protocol.result.TopicItem;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;

public class TopicDetailAdapter extends ArrayListAdapter<TopicItem> {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Null until setMapping is called; while it is null the more button only closes the detail
	 * activity.
	 */
	private TopicItem.Mapping mapping;
	private String themeName;

	public TopicItem.Mapping getMapping() {
		return mapping;
	}

	public void setMapping(TopicItem.Mapping mapping) {
		this.mapping = mapping;
	}

	public TopicDetailAdapter(Context context,String themeName) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.themeName = themeName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TopicItem item = (TopicItem)getItem(position);
		
		View itemView;
		if(item.getId() == -1){
			itemView = mInflater.inflate(R.layout.topic_more_activity, null);
			// The theme name fills the format slot of R.string.topic_more.
			String more = String.format(context.getString(R.string.topic_more), themeName);
			((TextView)itemView.findViewById(R.id.topic_more)).setText(more);
			itemView.findViewById(R.id.view_more_btn).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if( mapping != null ) {				
						mappingJump(mapping);
					}
					
					// Sent whether or not a mapping jump happened.
					Intent i = new Intent("topic_detail_finish"); 
					context.sendBroadcast(i);
				}});
		}else{
			itemView = mInflater.inflate(R.layout.topic_detail_item, null);
			ImageView image = (ImageView)itemView.findViewById(R.id.topic_image);
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getIntheme_img(), image));
			// mList is the inherited list. Dropping a trailing sentinel keeps the count to real
			// topics: five items with the last one -1 give a total of 4, so page two shows "2/4".
			int total = mList.size();
			if(total > 0 && mList.get(total-1).getId() == -1){
				total--;
			}
			String txtCount = (position+1)+"/"+total;
			((Button)itemView.findViewById(R.id.number_button)).setText(txtCount);
			((TextView)itemView.findViewById(R.id.topic_content)).setText(item.getIntheme_content());
		}
		return itemView;
	}
	
	private void mappingJump(TopicItem.Mapping map){
		if( map != null ) {
			String type = map.getType();
			int detailId = 0;
			// Only an all-digit title becomes detailId, so "123" gives 123, while "abc" or an
			// empty title keeps 0.
			if(!TextUtils.isEmpty(map.getTitle()) && TextUtils.isDigitsOnly(map.getTitle())){
				detailId = Integer.valueOf(map.getTitle());
			}
			ArrayList<Integer> levels = map.getKey();
			// The type is matched case-insensitively to one action: supply_demand goes to
			// main_catalog, news to main_info, lbs to main_lbs and shop to main_shop, each
			// carrying levels and detailId. Any other or empty type sends nothing.
			if( !Util.isEmpty(type) ) {
				if( type.equalsIgnoreCase("supply_demand") ) {
					Intent i = new Intent("main_catalog"); 
					i.putIntegerArrayListExtra("levels", levels);
					i.putExtra("detailId", detailId);
					context.sendBroadcast(i);
				}
				else if( type.equalsIgnoreCase("news") ){
					Intent i = new Intent("main_info"); 
					i.putIntegerArrayListExtra("levels", levels);
					i.putExtra("detailId", detailId);
					context.sendBroadcast(i);
				}
				else if( type.equalsIgnoreCase("lbs") ){
					Intent i = new Intent("main_lbs"); 
					i.putIntegerArrayListExtra("levels", levels);
					i.putExtra("detailId", detailId);
					context.sendBroadcast(i);
				}
				else if( type.equalsIgnoreCase("shop") ){
					Intent i = new Intent("main_shop"); 
					i.putIntegerArrayListExtra("levels", levels);
					i.putExtra("detailId", detailId);
					context.sendBroadcast(i);
				}
			}
		}		
	}

	/**
	 * The base paging hooks are overridden with empty bodies, so paging requests do nothing here.
	 */
	@Override
	public void moveToNextPage() {

	}

	@Override
	public void moveToFristPage() {

	}
}
