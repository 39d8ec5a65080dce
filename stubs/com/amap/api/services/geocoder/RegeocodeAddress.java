// Stand-in for the AMap SDK: the address found by a reverse geocode.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress, province, city;

	RegeocodeAddress(String formatAddress, String province, String city) {
		this.formatAddress = formatAddress;
		this.province = province;
		this.city = city;
	}

	public String getFormatAddress() { return formatAddress; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
}
