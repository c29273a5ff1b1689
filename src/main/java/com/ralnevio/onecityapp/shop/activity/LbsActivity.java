/*
 * Shows the location-based category list for a city, with a rotating small ad banner above it,
 * while a Baidu location client keeps refreshing shared coordinates. onCreate sets up location,
 * the list and the ads, then requests the categories; a "main_lbs" broadcast repeats that request.
 * Each category click, or an automatic match against the first entry of the "levels" extra, opens
 * LbsShopsActivity with the city id and the coordinates the location listener last wrote to
 * Constants. Picking a city goes through LbsAreaActivity under request code 1, and its result
 * replaces cityId. Location updates stop in onPause and resume in onResume, and onDestroy releases
 * the client, the receiver and the ad thread.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralnevio.onecityapp.core.base.BaseActivity;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.adapter.AdvListAdapter;
import com.ralnevio.onecityapp.shop.model.LbsItem;
import com.ralnevio.onecityapp.shop.protocol.action.LbsAction;
import com.ralnevio.onecityapp.shop.protocol.result.Adv;
import com.ralnevio.onecityapp.shop.protocol.result.AdvResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.shop.protocol.result.LbsResult;
import com.ralnevio.onecityapp.shop.utils.CycledThread;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

public class LbsActivity extends BaseActivity{

	protected AdvListAdapter mAdvAdapter;
	protected CycledThread mSlidAdvThread;
	protected AdvResult adResult;
	private HomeResult home;
	/**
	 * Ads taken from the home result's lbs section; initSmallAdv fills the adapter from this list
	 * and the slide runnable cycles through it.
	 */
	private ArrayList<Adv> advs;
	/**
	 * Category ids from the launching intent; only the first is used, to open a matching category
	 * automatically once the list loads.
	 */
	private ArrayList<Integer> levels;
	
	private View smallAd;
    /**
     * City id sent with each shops request; it is set from the intent, replaced by
     * onActivityResult, and falls back to "440300" whenever it is empty.
     */
    private String cityId = "";
	/**
	 * Replaced by the server's list on each successful load, so click positions map to the rows of
	 * the adapter built from it.
	 */
	private ArrayList<LbsItem> items = new ArrayList<LbsItem>();
	private ListView listview;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_lbs);
		// init must run before setListEvent, because the request's callback uses listview and
		// levels, which init assigns.
		init();
		
        IntentFilter filter = new IntentFilter("main_lbs");
        // Registered here and unregistered in onDestroy; each "main_lbs" broadcast reloads the
        // category list.
        registerReceiver(mBroadcastReceiver, filter);
		initSmallAdv();
		setListEvent();
		setSelectCityEvent();
		setSearchEvent();
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if("main_lbs".equals(action)){
                setListEvent();
            }
            // Stops lower-priority receivers of an ordered broadcast from seeing it, whatever its
            // action.
            abortBroadcast();
        }
	};
	private void init(){
		
		// May be null; initSmallAdv then returns before any ads are loaded.
		home = WiseSiteApplication.getContext().getHomeResult();
		
		mLocationClient = new LocationClient(WiseSiteApplication.getContext());
		LocationClientOption option = new LocationClientOption();
		option.setPriority(2);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(500);
		option.disableCache(true);
		option.setPoiExtraInfo(true);
		// This second setScanSpan call overrides the 500 set above, so the client uses a 3000 ms
		// interval.
		option.setScanSpan(3000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(BDListener);
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		// Posts LOCATION so the handler asks the just-started client for a fix right away.
		stopReqCityHandler.sendEmptyMessage(LOCATION);
		
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
		levels = getIntent().getIntegerArrayListExtra("levels");
	    cityId = getIntent().getStringExtra("cityId");
	    
	    // An absent or empty extra falls back to the default id "440300".
	    if(Util.isEmpty(cityId)){
	    	cityId="440300";
	    }
	    
		listview = (ListView)findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// pos indexes the items field, which setListEvent replaces together with the
				// adapter, so the clicked row and the item stay aligned.
				LbsItem item = items.get(pos);
				Intent i = new Intent(LbsActivity.this, LbsShopsActivity.class);
				i.putExtra("cityId", cityId);
				i.putExtra("cityName", item.getName());
				i.putExtra("lbsTypeId", item.getId());
				// These are whatever values Constants holds at click time, as last written by
				// BDListener.
				i.putExtra("longitude", Constants.LBS_LONGITUDE);
				i.putExtra("latitude", Constants.LBS_LATITUDE);
				startActivity(i);
			}
		});
		

		// Dismissed after 5000 ms whether or not the category list has arrived; any exception
		// thrown while dismissing is ignored.
		mProgressDialog = ProgressDialog.show(this, null,getString(R.string.loading));
		new Handler().postDelayed(new Runnable() {	
			
			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}, 5000);
	}

	

	
	@Override
	protected void onResume() {
		// The client is stopped in onPause, so it is restarted here; the isStarted check skips a
		// second start right after init.
		if(!mLocationClient.isStarted()){
			mLocationClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		mLocationClient.stop();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch(requestCode){
			case 1:
				
				// A null intent, as when LbsAreaActivity finishes without setting a result, resets
				// cityId to the default and leaves the city label unchanged.
				if(intent==null){
					cityId ="440300";
					return;
				}
				// resultCode is not checked; any returned intent for request 1 updates cityId, and
				// an empty id again falls back to the default.
				cityId = intent.getStringExtra("cityId");
				if(TextUtils.isEmpty(cityId)){
					cityId ="440300";
				}
				String cityName = intent.getStringExtra("cityName");
				if(!Util.isEmpty(cityName)){
					((TextView)findViewById(R.id.lbs_city)).setText(cityName );
				}
				
				break;
		}
	}

	

	/**
	 * 更新公告小广告
	 */
	private void initSmallAdv() {
		
		smallAd = findViewById(R.id.adv_small);
		// Ad clicks read the Adv that the slide runnable stores as the view's tag and open its url
		// in WebViewActivity; an ad without a url does nothing.
		mAdvAdapter = new AdvListAdapter(this);
		View.OnClickListener adClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Adv ad = (Adv) v.getTag();
					if(ad != null && ad.url != null)
					{
						Intent intent = new Intent(LbsActivity.this, WebViewActivity.class);
						intent.putExtra("url", ad.url);
						intent.putExtra("title", ad.title);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		};
		mAdvAdapter.setAdClick(adClick);
		
		// Without a home result, the adapter keeps only the click handler and the banner is left
		// as the layout defines it.
		if(home == null)
		{
			return;
		}
		// Expects home.getLbs() to be non-null whenever home exists.
		advs = home.getLbs().getAdvs();
		if(advs != null && advs.size() != 0)
		{
			mAdvAdapter.setList(advs);
		}
		
		
		if(advs != null && advs.size() != 0)
		{
			if (smallAd != null) {
				smallAd.setVisibility(View.VISIBLE);
				// The banner is shown and starts sliding only when there is at least one ad.
				startAutoSlidAdv();
				smallAd.setOnClickListener(adClick);
			}
		}
			
	}

	
	protected void startAutoSlidAdv() {
		// The null check makes repeated calls reuse the first thread instead of starting another.
		if (mSlidAdvThread == null) {
			mSlidAdvThread = new CycledThread(new Runnable() {
				@Override
				public void run() {
					// The work moves to the main thread because it changes smallAd.
					LbsActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								if(advs != null && advs.size()>0){
									// index advances even when the ad has no bitmap and wraps to 0
									// after the last ad; with 3 ads it runs 0, 1, 2, 0.
									Adv adv =  advs.get(index ++);
									if(adv.bitmap != null)
									{
										smallAd.setBackgroundDrawable(adv.bitmap);
										smallAd.setTag(adv);
									}
									if(index >= advs.size())
										index = 0;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, 6000);
			mSlidAdvThread.start();
		}
	}
	/**
	 * Position of the next ad to show; it is only read and written inside runOnUiThread.
	 */
	protected int index =0;
	private void setListEvent(){
		// Each call sends a new "LbsType" request; onCreate and the "main_lbs" broadcast both call
		// it.
		LbsAction lbsAction = new LbsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsType");
		lbsAction.setActionListener(new SoapAction.ActionListener<LbsResult>(){

			@Override
			public void onSucceed(LbsResult result) {
				// A null or empty reply keeps the previous list and adapter.
				if(result.getItems()==null || result.getItems().isEmpty()){
					return;
				}
				items = result.getItems();
				ListAdapter adapter = new ListAdapter(items, LbsActivity.this);
				 listview.setAdapter(adapter);
				 if(levels==null||levels.isEmpty()){
					 return;
				 }
				 // Every item whose id equals levels.get(0) opens LbsShopsActivity, one launch per
				 // match, and this repeats on every successful reload, including reloads triggered
				 // by the broadcast.
				 for(LbsItem i : items){
					 if(i.getId()==levels.get(0)){
						 Intent intent = new Intent(LbsActivity.this, LbsShopsActivity.class);
						 intent.putExtra("cityId", cityId);
						 intent.putExtra("cityName", i.getName());
						 intent.putExtra("lbsTypeId", i.getId());
						 intent.putExtra("longitude", Constants.LBS_LONGITUDE);
						 intent.putExtra("latitude", Constants.LBS_LATITUDE);
						 startActivity(intent);
					 }
				 }
				
			}

			@Override
			public void onError(int resultCode) {
				
				
			}
		});
    	ProtocolManager.getProtocolManager().submitAction(lbsAction);
	}
	
	private void setSelectCityEvent(){
		findViewById(R.id.select_city).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LbsActivity.this,LbsAreaActivity.class);
				// Request code 1 is the code onActivityResult matches to read the chosen city.
				startActivityForResult(i, 1);
			}
		});
	}

	/**
	 * Holds the list it was built with; setListEvent creates a new adapter on each load rather
	 * than updating this one.
	 */
	class ListAdapter extends BaseAdapter{
		private List<LbsItem> items;
		private Context context;
		public ListAdapter(ArrayList<LbsItem> items, Context context){
			this.items = items;
			this.context = context;
		}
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
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LbsItem item = items.get(position);
			
			// A new row is inflated on every call, and convertView is ignored.
			View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	                    .inflate(R.layout.ec_lbs_list_item, null);
			TextView name = (TextView)view.findViewById(R.id.lbs_type);
			TextView desc = (TextView)view.findViewById(R.id.lbs_desc);
			name.setText(item.getName());
			desc.setText(item.getDesc());

			return view;
		}
		
	}
	
	/**
	 * 搜索事件
	 */
	private void setSearchEvent(){
		// Sets the same SearchActivity launch as init; this later call replaces that listener.
		findViewById(R.id.title_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LbsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 定位
	 */
	private LocationClient mLocationClient;
	/**
	 * Writes each fix to the static Constants fields that category clicks pass on, and does not
	 * touch the UI.
	 */
	BDLocationListener BDListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Constants.LBS_LATITUDE = location.getLatitude();
			Constants.LBS_LONGITUDE = location.getLongitude();
		}
		
		
		@Override
		public void onReceivePoi(BDLocation poi) {
		}
	};
	/**
	 * Message codes for stopReqCityHandler: GETCITY_RESULT detaches BDListener and LOCATION
	 * requests a fix.
	 */
	private final int GETCITY_RESULT = 100;
	private final int LOCATION = 101;
	/**
	 * Created during construction on the main thread, so its messages are handled there.
	 */
	private Handler stopReqCityHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case GETCITY_RESULT:
				mLocationClient.unRegisterLocationListener(BDListener);
				break;
				
			case LOCATION:
				mLocationClient.requestLocation();
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onDestroy() {
		// Detaches the listener before stopping the client, removes the receiver registered in
		// onCreate, and interrupts the ad thread if one was started.
		mLocationClient.unRegisterLocationListener(BDListener);
		mLocationClient.stop();
		unregisterReceiver(mBroadcastReceiver);
		if (mSlidAdvThread != null) {
			mSlidAdvThread.interrupt();
		}
		super.onDestroy();
	}

	
}
