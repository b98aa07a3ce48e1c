// Stand-in for AMap search SDK's RegeocodeQuery (com.amap.api.services; not served by any
// registry): a reverse geocoding request, a point and a radius in metres.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;
    private final float radius;

    /** latLonType names the coordinate system; the place list is in the one the app asks for ("autonavi"). */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
