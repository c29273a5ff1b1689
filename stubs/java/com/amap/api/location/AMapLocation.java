/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: an Android Location
 * (latitude, longitude, accuracy, provider, time) plus the address of the place. The address
 * fields come from Android's Geocoder when it gave an answer for the fix; otherwise they are
 * empty strings.
 */
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

	private final AMapLocException exception;

	private final String country;

	private final String province;

	private final String city;

	private final String district;

	private final String road;

	private final String poiName;

	private final String address;

	/**
	 * A fix (error code 0) from the given provider; place is the Geocoder's answer for it, or
	 * null when there is none.
	 */
	AMapLocation(Location fix, String provider, Address place) {
		super(fix);
		setProvider(provider);
		exception = new AMapLocException(0);
		if (place == null) {
			country = "";
			province = "";
			city = "";
			district = "";
			road = "";
			poiName = "";
			address = "";
		} else {
			country = text(place.getCountryName());
			province = text(place.getAdminArea());
			city = text(place.getLocality());
			district = text(place.getSubLocality());
			road = text(place.getThoroughfare());
			poiName = text(place.getFeatureName());
			StringBuilder lines = new StringBuilder();
			for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
				if (lines.length() > 0) {
					lines.append(' ');
				}
				lines.append(text(place.getAddressLine(i)));
			}
			address = lines.toString();
		}
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getCountry() {
		return country;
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

	public String getRoad() {
		return road;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Android's Address carries no city code, so this is always empty.
	 */
	public String getCityCode() {
		return "";
	}

	/**
	 * Android's Address carries no administrative-area code, so this is always empty.
	 */
	public String getAdCode() {
		return "";
	}
}
