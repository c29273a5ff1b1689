/*
 * Stand-in for a class of the AMap location SDK that its fragment d.java uses: the GPS listener
 * d registers at the interval and distance the caller asked for. It hands each fix to d's callback
 * (a.a_2).
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class f implements LocationListener {

	private final d a;

	f(d owner) {
		this.a = owner;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.a.d.a(location);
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
}
