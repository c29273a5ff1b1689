/*
 * Shows the shops near a given location for a city and LBS type, all passed in the launching
 * intent. init reads the intent extras, sends a paged "LbsInterval" request through
 * ProtocolManager, and on success fills the list with a ListAdapter. Tapping a row opens
 * ECShopsDetailsActivity for that shop. Each row shows the logo, name, phone, address, a distance
 * text built by setDistance and a badge for the shop level.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.protocol.action.LbsShopsAction;
import com.ralnevio.onecityapp.shop.protocol.result.LbsShopsResult;
import com.ralnevio.onecityapp.shop.protocol.result.ShopItem;
import com.ralnevio.onecityapp.utils.ImageLoader;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LbsShopsActivity extends Activity{

	@Override			
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.ec_lbs_shop);
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LbsShopsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		init();
	}
	
	private void init(){
		String cityName = getIntent().getStringExtra("cityName");
		// Missing longitude or latitude extras fall back to 0, and those zeros are still sent in
		// the request.
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		
		((TextView)findViewById(R.id.ec_title)).setText(cityName);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String cityid = getIntent().getStringExtra("cityId");
		int lbsTypeId = getIntent().getIntExtra("lbsTypeId", 0);
		
		// When cityId is missing or empty, or lbsTypeId is missing or 0, no request is sent and
		// the list stays empty under the title.
		if(Util.isEmpty(cityid) || lbsTypeId == 0)return;
		 // Declared final so the success callback below can set its adapter.
		 final ListView list = (ListView)findViewById(R.id.listview);
		
		LbsShopsAction action = new LbsShopsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsInterval");
		
		action.addJsonParam("cityid", cityid);
		action.addJsonParam("longitude", String.valueOf(longitude));
		action.addJsonParam("latitude", String.valueOf(latitude));
		action.addJsonParam("lbstypeid", String.valueOf(lbsTypeId));
		// Only the first page is requested; no later page is fetched.
		action.addJsonParam("page", "1");
		
		action.setActionListener(new SoapAction.ActionListener<LbsShopsResult>() {

			@Override
			public void onSucceed(final LbsShopsResult result) {
				final ArrayList<ShopItem> items = result.getItems();
				// A null or empty result leaves the list without an adapter and shows no message.
				if(items != null && !items.isEmpty()){
					ListAdapter adapter = new ListAdapter(items, LbsShopsActivity.this);
					list.setAdapter(adapter);
					
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							Intent intent = new Intent(getApplicationContext(), ECShopsDetailsActivity.class);
							// The same items list backs the adapter, so the clicked position picks
							// the shop shown in that row.
							intent.putExtra("intent.id", items.get(position).shopId);
							startActivity(intent);
						}

					});
				}
			}

			@Override
			public void onError(int errorCode) {
				
			}
			
		});
		
		ProtocolManager.getProtocolManager().submitAction(action);
	}
	
	
	/**
	 * 设置与商家的距离
	 * @param distance
	 * @param distanceTxt
	 */
	private void setDistance(Double distance,TextView distanceTxt) {
		// Takes kilometres and formats them. For example, 0.5 becomes "500.0m", 12.5 becomes
		// "12.5km" and 80 becomes ">50km". Unboxing a null distance would throw.
		if (distance < 1) {
			distanceTxt.setText(distance*1000 + "m");
		}else if(distance >= 1 && distance <= 50){
			distanceTxt.setText(distance + "km");
		}else{
			distanceTxt.setText(">"+50 + "km");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Keeps the list it is given rather than copying it, and builds one row view per shop.
	 */
	class ListAdapter extends BaseAdapter{
		
		public ListAdapter(ArrayList<ShopItem> items, Context context) {
			super();
			this.items = items;
			this.context = context;
		}

		private List<ShopItem> items;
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
			// Row ids are the positions.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup g) {
			ShopItem item = items.get(position);
			LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, and the view passed in is not used.
			View view = inflater.inflate(R.layout.ec_shop_list_item, null);
			ImageView image = (ImageView)view.findViewById(R.id.shop_icon);
			// The first load passes a size taken from the mult_ima_height dimension. The check
			// below can load the same URL again into the same view, or replace it with the default
			// image.
			ImageLoader.getInstance().DisplayImage(
					new ImageLoader.Imager(item.logoImageUrl,image,getResources().getDimensionPixelSize(R.dimen.mult_ima_height),0));
			((TextView)view.findViewById(R.id.title)).setText(item.shopName);
			((TextView)view.findViewById(R.id.phone)).setText(item.phone);
			((TextView)view.findViewById(R.id.addr)).setText(item.address);
			view.findViewById(R.id.distance_container).setVisibility(View.VISIBLE);
			// item.distance is in metres; setDistance takes kilometres.
			Double distance = item.distance/1000.0;
			setDistance(distance, (TextView)view.findViewById(R.id.distance));
			
			ImageView vip = (ImageView)view.findViewById(R.id.vip_icon);
			// A null URL, or one of 5 characters or fewer, counts as no logo.
			if (null != item.logoImageUrl && item.logoImageUrl.length() > 5) {
				ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(
						item.logoImageUrl, image));
			} else {
				image.setImageResource(R.drawable.default_bg);
				image.invalidate();
			}
			// Only levels 2, 3 and 4 get a badge. Any other level keeps whatever background the
			// layout gives vip_icon.
			if (item.level == 2) {
				vip.setBackgroundResource(R.drawable.ec_shop_silver);
			} else if (item.level == 3) {
				vip.setBackgroundResource(R.drawable.ec_shop_golden);
			} else if (item.level == 4) {
				vip.setBackgroundResource(R.drawable.ec_shop_diamond);
			}
			return view;
		}

	
	}
}
