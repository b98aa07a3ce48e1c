// Stand-in for AMap search SDK's PoiItemDetail (com.amap.api.services; not served by any
// registry). The app asks for no place details; the type appears only in the POI listener.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
