// Stand-in for the AMap SDK: result of a forward geocode (not used by the app).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
