/*
 * Registers GPS location and GPS status listeners on a supplied LocationManager and passes
 * satellite events on to the holder. A call to a(long, float) adds the status listener and two GPS
 * update listeners, and updates for both arrive on the main looper. b() removes all three. a(int,
 * GpsStatus) handles status events: it records a time when enough satellites are in the fix, and
 * calls b(false) on the holder when GPS stops.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Iterator;

public class d {
	Context f;

	a.a_2 d;

	a e;

	public LocationManager a = null;

	LocationListener b = new e(this);

	LocationListener c = new f(this);

	private final GpsStatus.Listener g = new g(this);

	d(Context context, LocationManager locationManager,
			a.a_2 callback, a holder) {
		this.f = context;
		this.a = locationManager;
		this.e = holder;
		this.d = callback;
	}

	void a(long minTime, float minDistance) {
		try {
			Looper mainLooper = this.f.getMainLooper();
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			this.a.addGpsStatusListener(this.g);
			// Listener c follows the caller's minTime and minDistance, and listener b gets fixed 5
			// s, 0 m updates. Any exception is printed and swallowed, so a failure partway through
			// leaves the earlier registrations in place.
			this.a.requestLocationUpdates("gps", minTime,
					minDistance, this.c, mainLooper);
			this.a.requestLocationUpdates("gps", 5000L, 0.0F,
					this.b, mainLooper);

		}catch (Throwable throwable) {
			throwable.printStackTrace();
	    }
	}

	void a() {

	}

	void b() {
		if (this.c != null) {
			this.a.removeUpdates(this.c);
		}
		if (this.g != null) {
			this.a.removeGpsStatusListener(this.g);
		}
		if (this.b != null) {
			this.a.removeUpdates(this.b);
		}
	}

	void a(int event, GpsStatus gpsStatus) {

		if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int usedInFix = 0;
			int maxSatellites = gpsStatus.getMaxSatellites();
			Iterator iterator = gpsStatus.getSatellites().iterator();

			// counts satellites used in the fix, stopping once the count exceeds the maximum
			while ((iterator.hasNext()) && (usedInFix <= maxSatellites)) {
				GpsSatellite satellite = (GpsSatellite) iterator
						.next();
				if (satellite.usedInFix()) {
					usedInFix++;
				}
			}

			// Three or more satellites count as enough. For example, four used satellites stamp
			// e.i with milliseconds since boot, and two leave it unchanged.
			if (usedInFix >= 3) {
				this.e.i = SystemClock.elapsedRealtime();
			}

		}else if (event == GpsStatus.GPS_EVENT_STOPPED) {
			this.e.b(false);
		}

	}

}
