// Stand-in for the AMap SDK: location updates handed on to Android's LocationManager ("lbs" = network provider).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager lm;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();

	private LocationManagerProxy(Context context) {
		lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) { return new LocationManagerProxy(context); }

	/**
	 * Forwards to Android's LocationManager, with "lbs" mapped to its network provider, unlike the
	 * AMap SDK, which computes fixes with its own positioning service.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener l) {
		LocationListener w = new LocationListener() {
			public void onLocationChanged(Location location) { l.onLocationChanged(new AMapLocation(location)); }
			public void onStatusChanged(String p, int status, Bundle extras) { l.onStatusChanged(p, status, extras); }
			public void onProviderEnabled(String p) { l.onProviderEnabled(p); }
			public void onProviderDisabled(String p) { l.onProviderDisabled(p); }
		};
		removeUpdates(l);
		try {
			lm.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
					minTime, minDistance, w, Looper.getMainLooper());
			listeners.put(l, w);
		} catch (SecurityException | IllegalArgumentException e) {
			Log.e("LocationManagerProxy", "no location updates: " + e);
		}
	}

	public void removeUpdates(AMapLocationListener l) {
		LocationListener w = listeners.remove(l);
		if (w != null) lm.removeUpdates(w);
	}

	public void destroy() {
		for (LocationListener w : listeners.values()) lm.removeUpdates(w);
		listeners.clear();
	}
}
