// Part of the stand-in for AMap's online search (com.amap.api.services; not served by any
// registry), not an AMap class: the places the searches answer from, read from places.tsv beside
// this class on the class path.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaceList {

    public static class Place {
        public final PoiItem poi;
        public final String category;
        public final String province;
        public final String city;
        public final String district;

        Place(PoiItem poi, String category, String province, String city, String district) {
            this.poi = poi;
            this.category = category;
            this.province = province;
            this.city = city;
            this.district = district;
        }
    }

    private static List<Place> places;

    private static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<Place>();
            try (InputStream in = PlaceList.class.getResourceAsStream("places.tsv")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    LatLonPoint point = new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
                    PoiItem poi = new PoiItem(String.valueOf(list.size() + 1), point, f[0], f[2]);
                    list.add(new Place(poi, f[1], f[5], f[6], f[7]));
                }
            } catch (IOException e) {
                throw new IllegalStateException("places.tsv cannot be read", e);
            }
            places = list;
        }
        return places;
    }

    /** Metres between two points on the earth's surface. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The places within radius metres of center, nearest first. */
    public static List<Place> within(final LatLonPoint center, double radius) {
        List<Place> found = new ArrayList<Place>();
        for (Place place : all()) {
            if (distance(center, place.poi.getLatLonPoint()) <= radius) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place p1, Place p2) {
                return Double.compare(distance(center, p1.poi.getLatLonPoint()),
                        distance(center, p2.poi.getLatLonPoint()));
            }
        });
        return found;
    }
}
