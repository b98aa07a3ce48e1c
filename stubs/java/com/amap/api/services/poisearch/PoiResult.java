// Stand-in for AMap search SDK's PoiResult (com.amap.api.services; not served by any registry):
// the places a POI search found, nearest first, and the bound it searched.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

    private final ArrayList<PoiItem> pois;
    private final PoiSearch.SearchBound bound;

    public PoiResult(ArrayList<PoiItem> pois, PoiSearch.SearchBound bound) {
        this.pois = pois;
        this.bound = bound;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    public PoiSearch.SearchBound getBound() {
        return bound;
    }
}
