/*
 * Stand-in for a class of the AMap location SDK that its fragment d.java uses: the GPS status
 * listener d registers. It hands each event, with the current GpsStatus, to d.a(int, GpsStatus).
 */
package com.amap.api.location;

import android.location.GpsStatus;

class g implements GpsStatus.Listener {

	private final d a;

	g(d owner) {
		this.a = owner;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		GpsStatus status = this.a.a.getGpsStatus(null);
		this.a.a(event, status);
	}
}
