/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient, working on Android's
 * LocationManager: the network provider, and GPS too when the option's priority asks for it.
 * Each fix is handed to the listeners as a BDLocation on the main thread.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;

	private final LocationManager locationManager;

	private final Handler mainHandler;

	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	private boolean started;

	/**
	 * Periodic fixes after start().
	 */
	private final LocationListener updates = newListener();

	/**
	 * One-off fixes for requestLocation(); a listener of its own, since a request with the same
	 * listener would replace the periodic one.
	 */
	private final LocationListener single = newListener();

	public LocationClient(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mainHandler = new Handler(context.getMainLooper());
	}

	private LocationListener newListener() {
		return new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				deliver(location);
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
	}

	/**
	 * Takes effect at the next start() or requestLocation().
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * With a scan span of 1000 ms or more, fixes then arrive at that interval. Failures, such as
	 * a missing provider or permission, are only printed.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.scanSpan >= 1000) {
			for (String provider : providers()) {
				try {
					locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates,
							context.getMainLooper());
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(updates);
		locationManager.removeUpdates(single);
	}

	/**
	 * Asks for one fix; only while started. Unless the cache is disabled, the last known network
	 * fix answers at once when there is one.
	 */
	public void requestLocation() {
		if (!started) {
			return;
		}
		if (!option.cacheDisabled) {
			Location last = null;
			try {
				last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			if (last != null) {
				deliver(last);
				return;
			}
		}
		for (String provider : providers()) {
			try {
				locationManager.requestSingleUpdate(provider, single, context.getMainLooper());
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.NETWORK_PROVIDER);
		if (option.priority == 1) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		return providers;
	}

	private void deliver(final Location fix) {
		final BDLocation location = new BDLocation(fix);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
