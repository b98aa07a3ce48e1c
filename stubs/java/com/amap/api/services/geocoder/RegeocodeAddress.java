// Stand-in for AMap search SDK's RegeocodeAddress (com.amap.api.services; not served by any
// registry): the places found around a point, nearest first.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

    private final List<PoiItem> pois;

    public RegeocodeAddress(List<PoiItem> pois) {
        this.pois = pois;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
