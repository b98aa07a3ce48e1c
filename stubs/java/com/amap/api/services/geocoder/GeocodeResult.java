// Stand-in for AMap search SDK's GeocodeResult (com.amap.api.services; not served by any
// registry). The app makes no forward geocoding request; it appears only in the listener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
