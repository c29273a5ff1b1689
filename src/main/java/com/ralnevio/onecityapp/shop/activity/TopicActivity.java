/*
 * Shows the cached home result's ad topics in a swipeable TopicThemeGallery, reading them from the
 * application's HomeResult. Selecting an item updates the title and a position counter. Tapping
 * one opens TopicDetailActivity with the extras that activity's init reads. When no HomeResult is
 * cached, the layout is shown with no adapter or listeners.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.shop.protocol.result.TopicItem;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.TopicThemeGallery;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Taken once in onCreate; each listener below re-reads home.getAd().getInfos() by position, so
	 * it must be the same list the adapter was given.
	 */
	private HomeResult home;
	protected TopicThemeGallery gallery;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_main_home);		
		this.home = WiseSiteApplication.getContext().getHomeResult();
		if( home != null ) {
			init();
		}
	}

	private void init(){
		findViewById(R.id.title_search).setOnClickListener(this);

		gallery = (TopicThemeGallery)findViewById(R.id.gallery);
		
		TopicAdapter adapter = new TopicAdapter(this,home.getAd().getInfos());
		gallery.setAdapter(adapter);		
		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				TopicItem topic = home.getAd().getInfos().get(pos);
				// The title keeps its previous text when the selected topic has no theme name.
				if( !Util.isEmpty(topic.getTheme_name()) ) {
					((TextView)findViewById(R.id.topic_title)).setText(topic.getTheme_name());
				}
				// The counter is one-based: the third of five topics shows "3/5".
				String num = (pos+1) + "/" + home.getAd().getInfos().size();
				((TextView)findViewById(R.id.topic_cur_num)).setText(num);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				TopicItem item = home.getAd().getInfos().get(pos);
				Intent intent = new Intent(TopicActivity.this, TopicDetailActivity.class);
				// Keys must match those read by TopicDetailActivity.init: topicId as an int,
				// mapping as a Serializable and themeName as a String.
				intent.putExtra("topicId", item.getId());
				intent.putExtra("mapping", item.getMapping());
				intent.putExtra("themeName", item.getTheme_name());
				startActivity(intent);
			}});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_search:
			Intent intent = new Intent(TopicActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		}		
	}
	
	/**
	 * Plain adapter over the topic list; item ids are simply positions.
	 */
	class TopicAdapter extends BaseAdapter {

		public TopicAdapter(Context context,ArrayList<TopicItem> items){
			this.items = items;
			this.context = context;
		}
		
		private List<TopicItem> items;
		private Context context;
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItem item = items.get(position);
			// A new view is inflated on every call and convertView is ignored, so no reused view
			// keeps an earlier image; the image loads only when the theme image address is
			// non-empty.
			View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.topic_gallery_item, null);
			ImageView mainImage = (ImageView)view.findViewById(R.id.topic_image);
			if( Util.isEmpty(item.getTheme_img()) == false ) {
				ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(item.getTheme_img(), mainImage));
			}
			return view;
		}		
	};
}
