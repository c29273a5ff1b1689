/*
 * Shows the news section: a gallery of news menus across the top and, below it, the news list for
 * the chosen menu. The menus come from the application's cached home result, with the first menu
 * of type 1 left out. init picks the selected menu and fills both views. It runs again whenever a
 * "main_info" broadcast arrives; the receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.adapter.ECInfoListAdatper;
import com.ralnevio.onecityapp.shop.adapter.NavGalleryAdapter1;
import com.ralnevio.onecityapp.shop.model.HomeItem;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.shop.protocol.result.InfoItem;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;

public class InfoActivity extends BaseActivity{

	private Gallery gallery;
	private ArrayList<HomeItem.MenuItem> items = new ArrayList<HomeItem.MenuItem>();
	private int item_id ;
	private NavGalleryAdapter1 adapter ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_info);
		initViews();
		init();
		IntentFilter filter = new IntentFilter("main_info");
		// Registered after the first init, so a later "main_info" broadcast rebuilds the gallery
		// and the list from the current home result.
		registerReceiver(mBroadcastReceiver, filter);
		
	}
	
	
	private void initViews(){
		findViewById(R.id.ec_back).setVisibility(View.GONE);
		TextView title_tv = (TextView) findViewById(R.id.ec_title);
		title_tv.setText(R.string.home_news);
		
	}
	
	private void init(){
		
		item_id = getIntent().getIntExtra("item_id", 0);
		HomeResult home = WiseSiteApplication.getContext().getHomeResult();
		// With no cached home result, nothing is shown.
		if(home != null) {
			items = home.getNews().getMenus();
			
			if(items!=null&&!items.isEmpty()){
				// Only the first type-1 menu is removed; the break ends the loop right after
				// remove, because continuing the for-each iterator would throw
				// ConcurrentModificationException.
				for(HomeItem.MenuItem m : items){
					if(m.getType()==1){
						items.remove(m);
						break;
					}
				}
				int detailId = getIntent().getIntExtra("parent_id", 0);
				// Without "parent_id" (or with 0), the first menu left is selected and its news is
				// listed; with none left nothing is shown. Otherwise the gallery index is looked up
				// by that id, its news is listed, and its detail screen opens straight away.
				if(detailId == 0){
					if(items.isEmpty())
						return;
					initGallery(items,0);
					updateListView(items.get(0).getId());
				}else{
					// The index comes from the news menus through findIndexById and sets the
					// selected gallery position.
					int index =	home.getNews().findIndexById(detailId);
					initGallery(items, index);
					updateListView(detailId);
					if(detailId != 0){
						Intent intent = new Intent(this,ECInfoDetailsActivity.class);
						intent.putExtra("intent.id", detailId);
						startActivity(intent);
					}
					
				}
				
			}
			
			
			
		}
		
		
	}
	
	private void updateListView(int typeId) {
		ListView list = (ListView) findViewById(R.id.info_list);
		if(list!=null){
			
			// Each call builds a new adapter bound to the list for typeId and loads it, so
			// switching menus replaces the rows shown.
			ECInfoListAdatper headline = new ECInfoListAdatper(ECInfoListAdatper.ITEM_TYPE.INFO_TYPE,this);
			headline.setListView(list);
			headline.setTypeId(typeId);
			headline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows carry their InfoItem under R.id.tag_item; a tap on a row without one is
					// ignored.
					InfoItem item = (InfoItem) v.getTag(R.id.tag_item);
					if(item != null) {
						Intent intent = new Intent(getApplicationContext(), ECInfoDetailsActivity.class);
						intent.putExtra("info.entry", item);
						startActivity(intent);
					}
				}
			});
			headline.loadData();
		}
			
	}
	
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("main_info".equals(action)) {
				init();
			}
		// abortBroadcast is called for every intent this receiver gets, after the action check.
		abortBroadcast();
		}
	};
	
	
	/**
	 * 初始化导航栏,点击时切换资讯列表
	 * @param items
	 * @param selectedPos
	 */
	private void initGallery(final ArrayList<HomeItem.MenuItem> items , int selectedPos) {

		// A new adapter is made on each call; a tap uses pos as an index into the same items list
		// passed here, reloads the news list for that menu and moves the highlight.
		gallery = (Gallery) findViewById(R.id.nav_gallery);
		adapter = new NavGalleryAdapter1(items, this);
		gallery.setAdapter(adapter);
		adapter.setSelectedPos(selectedPos);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				updateListView(items.get(pos).getId());
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
}
