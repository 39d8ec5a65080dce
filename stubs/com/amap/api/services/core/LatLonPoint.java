// Stand-in for the AMap SDK: a latitude/longitude point for search calls.
package com.amap.api.services.core;

public class LatLonPoint {
	private final double lat, lon;

	public LatLonPoint(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public double getLatitude() { return lat; }
	public double getLongitude() { return lon; }
}
