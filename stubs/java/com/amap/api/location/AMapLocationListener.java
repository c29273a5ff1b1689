/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener. It extends
 * Android's LocationListener, whose methods the app's listener also implements.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
