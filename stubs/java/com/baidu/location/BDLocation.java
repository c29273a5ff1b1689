/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix from Android's
 * LocationManager (the app reads its position only).
 */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final double latitude;

	private final double longitude;

	BDLocation(Location fix) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
