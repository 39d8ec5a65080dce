// Stand-in for the AMap SDK: an Android location fix with its AMap error state.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.maps.AMapException;

public class AMapLocation extends Location {
	private final AMapException error;

	public AMapLocation(Location l) {
		super(l);
		error = new AMapException();
	}

	public AMapException getAMapException() { return error; }
}
