/*
 * Gets one AMap location fix and then looks up what is near it. startLocation asks for both GPS
 * and network updates. The first error-free fix in onLocationChanged stops updates, stores the
 * point, and starts a reverse geocode and a POI search in parallel. Each search retries from its
 * own callback, widening its radius by 50 m per attempt until it succeeds or reaches 800 m. It
 * then resets the radius to 50 m and reports to its listener. The point, the POI list and both
 * radii are instance state shared by these callbacks, so read them through the getters after the
 * matching listener fires.
 */
package mimeno.footprintgraph.ui.utils;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.List;

/**
 * 通用高德定位类
 *
 */
public class BOLocationManager implements AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

    /**
     * Created lazily in startLocation and nulled in stopLocation, so each start after a stop gets
     * a fresh proxy instance.
     */
    private LocationManagerProxy mAMapLocManager = null;

    private Context context;

    // POI 检索结果
    private List<PoiItem> poiItems;

    // 逆地址编码起点位置
    private LatLonPoint latLonPoint;

    /**
     * Created on the first reverse-geocode request with this object registered as its listener;
     * later requests reuse it.
     */
    private GeocodeSearch geocoderSearch;

    /**
     * POI 检索半径 M
     */
    private final float radiusPOISearchOffset = 50f;
    /**
     * Current POI search radius: starts at the 50 m step, grows by one step per retry, and returns
     * to 50 m on success or when the search gives up.
     */
    private float radiusPOISearch = radiusPOISearchOffset;
    private static final float MAX_RADIO_POI_SEARCH_OFFSET = 800;


    /**
     * 逆地址编码检索半径
     */
    private final float radiusReGeocodeOffset = 50f;
    /**
     * Same scheme as the POI radius, applied to reverse geocoding: 50, 100, ... up to 800 m.
     */
    private float radiusReGeocode = radiusReGeocodeOffset;
    private static final float MAX_RADIUS_REGEOCODE = 800;

    /**
     * POI 检索结果: 成功
     */
    public static final int Code_POISearch_Success = 100;

    /**
     * POI 检索结果: 失败
     */
    public static final int Code_POISearch_Failed = 101;


    /**
     * 最近一次定位是否来自模拟位置
     */
    private boolean isFromMockPosition = false;


    public BOLocationManager(Context context) {
        this.context = context;
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        try {
            // 进行定位
            if (mAMapLocManager == null) {
                mAMapLocManager = LocationManagerProxy.getInstance(this.context);
            }
            // 同时请求 GPS 与网络定位，间隔 1000 毫秒，距离间隔 0 米
            mAMapLocManager.requestLocationData(
                    "gps", 1000, 0, this);
            // Both providers report to this object, so whichever delivers the first good fix is
            // used; onLocationChanged then stops both.
            mAMapLocManager.requestLocationData(
                    "lbs", 1000, 0, this);
        } catch (Exception e) {
            // Any exception while getting the proxy or registering requests is reported as a
            // failed fix, and no retry follows.
            if (locationListener != null)
                locationListener.onBoLocationFailed();
        }

    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (mAMapLocManager != null) {
            mAMapLocManager.removeUpdates(this);
            // A destroyed proxy is dropped, which is why startLocation must fetch a new instance.
            mAMapLocManager.destory();
        }
        mAMapLocManager = null;
    }


    /**
     * 获取 POI 检索结果
     */

    public List<PoiItem> getPoiItems() {
        return poiItems;
    }


    /**
     * 获取地址经纬度
     */
    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    /**
     * 发起逆地址编译请求
     */
    private void requestReGeocode(LatLonPoint point, float radius) {

        if (geocoderSearch == null) {
            geocoderSearch = new GeocodeSearch(context);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
        // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(point, radius, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 动态检索数据
     *
     * @param point
     * @param radis
     */
    private void requestPOISearch(LatLonPoint point, float radis) {
        // Empty keyword with three category types. Each call builds a new PoiSearch, so every
        // retry reports to onPoiSearched separately.
        PoiSearch.Query query = new PoiSearch.Query("", "生活服务|餐饮服务|商务住宅");
        query.setPageSize(40);// 设置每页最多返回多少条poiitem
        PoiSearch poiSearch = new PoiSearch(context, query);
        // The radius is truncated to whole metres here.
        poiSearch.setBound(new PoiSearch.SearchBound(point, (int) radis));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }


    /**
     * 定位监听器
     */

    private BOLMLocationListener locationListener;

    public void setBOLMLocationListener(BOLMLocationListener listener) {
        locationListener = listener;
    }

    public interface BOLMLocationListener {
        // 定位成功
        void onBOLocationChanged(AMapLocation aLocation);

        // 定位失败
        void onBoLocationFailed();
    }

    /**
     * 逆地址编译监听器
     */

    private BOLMReGeocodeListener geocodeListener;

    public void setBOLMReGeocodeListener(BOLMReGeocodeListener listener) {
        geocodeListener = listener;
    }

    public interface BOLMReGeocodeListener {
        void onBORegeocodeSearched(PoiItem poiItem);

    }

    /**
     * 逆地址编译失败从新搜索
     *
     * @param result
     */
    public void retryReGeocode(RegeocodeResult result) {
        // Without a listener or a result, no retry is issued and the radius is left unchanged, so
        // the search chain ends without any callback.
        if (geocodeListener == null
                || result == null)
            return;
        // The retry reuses the point of the failed query, so the center stays fixed while only the
        // radius grows.
        LatLonPoint center = result.getRegeocodeQuery().getPoint();
        radiusReGeocode += radiusReGeocodeOffset;
        requestReGeocode(center, radiusReGeocode);
    }

    public void resetReGeocodeEngine() {
        radiusReGeocode = radiusReGeocodeOffset;
    }

    public float getRadiusReGeocode() {
        return radiusReGeocode;
    }

    /**
     * POI 检索监听器
     */
    private BOLMPOISerarchListener searchListener;

    public interface BOLMPOISerarchListener {
        void onBOPoiSearched(int resultCode);
    }

    public void setBOLMPOISerarchListener(BOLMPOISerarchListener listener) {
        searchListener = listener;
    }

    /**
     * POI 检索失败从新搜索
     */
    public void retryPOISearch(PoiResult data) {
        if (searchListener == null
                || data == null) return;
        // The center comes from the bound of the failed result, keeping the same point across
        // retries.
        LatLonPoint center = data.getBound().getCenter();
        radiusPOISearch += radiusPOISearchOffset;
        requestPOISearch(center, radiusPOISearch);
    }

    public void resetPOISearchEngine() {
        radiusPOISearch = radiusPOISearchOffset;
    }

    public float getRadiusPOISearch() {
        return radiusPOISearch;
    }

    /**
     * 最近一次定位是否来自模拟位置
     */
    public boolean isFromMockPosition() {
        return isFromMockPosition;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only fixes with error code 0 count. A null location is ignored entirely; a non-null one
        // with an error reports failure and leaves updates running.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            // The mock-provider flag is read only on API level 18 and above; older devices keep
            // the previous value of the field.
            if (Build.VERSION.SDK_INT >= 18)
                isFromMockPosition = aMapLocation.isFromMockProvider();
            latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());

            // 停止定位
            stopLocation();
            // 动态搜索
            requestReGeocode(latLonPoint, getRadiusReGeocode());
            // Both searches start from the raw fix. A reverse-geocode success later overwrites
            // latLonPoint, but the POI search keeps the point it was given.
            requestPOISearch(latLonPoint, getRadiusPOISearch());
            if (locationListener != null)
                locationListener.onBOLocationChanged(aMapLocation);
        } else if (aMapLocation != null) {
            if (locationListener != null)
                locationListener.onBoLocationFailed();
        }

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Success needs at least one POI in the address; an address without POIs counts as a
        // failure. Failed attempts run at 50, 100, ... 800 m. A retry fires only while the radius
        // is below 800, so the sixteenth failure, at 800 m, ends the chain.
        if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getPois() != null
                && result.getRegeocodeAddress().getPois().size() > 0) {
            resetReGeocodeEngine();
            PoiItem item = result.getRegeocodeAddress().getPois().get(0);
            // The stored point is replaced by the first returned POI's coordinates, so from now on
            // getLatLonPoint returns that place rather than the raw fix.
            latLonPoint = item.getLatLonPoint();
            if (geocodeListener != null)
                geocodeListener.onBORegeocodeSearched(item);
        } else {
            // 逆编码取距离大概800米内最近的点
            if (radiusReGeocode < MAX_RADIUS_REGEOCODE && result != null)
                retryReGeocode(result);
            else {
                // At the 800 m cap or on a null result the engine resets and the listener receives null.
                resetReGeocodeEngine();
                if (geocodeListener != null)
                    geocodeListener.onBORegeocodeSearched(null);
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {

        // POI success needs at least 15 results; fewer counts as failure and widens the search.
        // For example, 9 hits at 50 m lead to a retry at 100 m.
        if (code == 0 && result != null && result.getPois() != null && result.getPois().size() >= 15) {
            resetPOISearchEngine();
            poiItems = result.getPois();
            if (searchListener != null)
                searchListener.onBOPoiSearched(Code_POISearch_Success);
        } else {
            // 半径超过800时取出上面返回来的这些店
            if (radiusPOISearch < MAX_RADIO_POI_SEARCH_OFFSET && result != null)
                retryPOISearch(result);
            else {
                // Reached at the 800 m cap or on a null result; the radius goes back to 50 m
                // before reporting.
                resetPOISearchEngine();

                // At the cap, whatever the last search returned is reported as success even below
                // 15 items, including an empty list.
                if (code == 0 && result != null && result.getPois() != null) {
                    poiItems = result.getPois();
                    if (searchListener != null)
                        searchListener.onBOPoiSearched(Code_POISearch_Success);
                } else {
                    // The previous list is cleared in place. Because getPoiItems hands out the
                    // same reference, callers holding it see it emptied.
                    if (poiItems != null)
                        poiItems.clear();
                    if (searchListener != null)
                        searchListener.onBOPoiSearched(Code_POISearch_Failed);
                }
            }
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

    }

}
