// Stand-in for AMap's online geocoding service (com.amap.api.services; not served by any
// registry). Reverse geocoding answers from the shipped place list (PlaceList): the places within
// the query's radius of its point, nearest first. The answer comes on the main thread with code 0
// (success), as from the online service.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> pois = new ArrayList<PoiItem>();
                for (PlaceList.Place place : PlaceList.within(query.getPoint(), query.getRadius())) {
                    pois.add(place.poi);
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(pois)), 0);
                }
            }
        });
    }
}
