package com.ralnevio.onecityapp.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.City;
import com.ralnevio.onecityapp.shop.activity.myActivity.model.Provice;
import com.ralnevio.onecityapp.shop.model.LbsAreaItem;
import com.ralnevio.onecityapp.shop.protocol.result.GoodsAttrResult;
import com.ralnevio.onecityapp.shop.protocol.result.HomeResult;
import com.ralnevio.onecityapp.utils.ParsProviceXml;
import com.ralnevio.wanbotongcheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the main-thread handler that every SOAP answer is posted through, the
 * home configuration of the last getindex, and the activities that exitActivity finishes.
 */
public class WiseSiteApplication extends Application {

	private static WiseSiteApplication instance;

	/** Set when a chat message is pushed over the socket. */
	public static boolean IS_NEW_DATA = false;

	public Handler mHandler;

	private HomeResult homeResult;
	private GoodsAttrResult goodsAttrResult;
	private String businessPublicKey;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static WiseSiteApplication getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mHandler = new Handler(Looper.getMainLooper());
		// The city last picked (LbsAreaActivity) or located (MainIndexActivity) holds from the start.
		SharedPreferences lbs = getSharedPreferences("lbs_data", 0);
		Constants.LBS_CITY = lbs.getString("city", Constants.LBS_CITY);
		Constants.LBS_CITYID = lbs.getString("cityid", Constants.LBS_CITYID);
		// The regions by the names a fix and the merchant form give (苏州市, 江苏省), with the server's ids.
		for (Provice provice : ParsProviceXml.isSaxXml(this)) {
			Constants.PROVINCES.add(new LbsAreaItem(provice.nid, provice.fullname));
			for (City city : provice.city) {
				Constants.CITIES.add(new LbsAreaItem(city.nid, city.fullname));
			}
		}
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
		});
	}

	public HomeResult getHomeResult() {
		return homeResult;
	}

	public void setHomeResult(HomeResult homeResult) {
		this.homeResult = homeResult;
	}

	public GoodsAttrResult getGoodsAttrResult() {
		return goodsAttrResult;
	}

	public void setGoodsAttrResult(GoodsAttrResult goodsAttrResult) {
		this.goodsAttrResult = goodsAttrResult;
	}

	public String getBusinessPublicKey() {
		return businessPublicKey;
	}

	public void setBusinessPublicKey(String businessPublicKey) {
		this.businessPublicKey = businessPublicKey;
	}

	/** The edition's theme number (5 or 6 open the main screen), from res/values/config.xml. */
	public String getWiseTheme() {
		return getString(R.string.wise_theme);
	}

	public boolean isEnablePay() {
		return getResources().getBoolean(R.bool.enable_pay);
	}

	/** Finishes every activity of the app that is still open. */
	public void exitActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
