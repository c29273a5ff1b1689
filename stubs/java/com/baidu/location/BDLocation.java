/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix from Android's
 * LocationManager. The address fields come from Android's Geocoder when the option asks for
 * addresses and the Geocoder gave an answer; otherwise they are empty strings.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

	private final double latitude;

	private final double longitude;

	private final String province;

	private final String city;

	private final String district;

	private final String addrStr;

	BDLocation(Location fix, Address place) {
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
		if (place == null) {
			province = "";
			city = "";
			district = "";
			addrStr = "";
		} else {
			province = text(place.getAdminArea());
			city = text(place.getLocality());
			district = text(place.getSubLocality());
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
				if (lines.length() > 0) {
					lines.append(' ');
				}
				lines.append(text(place.getAddressLine(i)));
			}
			addrStr = lines.toString();
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
