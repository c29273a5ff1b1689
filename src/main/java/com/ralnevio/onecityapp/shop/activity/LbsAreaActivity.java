/*
 * Two-level province and city picker that LbsActivity opens for a result. onCreate requests
 * provinces with type "0" and parent "0". Choosing a province highlights it, reveals the city
 * panel and requests that province's cities with type "1" and the province id. Choosing a city
 * returns its id and name with result code -1, copies them to Constants and to the "lbs_data"
 * preferences, then finishes. Tapping the main view finishes without setting a result.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.model.LbsAreaItem;
import com.ralnevio.onecityapp.shop.protocol.action.LbsAreaAction;
import com.ralnevio.onecityapp.shop.protocol.result.LbsAreaResult;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LbsAreaActivity extends BaseActivity{

	private ListAdapter provinceAdapter ;
	private ListAdapter cityAdapter ;
	
	private ListView provinceList ;
	private ListView cityList ;

	/**
	 * Kept in step with the adapters' lists, so click positions index the same items the rows
	 * show.
	 */
	private ArrayList<LbsAreaItem> provinces = new ArrayList<LbsAreaItem>();
	private ArrayList<LbsAreaItem> cities = new ArrayList<LbsAreaItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_lbs_area);
		init();
		updateList("0","0");
	}
	private void init(){
		
		provinceAdapter = new ListAdapter(this);
		cityAdapter = new ListAdapter(this);
		
		provinceList = (ListView)findViewById(R.id.province_list);
		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				LbsAreaItem p = provinces.get(pos);
				
				// The city panel starts invisible in init and is shown once a province is picked.
				findViewById(R.id.lbs_city_list).setVisibility(View.VISIBLE);
				//列表条目的选中状态给一下
				provinceAdapter.setSelectedPos(pos);
				provinceAdapter.notifyDataSetChanged();
				
				// The new province's cities replace the old ones only when the reply is non-empty;
				// otherwise the previous province's cities stay listed.
				updateList("1",p.getId());
			}
		});
		
		cityList = (ListView)findViewById(R.id.city_list);
		
		findViewById(R.id.lbs_city_list).setVisibility(View.INVISIBLE);
		
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				LbsAreaItem c = cities.get(pos);
				
				Intent i = new Intent(LbsAreaActivity.this, LbsActivity.class);
				i.putExtra("cityId", c.getId());
				i.putExtra("cityName", c.getName());
				// -1 is Activity.RESULT_OK; LbsActivity.onActivityResult reads this intent under
				// request code 1.
				LbsAreaActivity.this.setResult(-1, i);
				Constants.LBS_CITY = c.getName();
				Constants.LBS_CITYID = c.getId();				
				//使用SharedPreference保存所选城市
				SharedPreferences sharedPreference = getSharedPreferences("lbs_data", Context.MODE_PRIVATE);
				//获取编辑器
				SharedPreferences.Editor editor = sharedPreference.edit();
				// Stored under keys "cityid" and "city"; commit writes synchronously, before
				// finish runs.
				editor.putString("cityid", c.getId());
				editor.putString("city", c.getName());
				//提交修改
				editor.commit();
				System.out.println("选择的城市名：" + Constants.LBS_CITY+" , 选择的城市id："+Constants.LBS_CITYID);
				LbsAreaActivity.this.finish();
			}
		});
		
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing without a result gives the caller a null intent, and LbsActivity
				// treats that as the default city.
				LbsAreaActivity.this.finish();
			}
		});
	}
	
	/**
	 * type picks the target list ("0" for provinces, "1" for cities) and id is sent as the parent
	 * "pid"; any other type is fetched but changes nothing.
	 */
	private void updateList(final String type,String id){
		LbsAreaAction action = new LbsAreaAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsPcdInfo");
    	action.addJsonParam("type", type);
    	action.addJsonParam("pid", id);
    	action.setActionListener(new SoapAction.ActionListener<LbsAreaResult>(){
			@Override
			public void onSucceed(LbsAreaResult result) {
				ArrayList<LbsAreaItem> items = result.getItems();
				if(items==null||items.isEmpty()){
					return;
				}
				// setItems must come before setAdapter, because getCount reads items, which stays
				// null until then.
				if(type.equals("0")){
					provinceAdapter.setItems(items);
					provinces = result.getItems();
					provinceList.setAdapter(provinceAdapter);
				}else if (type.equals("1")){
					cityAdapter.setItems(items);
					cities = result.getItems();
					cityList.setAdapter(cityAdapter);
				}
			}
			@Override
			public void onError(int resultCode) {
			}
		});
    	ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	/**
	 * Reads provinces and an industry id from the bundled pod XML resource. elementName keeps the
	 * last start tag, so each text node is attributed to that tag. Text under industry_id is
	 * parsed into Constants.INDUSTRY_ID. Provinces are appended to the current list rather than
	 * replacing it. Only XML and IO errors are caught and printed, so non-numeric industry_id text
	 * throws NumberFormatException out of the method.
	 */
	private void loadConfig() {
		XmlResourceParser xml = getResources().getXml(R.xml.pod);
		try {
			xml.next();
			int eventType = xml.getEventType();
			String elementName = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) { 
					elementName = xml.getName(); 
					if (elementName.equals("province")) { 
						LbsAreaItem lbsProvince= new LbsAreaItem();
						lbsProvince.setName(xml.getAttributeValue(null, "name"));						
						lbsProvince.setId(xml.getAttributeValue(null, "id"));
						provinces.add(lbsProvince);
					} else if (elementName.equals("city")) {
						LbsAreaItem lbsCity = new LbsAreaItem();
					}
				} else if (eventType == XmlPullParser.TEXT) { 
					// Text before any start tag is skipped; the next event is fetched here because
					// continue bypasses the advance at the end of the loop.
					if (Util.isEmpty(elementName)) {
						eventType = xml.next();
						continue;
					}
					
					if (elementName.equals("name")) {
					}else if (elementName.equals("industry_id")) { // 行业
						Constants.INDUSTRY_ID = Integer.parseInt(xml.getText());
					}
				}
				eventType = xml.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class ListAdapter extends BaseAdapter{
		private List<LbsAreaItem> items;
		private Context context;
		public ListAdapter(Context context){
			this.context = context;
		}
		public void setItems(ArrayList<LbsAreaItem> items){
			this.items = items;
		}
		public void setSelectedPos(int pos){
			selectedPos = pos;
		}
		/**
		 * -1 means no row is highlighted; the province adapter sets it when a row is clicked.
		 */
		private int selectedPos = -1;
		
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
			LbsAreaItem item = items.get(position);
			View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	                    .inflate(R.layout.ec_lbs_area_item, null);
			// Each row is inflated fresh, so the branches below set the marker visibility and
			// background explicitly for every position.
			view.findViewById(R.id.select_right).setVisibility(View.INVISIBLE);
			TextView name = (TextView)view.findViewById(R.id.area_name);
			name.setText(item.getName());
			
			if(selectedPos == position){
				view.findViewById(R.id.select_right).setVisibility(View.VISIBLE);
				view.setBackgroundColor(getResources().getColor(R.color.lbs_area_bg_color));
			}else{
				view.findViewById(R.id.select_right).setVisibility(View.INVISIBLE);
				view.setBackgroundColor(getResources().getColor(android.R.color.white));
			}
			
			return view;
		}
    }
}
