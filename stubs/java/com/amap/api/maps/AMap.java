/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.AMap. The app shows no map; it only
 * implements AMap.OnMapLoadedListener (MainIndexActivity), so only that interface is here.
 */
package com.amap.api.maps;

public final class AMap {

	private AMap() {
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}
}
