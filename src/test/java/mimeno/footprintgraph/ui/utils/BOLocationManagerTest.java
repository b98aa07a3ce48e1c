package mimeno.footprintgraph.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BOLocationManagerTest {
    private final List<Object> geocoded = new ArrayList<>();
    private final List<Integer> searched = new ArrayList<>();

    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
    }

    private BOLocationManager locate(String latLng) {
        System.setProperty("amap.location", latLng);
        geocoded.clear();
        searched.clear();
        BOLocationManager manager = new BOLocationManager(RuntimeEnvironment.getApplication());
        manager.setBOLMReGeocodeListener(poiItem -> geocoded.add(poiItem == null ? "none" : poiItem));
        manager.setBOLMPOISerarchListener(searched::add);
        manager.setBOLMLocationListener(new BOLocationManager.BOLMLocationListener() {
            @Override
            public void onBOLocationChanged(AMapLocation aLocation) {
            }

            @Override
            public void onBoLocationFailed() {
            }
        });
        manager.startLocation();
        TestSupport.waitFor(() -> !geocoded.isEmpty() && !searched.isEmpty());
        return manager;
    }

    /** Reverse geocoding and POI search widen their radius by 50 m up to 800 m, then reset to 50 m. */
    @Test
    public void radiusGrowsUntilEnoughPlacesOrTheCap() {
        // At a cafe: the cafe is found at once; fewer than 15 places exist, so the POI search runs
        // to 800 m and keeps the 10 places of its categories, nearest first.
        BOLocationManager manager = locate("39.98010,116.31010");
        assertEquals("青松咖啡", ((PoiItem) geocoded.get(0)).getTitle());
        assertEquals(39.98010, manager.getLatLonPoint().getLatitude(), 1e-9);
        assertEquals(Integer.valueOf(BOLocationManager.Code_POISearch_Success), searched.get(0));
        assertEquals(10, manager.getPoiItems().size());
        assertEquals("青松咖啡", manager.getPoiItems().get(0).getTitle());
        assertEquals(50f, manager.getRadiusPOISearch(), 0f);
        assertEquals(50f, manager.getRadiusReGeocode(), 0f);

        // Far from every place: reverse geocoding gives up at 800 m with null; the POI search at
        // the cap still succeeds, with no places.
        manager = locate("40.50000,116.30000");
        assertEquals("none", geocoded.get(0));
        assertEquals(Integer.valueOf(BOLocationManager.Code_POISearch_Success), searched.get(0));
        assertTrue(manager.getPoiItems().isEmpty());
        assertEquals(50f, manager.getRadiusReGeocode(), 0f);
        assertEquals(1, geocoded.size());
    }
}
