// Stand-in for AMap location SDK's LocationManagerProxy (com.amap.api.location; not served by any
// registry), the device's position. The position is a setting: the system property
// "amap.location" as "latitude,longitude" (GCJ-02 degrees). Each request gets a fix on the main
// thread, then one every minTime ms until its updates are removed; the fix's address is that of
// the nearest place in the AMap search stand-in's place list. With no (or an unreadable) setting
// there is no position: the request fails with an IllegalStateException.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    public static final String LOCATION_PROPERTY = "amap.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, List<Runnable>> requests = new HashMap<AMapLocationListener, List<Runnable>>();

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(final String provider, final long minTime, float minDistance,
            final AMapLocationListener listener) {
        final LatLonPoint point = readSetting();
        Runnable fix = new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(locate(provider, point));
                // The listener may have removed its updates while handling this fix.
                List<Runnable> fixes = requests.get(listener);
                if (minTime > 0 && fixes != null && fixes.contains(this)) {
                    handler.postDelayed(this, minTime);
                }
            }
        };
        List<Runnable> fixes = requests.get(listener);
        if (fixes == null) {
            fixes = new ArrayList<Runnable>();
            requests.put(listener, fixes);
        }
        fixes.add(fix);
        handler.post(fix);
    }

    public void removeUpdates(AMapLocationListener listener) {
        List<Runnable> fixes = requests.remove(listener);
        if (fixes != null) {
            for (Runnable fix : fixes) {
                handler.removeCallbacks(fix);
            }
        }
    }

    public void destory() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(requests.keySet())) {
            removeUpdates(listener);
        }
    }

    private static LatLonPoint readSetting() {
        String value = System.getProperty(LOCATION_PROPERTY);
        try {
            String[] latLng = value.split(",");
            return new LatLonPoint(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
        } catch (RuntimeException e) {
            throw new IllegalStateException("No location: set " + LOCATION_PROPERTY + " to \"latitude,longitude\", not " + value);
        }
    }

    private static AMapLocation locate(String provider, LatLonPoint point) {
        AMapLocation location = new AMapLocation(provider);
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        location.setTime(System.currentTimeMillis());
        List<PlaceList.Place> places = PlaceList.within(point, Double.MAX_VALUE);
        if (!places.isEmpty()) {
            PlaceList.Place nearest = places.get(0);
            location.address = nearest.province + (nearest.city.equals(nearest.province) ? "" : nearest.city)
                    + nearest.district + nearest.poi.getSnippet();
            location.province = nearest.province;
            location.city = nearest.city;
            location.district = nearest.district;
        }
        return location;
    }
}
