/*
 * Robolectric test of the route screen, which plots one user's footprints for a time span on a
 * map. The open helper starts the activity for today's span and returns its map. The test reads
 * the markers and camera of that map, first for a user with three footprints, then for a user with
 * none after a device position is set through a system property.
 */
package mimeno.footprintgraph.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.content.Intent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import mimeno.footprintgraph.ui.utils.TimeUtils;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FootprintLocusActivityTest {

    /**
     * Without this, the position set through this property would carry over into later tests in
     * the same JVM.
     */
    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
    }

    /**
     * Starts the screen with today's span (morning to night) and the user id parsed as a Guid. It
     * expects a dialog to be showing right after setup, then returns the map.
     */
    private static AMap open(String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootprintLocusActivity.class)
                .putExtra("beginTime", TimeUtils.getTimesMorning())
                .putExtra("endTime", TimeUtils.getTimesNight())
                .putExtra("userId", Guid.parse(userId));
        FootprintLocusActivity activity = Robolectric.buildActivity(FootprintLocusActivity.class, intent).setup().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ((MapView) activity.findViewById(R.id.locus_map)).getMap();
    }

    /** A user's footprints of the day as numbered markers; with none, the device's place. */
    @Test
    public void routeShowsTheFootprintsOrTheDevicePosition() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        String alice = HistoryFragmentTest.id(backend, "alice@acme.example");
        HistoryFragmentTest.footprint(backend, alice, 30, 39.98010, 116.31010);
        HistoryFragmentTest.footprint(backend, alice, 20, 39.98250, 116.30900);
        HistoryFragmentTest.footprint(backend, alice, 10, 39.97700, 116.31400);

        AMap map = open(alice);
        // One marker per footprint, added once the asynchronous load answers.
        TestSupport.waitFor(() -> map.getMapScreenMarkers().size() == 3);
        // The bounds of the three points are shown.
        assertEquals(39.97975, map.getCameraPosition().target.latitude, 0.001);
        // The camera is centred on the bounds of the three points. Latitudes 39.97700..39.98250
        // give a centre of 39.97975, and longitudes 116.30900..116.31400 give 116.3115, each
        // checked within 0.001.
        assertEquals(116.3115, map.getCameraPosition().target.longitude, 0.001);

        // The device position for the empty case, given as "latitude,longitude".
        System.setProperty("amap.location", "39.98010,116.31010");
        AMap empty = open(HistoryFragmentTest.id(backend, "bob@acme.example"));
        // Bob has no footprints today, so a single marker for the device's place is expected, with
        // the place found there as its snippet and a zoom of 18.
        TestSupport.waitFor(() -> empty.getMapScreenMarkers().size() == 1);
        List<Marker> markers = empty.getMapScreenMarkers();
        assertEquals("青松咖啡(示例路1号)", markers.get(0).getSnippet());
        assertEquals(18f, empty.getCameraPosition().zoom, 0.01f);
    }
}
