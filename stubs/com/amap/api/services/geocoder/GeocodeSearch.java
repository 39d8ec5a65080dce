// Stand-in for the AMap SDK: reverse geocoding through android.location.Geocoder, answered on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private static final int NO_ADDRESS = 1, GEOCODER_ERROR = 2;
	// one Geocoder for the process, as the SDK keeps one service
	private static Geocoder geocoder;
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		if (geocoder == null) geocoder = new Geocoder(context.getApplicationContext(), Locale.CHINA);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) { listener = l; }

	public void getFromLocationAsyn(final RegeocodeQuery q) {
		new Thread(() -> {
			RegeocodeResult result = null;
			int code;
			try {
				// Only the query's point reaches the lookup; this stub ignores the radius and
				// coordinate type, which AMap's service uses to bound the search and to read the
				// point.
				List<Address> list = geocoder.getFromLocation(q.point.getLatitude(), q.point.getLongitude(), 1);
				if (list == null || list.isEmpty()) {
					code = NO_ADDRESS;
				} else {
					Address a = list.get(0);
					String format = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0)
							: (a.getAdminArea() == null ? "" : a.getAdminArea()) + (a.getLocality() == null ? "" : a.getLocality());
					result = new RegeocodeResult(new RegeocodeAddress(format, a.getAdminArea(), a.getLocality()));
					code = 0;
				}
			} catch (Exception e) {
				code = GEOCODER_ERROR;
			}
			final RegeocodeResult r = result;
			final int c = code;
			main.post(() -> {
				if (listener != null) listener.onRegeocodeSearched(r, c);
			});
		}).start();
	}
}
