// Stand-in for the AMap SDK: an offline map province (itself a downloadable item) with its cities.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince extends OfflineMapCity {
	private final ArrayList<OfflineMapCity> cities = new ArrayList<>();

	public void setProvinceName(String name) { setCity(name); }
	public String getProvinceName() { return getCity(); }
	public ArrayList<OfflineMapCity> getCityList() { return cities; }
}
