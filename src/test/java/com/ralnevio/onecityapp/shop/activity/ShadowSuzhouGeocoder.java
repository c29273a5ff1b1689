/*
 * Robolectric shadow for Geocoder that reports the service as present and answers every reverse
 * lookup with one address in 江苏省, 苏州市, whatever coordinates or result limit are passed.
 */
package com.ralnevio.onecityapp.shop.activity;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** For tests only: the host's geocoder as it answers for a place in Suzhou. */
@Implements(Geocoder.class)
public class ShadowSuzhouGeocoder {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address place = new Address(Locale.SIMPLIFIED_CHINESE);
		place.setAdminArea("江苏省");
		place.setLocality("苏州市");
		// A single-element list, so a caller reading the first result gets this place.
		return Collections.singletonList(place);
	}
}
