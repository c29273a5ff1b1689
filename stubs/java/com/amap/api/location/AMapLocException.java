/*
 * Stand-in for the AMap location SDK's exception type, returned by
 * AMapLocation.getAMapException(). Error code 0 means the location is a fix.
 */
package com.amap.api.location;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
