// Stand-in for the AMap SDK: offline map download states (0 = not downloaded).
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {
	public static final int LOADING = 1, UNZIP = 2, WAITING = 3, PAUSE = 4, STOP = 5, SUCCESS = 6, ERROR = 7,
			EXCEPTION_AMAP = 8, EXCEPTION_NETWORK_LOADING = 9, EXCEPTION_SDCARD = 10;
}
