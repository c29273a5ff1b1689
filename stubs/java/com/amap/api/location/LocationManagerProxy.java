/*
 * Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy: one proxy per
 * application, whose requests run on Android's LocationManager (see class a).
 */
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {

	private static LocationManagerProxy instance;

	private final Context context;

	private final a engine;

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.engine = new a(context);
	}

	/**
	 * The application's proxy; a new one after destroy().
	 */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new LocationManagerProxy(application);
		}
		return instance;
	}

	/**
	 * Whether the next requestLocationData also uses GPS.
	 */
	public void setGpsEnable(boolean enable) {
		engine.setGpsEnable(enable);
	}

	/**
	 * Fixes go to the listener at most every minTime ms or after minDistance m ("lbs" is network
	 * positioning).
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		engine.request(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		engine.remove(listener);
	}

	/**
	 * Stops every request; getInstance gives a new proxy afterwards.
	 */
	public void destroy() {
		engine.stop();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}
}
