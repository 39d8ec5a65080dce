// Stand-in for the AMap SDK: one offline map item (a city) with its download state and progress.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private String city, url;
	private long size;
	private int completeCode, state;

	public void setCity(String city) { this.city = city; }
	public String getCity() { return city; }
	public void setSize(long size) { this.size = size; }
	public long getSize() { return size; }
	public void setCompleteCode(int code) { completeCode = code; }
	public int getcompleteCode() { return completeCode; }
	public void setState(int state) { this.state = state; }
	public int getState() { return state; }
	public void setUrl(String url) { this.url = url; }
	public String getUrl() { return url; }
}
