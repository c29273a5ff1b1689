/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocationListener. LocationClient
 * calls onReceiveLocation with each fix; onReceivePoi is for POI requests, which the app never
 * makes, so this stand-in never calls it.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poi);
}
