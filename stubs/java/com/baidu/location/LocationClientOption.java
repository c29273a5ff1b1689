/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption: the settings
 * LocationClient reads when it starts or is asked for a fix.
 */
package com.baidu.location;

public class LocationClientOption {

	int priority;

	String addrType;

	int scanSpan;

	boolean cacheDisabled;

	/**
	 * 1 asks for GPS first, so GPS is used besides the network provider; any other value uses
	 * the network provider alone.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Kept only: the app reads no address from a fix.
	 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/**
	 * Android gives WGS-84 coordinates only and this stand-in does not convert them, whatever
	 * coordinate type is asked for.
	 */
	public void setCoorType(String coorType) {
	}

	/**
	 * 1000 ms or more: fixes arrive at that interval after start(). Less: one fix per
	 * requestLocation().
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/**
	 * When disabled, requestLocation() always waits for a new fix instead of answering with the
	 * last known one.
	 */
	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}

	/**
	 * POI details come only with POI requests, which the app never makes.
	 */
	public void setPoiExtraInfo(boolean extraInfo) {
	}
}
