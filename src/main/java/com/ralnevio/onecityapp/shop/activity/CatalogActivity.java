/*
 * Shows a two-pane catalog built from the home result cached in the application: a vertical list
 * of top-level menu entries, and a grid of the selected entry's sub-entries. The layout and
 * version-specific setup depend on a numeric theme id from the application, while the search box
 * and map icon are wired the same way for both themes. An id path ("levels") from the launching
 * intent, or later from a "main_catalog" broadcast, preselects entries through init and may
 * forward straight to CatalogGoodsActivity. Choosing a grid row re-binds the grid, and
 * ListAdapter.getView then calls selectItem, which opens the goods list for a leaf entry or shows
 * its sub-entries in a horizontal gallery inside the row. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.SecondBaseActivity;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.shop.adapter.NavGalleryAdapter;
import com.ralnevio.onecityapp.shop.model.HomeItem.MenuItem;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.onecityapp.utils.ImageLoader.Imager;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogActivity extends SecondBaseActivity {
	
	private NavGalleryAdapter adapter;
	private ArrayList<MenuItem> menus;
	private HomeResult home;
	/**
	 * Sub-entries of the top-level entry picked by levels[0]; shown in the grid once levels[1] is
	 * found among them.
	 */
	private ArrayList<MenuItem> level2Menus = new ArrayList<MenuItem>();	//二级菜单
	private ArrayList<MenuItem> level3Menus = new ArrayList<MenuItem>();	//三级菜单
	/**
	 * Adapter of the current grid; updateListView replaces it on every call, so onResume and the
	 * grid click handler act on the newest one.
	 */
	private ListAdapter listAdapter;
	/**
	 * Id of a detail item passed along with the path; 0 means none.
	 */
	private int detailId = 0;
	
	/**
	 * Menu id path, outermost first; the extra is absent when null, which init treats like an
	 * empty path.
	 */
	private ArrayList<Integer> levels = new ArrayList<Integer>();
	private TextView tv_title_city;
	private EditText et_search;
	private ImageView img_LBS;  //lbs
	private ImageView img_right;
	/**
	 * 5 and 6 choose the layout; onResume also checks for 5 before touching the city title.
	 */
	private int themeId;
	/**
	 * Filled from the city picker's result; falls back to a fixed id when the picker returns
	 * nothing.
	 */
	private String cityId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String theme = WiseSiteApplication.getContext().getWiseTheme();
		// Integer.valueOf throws NumberFormatException if the theme string is not a number.
		themeId = Integer.valueOf(theme);
		switch (themeId) {
		case 5://白驰城市版
			setContentView(R.layout.ec_main_catalog);
			initBaiChiVersion();
			break;
		case 6://同城
			setContentView(R.layout.scan_main_catalog);
			initSameCityVersion();
			break;

		default:
			break;
		}
		// Runs after the switch because it looks up views in whichever layout was just set.
		initSameInfo();
		// Read before init, which uses both the path and the detail id.
		levels = getIntent().getIntegerArrayListExtra("levels");
		detailId = getIntent().getIntExtra("detailId",0);
		init();
		// The right-hand picture starts as the first top-level entry's, even when init preselects
		// a different entry.
		if (menus != null && !menus.isEmpty())
			ImageLoader.getInstance().DisplayImage(new Imager(""+menus.get(0).getPic(), img_right));
		//广播接收者
		IntentFilter filter = new IntentFilter("main_catalog");
		// Paired with unregisterReceiver in onDestroy; without it the receiver would outlive the
		// activity.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the LbsAreaActivity pick started from the city title; missing data or
		// an empty id both fall back to the same default id, and the title is changed only for a
		// non-empty name.
		switch (requestCode) {
		case 1:
			if(null != data){
				 cityId = data.getStringExtra("cityId");
				 if (TextUtils.isEmpty(cityId)) {
					cityId = "440300";
				 }
			     String cityName = data.getStringExtra("cityName");
				 if(!Util.isEmpty(cityName)){
					 ((TextView) findViewById(R.id.ec_title_city)).setText(cityName);
				 } 
			}else{
				cityId = "440300";
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Lets an already running catalog jump to a new path: it replaces levels and detailId, then
	 * re-runs init, which rebuilds both panes and may forward again.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("main_catalog".equals(action)) {
				levels = intent.getIntegerArrayListExtra("levels");
				detailId = intent.getIntExtra("detailId",0);
				CatalogActivity.this.init();
				
			}
			// On an ordered broadcast this stops delivery to lower-priority receivers.
			abortBroadcast();
		}
	};
	
	private void initBaiChiVersion(){
		// The theme-5 layout shows the current city; tapping it opens the picker whose result
		// arrives in onActivityResult.
		tv_title_city = (TextView) findViewById(R.id.ec_title_city);
		tv_title_city.setText(Constants.LBS_CITY);
		tv_title_city.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CatalogActivity.this, LbsAreaActivity.class);
				 startActivityForResult(i, 1);
				
			}
		});
	}
	
	private void initSameCityVersion(){
		Button scan_info_btn = (Button) findViewById(R.id.scan_info_btn);
		scan_info_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The theme-6 scan button starts the scanner without expecting a result.
				Intent toScanIntent = new Intent(CatalogActivity.this,
						ScanCaptureActivity.class);
				startActivity(toScanIntent);
			}
		});
	}
	
	private void initSameInfo(){
		//右边图片
				img_right = (ImageView) findViewById(R.id.img_right);
				//搜索框
				et_search = (EditText) findViewById(R.id.ec_title_search);
				//LBS
				img_LBS = (ImageView) findViewById(R.id.ec_title_lbs);
				
				//搜索框
				
				et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							Intent intent = new Intent(CatalogActivity.this,SearchActivity.class);
							startActivity(intent);
						}
					}
				});		
				//搜索点击
				et_search.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CatalogActivity.this,SearchActivity.class);
						startActivity(intent);
					}
				});
				
				//lbs监听事件处理
				img_LBS.setOnClickListener(new OnClickListener() {

		 			@Override
		 			public void onClick(View v) {
		 				Intent intent = new Intent(CatalogActivity.this,MapActivity.class);
		 				// setClass swaps in the application context as the package source; the
		 				// target class is unchanged, and "LBS" true is passed to the map.
		 				intent.setClass(getApplicationContext(), MapActivity.class);
		 				intent.putExtra("LBS", true);
		 				CatalogActivity.this.startActivity(intent);
		 			}

					
				});
	}
	
	/**
	 * Builds the screen from the levels id path: levels[0] picks the top-level entry and levels[1]
	 * the second-level entry. A path of two or more ids whose first and second ids are found then
	 * starts CatalogGoodsActivity. Returns early, drawing nothing, when there is no home result or
	 * no menus.
	 */
	private void init(){
		// Read fresh on each call because the receiver can run init again after the home data
		// changes.
		home = WiseSiteApplication.getContext().getHomeResult();
		if (home == null) return;
		menus = home.getSupplyDemand().getMenus();
		if (menus == null || menus.isEmpty())
			return;
		if(levels!=null&&!levels.isEmpty()){
			//判断是几级菜单
			/**
			 * 第一级
			 */
			int indexLevel1 = home.getSupplyDemand().findIndexById(levels.get(0));
			if(indexLevel1 != -1){
				initGallery(menus, indexLevel1);
			}else{
				initGallery(menus, 0);
			}
			
			/**
			 * 第二级
			 */
			if(indexLevel1 != -1 && levels.size() >= 2){
				// The second id is looked up among the sub-entries of the chosen top-level entry.
				int indexLevel2 = menus.get(indexLevel1).findIndexById(levels.get(1));
				if(indexLevel2!=-1){//二级目录
					{
						level2Menus = menus.get(indexLevel1).getSub();
						// Debug dump of the second-level titles and their sub-lists to standard
						// error.
						for(int i = 0; i < level2Menus.size();i++) {
							System.err.println("2.title: " + (level2Menus.get(i).getTitle() + "; sub: "
									+ level2Menus.get(i).getSub()));
						}
						// Passing the found index preselects that grid row, so getView will run
						// selectItem for it.
						updateListView(level2Menus,indexLevel2);
					}
					//进入了二级菜单
					if(levels.size()>=3){
						
						//三级菜单
						{
							level3Menus = menus.get(indexLevel1).getSub();
							for(int i = 0; i < level3Menus.size();i++) {
								System.err.println("3.title: " + (level3Menus.get(i).getTitle() + "; sub: "
										+ level3Menus.get(i).getSub()));
							}
						}
						//找到level3的下标
						int indexLevel3 = menus.get(indexLevel1).findIndexById(levels.get(1));
						//跳转到分类列表
						Intent i = new Intent(CatalogActivity.this,CatalogGoodsActivity.class);
						i.putExtra("level3Id", levels.get(1));
						i.putExtra("level3Name", level3Menus.get(indexLevel3).getTitle());
						i.putExtra("levels", levels);
						i.putExtra("detailId",detailId);
						// The goods screen opens on top; this catalog stays underneath with its
						// preselected panes.
						startActivity(i);
					}else if(levels.size()==2){
						//其他分类
						Intent intent = new Intent(CatalogActivity.this,CatalogGoodsActivity.class);
						intent.putExtra("level3Id", levels.get(1));
						intent.putExtra("level3Name", level2Menus.get(indexLevel2).getTitle());
						intent.putExtra("levels", levels);
						intent.putExtra("detailId",detailId);
						startActivity(intent);
					}else{
						//细子类
						if(detailId!=0){
							Intent intent = new Intent(CatalogActivity.this,ECSupplyDetailsActivity.class);
							intent.putExtra("stype", levels.get(1));
							intent.putExtra("intent.id", detailId);
							startActivity(intent);
						}
					}
				}
			}
		}else{
			// With no path, the first top-level entry is selected.
			initGallery(menus, 0);
		}
	}
	
	/**
	 * Builds a new adapter on each call because init can run again from the broadcast; selectedPos
	 * also decides which entry's sub-entries fill the grid first.
	 */
	private void initGallery(final ArrayList<MenuItem> menus,int selectedPos){
		ListView gallery = (ListView) findViewById(R.id.nav_gallery);
		Util.measureSize(this, gallery, 3);
		adapter = new NavGalleryAdapter(menus,this);
		gallery.setAdapter(adapter);
		adapter.setSelectedPos(selectedPos);
		adapter.notifyDataSetChanged();
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,long id) {
				Log.i("info", "执行");
				// A tapped entry whose matching home menu entry has no sub-entries opens the goods
				// list directly; the selection and grid are still updated below.
				for (MenuItem mi : home.getSupplyDemand().getMenus()) {
					if (mi.getId() == menus.get(pos).getId() &&
							(mi.getSub() == null || mi.getSub().size() == 0)) {
						Intent intent = new Intent(CatalogActivity.this,CatalogGoodsActivity.class);
						intent.putExtra("level3Id", menus.get(pos).getId());
						intent.putExtra("level3Name", mi.getTitle());
						intent.putExtra("levels", levels);
						intent.putExtra("detailId",detailId);
						startActivity(intent);
					}
				}
				// Marks the tapped entry, then refills the grid with its sub-entries, no row
				// preselected, and swaps the right-hand picture.
				adapter.setSelectedPos(pos);
				adapter.notifyDataSetChanged();
				updateListView(menus.get(pos).getSub(),-1);
				if (pos != -1) { //设置右边图片
					ImageLoader.getInstance().DisplayImage(new Imager(""+menus.get(pos).getPic(), img_right));
				}
			}
		});
		//加载数据
		updateListView(menus.get(selectedPos).getSub(),-1);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the grid selection when returning to this screen; it shows the next time the grid
		// rebinds its rows, since no notifyDataSetChanged follows.
		if(listAdapter != null){
			listAdapter.setSelectedPos(-1);
		}
		// onResume runs after onActivityResult, so for theme 5 the title is reset here from
		// Constants.LBS_CITY.
		if (themeId == 5) {
			tv_title_city.setText(Constants.LBS_CITY);
		}
	}
	
	
	/**
	 * selectedPos -1 leaves every row unselected. A click stores the row and notifies the adapter,
	 * so the actual select behaviour happens in ListAdapter.getView.
	 */
	private void updateListView(ArrayList<MenuItem> items,int selectedPos){
		//根据items列表加载列表
		GridView  list = (GridView) findViewById(R.id.catalog_list);
		listAdapter = new ListAdapter(this);
		listAdapter.setItems(items);
		list.setAdapter(listAdapter);
		if(selectedPos!=-1)
		listAdapter.setSelectedPos(selectedPos);
		//列表点击事件
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				listAdapter.setSelectedPos(pos);
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	
	/**
	 * Lays a mask-coloured view over the row's FrameLayout. A leaf entry opens the goods list with
	 * only its id, title and detailId, and no "levels"; otherwise its sub-entries go into the
	 * row's gallery.
	 */
	private void selectItem(MenuItem item,View v,int position){
		TextView textView = new TextView(this);
		textView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		textView.setBackgroundColor(getResources().getColor(R.color.mask_bg));
		((FrameLayout)v.findViewById(R.id.layout)).addView(textView);
		if(item.getSub()== null || item.getSub().isEmpty()){ //如果已经是最终级
			Intent i = new Intent(CatalogActivity.this,CatalogGoodsActivity.class);
			i.putExtra("level3Id", item.getId());
			i.putExtra("level3Name", item.getTitle());
			i.putExtra("detailId", detailId);
			startActivity(i);
		}else{ //不是最终集合
			showClasses(item, v,position);
		}
	}
	
	private void unselectedItem(View v){
		// Rows are freshly inflated, so only the background and the gallery need resetting; the
		// mask overlay is never present on a new row.
		v.setBackgroundColor(getResources().getColor(android.R.color.white));
		v.findViewById(R.id.class_gallery).setVisibility(View.GONE);
	}
		
	private void showClasses(final MenuItem item,final View v,final int pos){
		// The click handler captures this sub-list; tapping opens the goods list with only an id
		// and title, so none of CatalogGoodsActivity's path branches apply.
		final ArrayList<MenuItem> items = item.getSub();
		Gallery gallery = (Gallery) v.findViewById(R.id.class_gallery);
		final GalleryAdapter classAdapter = new GalleryAdapter(
				items,this);
		gallery.setAdapter(classAdapter);
		classAdapter.notifyDataSetChanged();
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				classAdapter.notifyDataSetChanged();
				Intent i = new Intent(CatalogActivity.this,CatalogGoodsActivity.class);
				i.putExtra("level3Id", items.get(pos).getId());
				i.putExtra("level3Name", items.get(pos).getTitle());
				startActivity(i);
			}
		});
	}
	
	/**
	 * Horizontal gallery of sub-entry titles; item ids are just positions.
	 */
	class GalleryAdapter extends BaseAdapter
	{	
		private List<MenuItem> items;
		private Context context;
		
		public GalleryAdapter(ArrayList<MenuItem> items,Context context){
			this.items = items;
			this.context = context;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
	    public View getView(int position, View v, ViewGroup parent) {
			MenuItem item = items.get(position);
			// The passed-in view is not reused; each call inflates a new row.
			View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.ec_class_list_item, null);
			TextView name = (TextView)view.findViewById(R.id.name);
			name.setText(item.getTitle());
			return view;
		}
	}
	/**
	 * Grid adapter for the current sub-entries; setItems must run before the grid asks for the
	 * count, and -1 in selectedPos means no row is selected.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	class ListAdapter extends BaseAdapter
	{	
		private List<MenuItem> items;
		private Context context;
		private int selectedPos = -1;
		public ListAdapter(Context context){
			this.context = context;
		}
		public void setItems(ArrayList<MenuItem> items){
			this.items = items;
		}
		public void setSelectedPos(int pos){
			this.selectedPos  = pos;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		
		@Override
	    public View getView(int position, View v, ViewGroup parent) {
			MenuItem item = items.get(position);
			// A new row per call means a mask added by selectItem stays on the row object it was
			// added to and never appears on a different position.
			View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.ec_catalog_list_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.icon_image);
			ImageLoader.getInstance().DisplayImage(new Imager(item.getPic(), image));
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item.getTitle());
			if(selectedPos == position){ //是否是选中的
				selectItem(item, view,position);
			}else{
				unselectedItem(view);
			}
			try {
				// Margins are in pixels. If the row's views do not use RelativeLayout params the
				// cast throws, the exception is printed, and the default margins remain.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
				params.setMargins(10, 10, 10, 20 );
				image.setLayoutParams(params);
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)title.getLayoutParams();
				params1.setMargins(0,0, 0,40);
				title.setLayoutParams(params1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return view;
		}
	}
}
