/*
 * Stand-in for the AMap location SDK's location engine (the class its fragment d.java calls `a`),
 * the work behind LocationManagerProxy. It runs on Android's own LocationManager: the network
 * provider for "lbs" requests, and GPS too, through d, when GPS is enabled. Each fix is looked up
 * in Android's Geocoder on a worker thread and handed to the listeners as an AMapLocation on the
 * main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class a {

	private final Context context;

	private final LocationManager locationManager;

	private final Handler mainHandler;

	private final ArrayList<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	/**
	 * The callback d's GPS listeners hand their fixes to.
	 */
	final a_2 callback = new a_2();

	/**
	 * The GPS side, made on the first request with GPS enabled.
	 */
	private d gps;

	private boolean gpsEnabled;

	/**
	 * Whether GPS updates are running; see b(boolean).
	 */
	private boolean gpsRunning;

	/**
	 * elapsedRealtime of the last GPS status with at least three satellites in the fix (set by
	 * d), 0 when there is none.
	 */
	long i;

	private String provider;

	private long minTime;

	/**
	 * Time of the last GPS fix handed on. Both of d's GPS listeners report the same fixes.
	 */
	private long lastGpsFix;

	/**
	 * Network fixes. While GPS is running and has had satellites in the fix within the requested
	 * interval, they are dropped: the GPS fixes are the finer ones.
	 */
	private final LocationListener network = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (gpsRunning && i != 0 && SystemClock.elapsedRealtime() - i < minTime) {
				return;
			}
			deliver(location, provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	a(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mainHandler = new Handler(context.getMainLooper());
	}

	void setGpsEnable(boolean enable) {
		gpsEnabled = enable;
	}

	/**
	 * Starts (or restarts with the new interval and distance) the updates for the listener.
	 * "lbs" is the network provider; any other name is taken as an Android provider name.
	 * Failures, such as a missing provider or permission, are only printed, as in d.
	 */
	void request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		this.provider = provider;
		this.minTime = minTime;
		String source = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		try {
			locationManager.removeUpdates(network);
			locationManager.requestLocationUpdates(source, minTime, minDistance, network,
					context.getMainLooper());
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		stopGps();
		if (gpsEnabled) {
			if (gps == null) {
				gps = new d(context, locationManager, callback, this);
			}
			b(true);
			gps.a(minTime, minDistance);
		}
	}

	void remove(AMapLocationListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty()) {
			stop();
		}
	}

	void stop() {
		listeners.clear();
		locationManager.removeUpdates(network);
		stopGps();
	}

	private void stopGps() {
		if (gps != null && gpsRunning) {
			try {
				gps.b();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		b(false);
	}

	/**
	 * Records whether GPS updates are running. d calls b(false) when the GPS engine stops; the
	 * satellite time is then void.
	 */
	void b(boolean running) {
		gpsRunning = running;
		if (!running) {
			i = 0;
		}
	}

	private void deliver(final Location fix, final String provider) {
		new Thread("amap-location") {
			@Override
			public void run() {
				final AMapLocation location = new AMapLocation(fix, provider, lookUp(fix));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
							listener.onLocationChanged(location);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * The Geocoder's first answer for the fix, or null when the device has no Geocoder, it has
	 * no answer or it fails. Place names are asked for in Chinese, as the app's area lists are.
	 */
	private Address lookUp(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> places = new Geocoder(context, Locale.SIMPLIFIED_CHINESE)
					.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return places == null || places.isEmpty() ? null : places.get(0);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * The callback d's GPS listeners (e and f) hand their fixes to.
	 */
	class a_2 {

		void a(Location location) {
			if (location.getTime() == lastGpsFix) {
				return;
			}
			lastGpsFix = location.getTime();
			deliver(location, LocationManager.GPS_PROVIDER);
		}
	}
}
