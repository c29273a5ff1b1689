/*
 * Runs the loading screen. On each resume it checks the network. If a network is connected, it
 * starts location updates, asks for the home data 500 ms later and registers a broadcast receiver.
 * If none is connected, it offers a dialog to exit or to open the wireless settings. The home
 * result is cached and handed to the application, and themes 5 and 6 forward to
 * ECMainContainerActivity and close this screen. Location callbacks store the city, coordinates
 * and matched ids in Constants and in the "lbs_data" preferences. Broadcasts can show or hide the
 * tab bar and switch tabs through the ActivityGroup's LocalActivityManager.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.ralnevio.onecityapp.core.base.Constants;
import com.ralnevio.onecityapp.core.base.DataCache;
import com.ralnevio.onecityapp.core.base.FileCache;
import com.ralnevio.onecityapp.core.base.WiseSiteApplication;
import com.ralnevio.onecityapp.core.protocol.ProtocolManager;
import com.ralnevio.onecityapp.core.protocol.SoapAction;
import com.ralnevio.onecityapp.shop.model.LbsAreaItem;
import com.ralnevio.onecityapp.shop.protocol.action.HomeAction;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.Util;
import com.ralnevio.onecityapp.widget.CustomDialog;
import com.ralnevio.wanbotongcheng.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @类描述：进入主界面的第一显示内容
 */
public class MainIndexActivity extends ActivityGroup implements
		AMap.OnMapLoadedListener, AMapLocationListener {

	/**
	 * Message code that makes mHandler send the home-data request.
	 */
	private final static int SHOW_INDEXED = 1;
	private FrameLayout mContainer;
	/**
	 * selectTab first draws this tab as normal, then stores the new selection here.
	 */
	private int mSelectedTabId = R.id.tab_home;

	private ImageView mImageView;

	private String address;
	private double lat;
	private double lng;
	private LatLng point;

	private String city;
	private String phone;
	private String shopName;
	/**
	 * Parsed from the application's theme string. Themes 5 and 6 forward to the container screen,
	 * and theme 4 keeps the tabs visible when "hide.tabs" arrives.
	 */
	private int themeId = 0;

	private CustomDialog customDialog;
	private CustomDialog exitDialog;

	private LocationManagerProxy mLocationManagerProxy;
	private boolean LBS ;
	boolean isFirstLoc = true;
	/**
	 * Keeps repeated onResume calls from registering the receiver more than once.
	 */
	private boolean mReceiverRegistered = false;

	protected void jumpToMain() {
		// After 3000 ms, reads the theme and forwards only for 5 or 6. Any other theme stays on
		// this screen.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String theme = WiseSiteApplication.getContext().getWiseTheme();
				MainIndexActivity.this.themeId=Integer.valueOf(theme);
				if (themeId == 5) {
					Intent intent = new Intent(MainIndexActivity.this,
							ECMainContainerActivity.class);
					startActivity(intent);
					MainIndexActivity.this.finish();
				}
				if (themeId == 6) {
					Intent intent = new Intent(MainIndexActivity.this,
							ECMainContainerActivity.class);
					startActivity(intent);
					MainIndexActivity.this.finish();
				}
			}
		}, 3000);
	}

	/**
	 * Every action received first makes the tab container visible if it exists. Then
	 * action-specific work follows, and several actions do nothing more.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (findViewById(R.id.tab_container) != null) {
				findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			}
			if ("sw.login".equals(action)) {
			} else if ("show.tabs".equals(action)) {
				findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			} else if ("hide.tabs".equals(action)) {
				// With theme 4 the early return keeps the tabs visible, because the container was
				// already shown above.
				if (themeId == 4)
					return;
				findViewById(R.id.tab_container).setVisibility(View.GONE);
			} else if ("sw.product".equals(action)) {
				// Puts 0 for "sw.product" and 3 for "sw.hot" under "info.type" in DataCache.
				DataCache.getInstance().put("info.type", 0);
			} else if ("sw.sale".equals(action)) {
			} else if ("sw.hot".equals(action)) {
				DataCache.getInstance().put("info.type", 3);
			} else if ("sw.buy".equals(action)) {
				selectTab(R.id.tab_catalog);
			} else if ("sw.shop".equals(action)) {
				selectTab(R.id.tab_shop);
			} else if ("sw.member".equals(action)) {
			} else if ("sw.about".equals(action)) {
			} else if ("sw.more".equals(action)) {
				selectTab(R.id.tab_more);
			}
		}
	};

	/**
	 * Created on the thread that builds the activity, so the request and its callbacks start from
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_INDEXED) {
				HomeAction action = new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON,
						"getindex");
				action.setActionListener(new SoapAction.ActionListener<HomeResult>() {

					@Override
					public void onSucceed(HomeResult result) {
						// Stores the result under "HomeAction" so onError can fall back to it
						// later.
						FileCache.getInstance().put("HomeAction", result, true);
						WiseSiteApplication.getContext()
								.setHomeResult(result);
						String theme = WiseSiteApplication.getContext()
								.getWiseTheme();
						MainIndexActivity.this.themeId = Integer.valueOf(theme);
						if (themeId == 5) {
							Intent intent = new Intent(MainIndexActivity.this,
									ECMainContainerActivity.class);
							startActivity(intent);
							MainIndexActivity.this.finish();
						}
						if (themeId == 6) {
							Intent intent = new Intent(MainIndexActivity.this,
									ECMainContainerActivity.class);
							startActivity(intent);
							MainIndexActivity.this.finish();
						}
					}

					@Override
					public void onError(int errorCode) {
						// Hands the cached result, which may be null, to the application. If a
						// cached copy exists, onSucceed replays it, which re-caches it and applies
						// the theme forwarding. Otherwise a network-error toast is shown.
						HomeResult result = (HomeResult) FileCache
								.getInstance().get("HomeAction");
						WiseSiteApplication.getContext()
								.setHomeResult(result);
						HomeResult local = (HomeResult) FileCache
								.getInstance().get("HomeAction");
						if (local != null)
							onSucceed(local);
						else
							Util.toast(MainIndexActivity.this,
									R.string.netword_error);
					}

				});
				ProtocolManager.getProtocolManager().submitAction(action);
			}
		}
	};

	View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (customDialog != null) {
				customDialog.dismiss();
			}
			Intent intent;
			// Above API 10 the public wireless-settings action is used. Older releases get an
			// explicit component for the settings app.
			if (Build.VERSION.SDK_INT > 10) {
				intent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName comp = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
		}
	};

	View.OnClickListener cancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the dialog and then leaves through the application's exitActivity.
			customDialog.dismiss();
			WiseSiteApplication.getContext().exitActivity();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		mImageView = (ImageView) findViewById(R.id.loading_icon);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Runs on every resume. Because onPause destroys the location proxy, initData builds a new
		// one each time.
		if (isNetworkAvailable(this)) {
			mImageView.setVisibility(View.VISIBLE);
			initData();
		} else {
			mImageView.setVisibility(View.GONE);
			showSelectDialog("提示", "手机网络有问题哦！", "退出", "重连", 1,
					cancelClickListener, confirmClickListener);
		}
		super.onResume();
	}

	private void initData() {
		initLBS();
		getLoaction();
		// The home request goes out 500 ms later through mHandler's SHOW_INDEXED branch.
		mHandler.sendEmptyMessageDelayed(SHOW_INDEXED, 500);
		try {
			IntentFilter filter = new IntentFilter("sw.login");
			filter.addAction("sw.product");
			filter.addAction("sw.sale");
			filter.addAction("sw.buy");
			filter.addAction("sw.shop");
			filter.addAction("sw.member");
			filter.addAction("sw.about");
			filter.addAction("sw.more");
			filter.addAction("sw.hot");
			filter.addAction("hide.tabs");
			filter.addAction("show.tabs");
			if (!mReceiverRegistered) {
				registerReceiver(mBroadcastReceiver, filter);
				mReceiverRegistered = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. A missing connectivity service or an
	 * empty network list gives false.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取NetworkInfo对象
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();

			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @Description: 提示信息dialog
	 */
	private void showSelectDialog(String title, String content, String cancel,
			String confirm, int show_stype,
			View.OnClickListener cancelClickListener,
			View.OnClickListener confirmClickListener) {

		// A new dialog replaces the field on every call, so the click listeners dismiss the latest
		// dialog.
		customDialog = new CustomDialog(this, R.style.mystyle);
		customDialog.setDialogTitle(title);
		customDialog.setDialogContent(content);
		customDialog.setCancelBtn(cancel);
		customDialog.setConfirmBtn(confirm);
		customDialog.setDrawable(R.drawable.dialog_wifi);
		customDialog.setShow_type(show_stype);
		customDialog.setCancelClickListener(cancelClickListener);
		customDialog.setConfirmClickListener(confirmClickListener);
		customDialog.setCancelable(true);

		// A newly built dialog is not showing, so the else branch runs. It sleeps 1 s on the
		// calling thread, which is the main thread from onResume, before showing.
		if (customDialog.isShowing()) {
			customDialog.dismiss();
		} else {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			customDialog.show();
		}

	}

	private void initLBS() {
		// Uses network positioning only, with GPS disabled. Updates come back to this activity's
		// onLocationChanged(AMapLocation) with a 60 * 1000 ms interval and a distance threshold of
		// 15.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
	}

	private void getLoaction() {
		// Repeats the same request on the proxy that initLBS has just set up.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData(
				"lbs", 60 * 1000, 15, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered, for example after the no-network path. The catch absorbs that.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void selectTab(int tabId) {
		// Order matters: the old tab is reset before the new one is highlighted, and
		// mSelectedTabId is updated last.
		setDrawableById(mSelectedTabId, true);
		Intent i = setDrawableById(tabId, false);
		showTabContent(String.valueOf(tabId), i);
		mSelectedTabId = tabId;
	}

	/**
	 * Only tab_shop returns an intent (ShopActivity). The others return null, so showTabContent
	 * changes no content for them. For home and shop, the selected state changes only the text
	 * color, not the icon.
	 */
	private Intent setDrawableById(int tabId, boolean isNormal) {
		TextView temp = (TextView) findViewById(tabId);
		Intent intent = null;
		int tab_normal_text = getResources().getColor(R.color.tab_normal_text);
		int tab_selected_text = getResources().getColor(
				R.color.tab_selected_text);
		switch (tabId) {
		case R.id.tab_home:
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.home_normal), null, null);
				temp.setTextColor(tab_normal_text);
			} else {
				temp.setTextColor(tab_selected_text);
			}
			if (themeId == 0 || themeId == 1 || themeId == 2 || themeId == 3) {
			} else {
			}
			break;
		case R.id.tab_catalog:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.catalog_normal), null, null);
				temp.setTextColor(tab_normal_text);
			} else {
				temp.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.catalog_selected),
						null, null);
				temp.setTextColor(tab_selected_text);
			}

			break;
		case R.id.tab_shop:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.shop_normal), null, null);
				temp.setTextColor(tab_normal_text);
			} else {
				temp.setTextColor(tab_selected_text);
			}

			intent = new Intent(this, ShopActivity.class);
			break;
		case R.id.tab_more:
			findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			if (isNormal) {
				temp.setTextColor(tab_normal_text);
			} else {
				temp.setTextColor(tab_selected_text);
			}

			break;
		default:
			break;
		}
		return intent;
	}

	private void showTabContent(String id, Intent subWindows) {
		if (subWindows != null) {
			try {
				// Starts the child activity, or reuses it, under the tab id string, and swaps its
				// window's decor view into the container. Any failure is only logged.
				Window localWindow = getLocalActivityManager().startActivity(id,
						subWindows);
				mContainer.removeAllViews();
				mContainer.addView(localWindow.getDecorView());
			} catch (Exception ex) {
				Log.w("MainIndexActivity", null, ex);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates and destroys the proxy on each pause, and onResume builds a new one.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();

		}
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * 定位结果回调，保存定位到的位置信息
	 */

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only error code 0 counts as a fix. A null location is logged as "null" and leaves the
		// stored values untouched.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			lat = amapLocation.getLatitude();
			lng = amapLocation.getLongitude();
			float accuracy = amapLocation.getAccuracy(); // 获取精度信息
			String provider = amapLocation.getProvider(); // 定位提供者
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(amapLocation.getTime());
			df.format(date);// 定位时间
			address = amapLocation.getAddress();
			String country = amapLocation.getCountry(); // 国家信息
			String province = amapLocation.getProvince() == null ? "null"
					: amapLocation.getProvince(); // 省信息
			city = amapLocation.getCity(); // 城市信息
			String distance = amapLocation.getDistrict(); // 城区信息
			String road = amapLocation.getRoad(); // 街道信息
			String poiName = amapLocation.getPoiName();// 地点名称
			String citycode = amapLocation.getCityCode();// 城市编码
			String adcode = amapLocation.getAdCode();// 地区编码

			// 保存Lbs信息
			point = new LatLng(Double.parseDouble(String.valueOf(lat)),
					Double.parseDouble(String.valueOf(lng)));
			// Both lookups return "" when nothing matches, so Constants and the preferences can
			// hold empty ids.
			String cityid = getCityId(city);
			String proviceId = getProvinceId(province);
			Log.i("info", "city:" + cityid + "proviceId" + proviceId);
			// Static fields shared with other screens, overwritten on each successful fix.
			Constants.LBS_CITY = city;
			Constants.LBS_LATITUDE = lat;
			Constants.LBS_LONGITUDE = lng;
			Constants.LBS_CITYID = cityid;
			Constants.PROVINCEID = proviceId;
			// Mode 0 is private mode. commit writes synchronously, and all values are stored as
			// strings, including the coordinates.
			SharedPreferences sharedPreference = getSharedPreferences(
					"lbs_data", 0);
			SharedPreferences.Editor edit = sharedPreference.edit();
			edit.putString("province", province);
			edit.putString("city", city);
			edit.putString("address", address);
			edit.putString("latitude", String.valueOf(lat));
			edit.putString("longitude", String.valueOf(lng));
			edit.putString("cityid", cityid);
			edit.putString("provinceid", proviceId);
			edit.commit();
		} else {
			Log.e("AmapErr", "Location ERR:"
					+ (amapLocation != null ? amapLocation.getAMapException().getErrorCode() : "null"));
		}
	}

	private String getCityId(String city2) {
		String cityId = "";
		try {
			// Compares the trimmed current city with each CITIES name, and a later match
			// overwrites an earlier one. A null city throws inside the try, which prints the trace
			// and returns "".
			for (LbsAreaItem area : Constants.CITIES) {
				if (city.trim().equals(area.getName()))
					cityId = area.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityId;
	}

	private String getProvinceId(String province) {
		String proviceId = "";
		try {
			for (LbsAreaItem area : Constants.PROVINCES) {
				// Compares with each PROVINCES name, and the last match wins. A null province
				// arrives as the text "null", so it matches only an entry with that name.
				if (province.trim().equals(area.getName()))
					proviceId = area.getId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proviceId;

	}
}
