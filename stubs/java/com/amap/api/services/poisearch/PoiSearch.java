// Stand-in for AMap's online POI search (com.amap.api.services; not served by any registry). It
// answers from the shipped place list (PlaceList): the places inside the bound (a circle) whose
// category is one of the query's ('|'-separated) and whose name holds the keyword, nearest first,
// at most a page. The answer comes on the main thread with code 0 (success), as from the online
// service.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private int pageSize = 20;

        public Query(String keyword, String category) {
            this.keyword = keyword;
            this.category = category;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    /** A circle: its center and radius in metres. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }

        public LatLonPoint getCenter() {
            return center;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> categories = Arrays.asList(query.category.split("\\|"));
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                for (PlaceList.Place place : PlaceList.within(bound.center, bound.radius)) {
                    if (pois.size() < query.pageSize && categories.contains(place.category)
                            && place.poi.getTitle().contains(query.keyword)) {
                        pois.add(place.poi);
                    }
                }
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(pois, bound), 0);
                }
            }
        });
    }
}
