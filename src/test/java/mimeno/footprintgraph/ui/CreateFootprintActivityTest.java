/*
 * Runs a check-in end to end from the host's MainActivity. openModule builds a signed-in
 * MainActivity and clicks the footprint module's entry. After each test the location property is
 * cleared and that activity destroyed. The test then drives CreateFootprintActivity: the location
 * comes from the amap.location system property, a place is picked in SelectedAddressActivity, and
 * a photo is written to the camera Uri. A colleague comes back from PickFriendsActivity, and
 * submitting is refused while mock locations are allowed. Finally the backend's footprint record
 * and the image hub are checked. Each screen is built on its own, so results reach
 * CreateFootprintActivity only through receiveResult.
 */
package mimeno.footprintgraph.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.PickFriendsActivity;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.app.MainActivity;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CreateFootprintActivityTest {

    private static ActivityController<MainActivity> mainController;

    @After
    public void clearLocation() {
        // The test feeds the location through this property; clearing it keeps it from carrying
        // into later tests.
        System.clearProperty("amap.location");
        closeModule();
    }

    /** MainActivity after sign-in with the FootprintGraph module shown. */
    static MainActivity openModule() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isLoginCompleted", true);
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = mainController.get();
        ViewGroup modules = (ViewGroup) main.findViewById(mimeno.app.R.id.main_modules);
        // Each child of main_modules is cast to TextView, and every child whose text equals the
        // footprint home title is clicked.
        for (int i = 0; i < modules.getChildCount(); i++) {
            if (main.getString(R.string.title_footprint_home).equals(((TextView) modules.getChildAt(i)).getText().toString())) {
                modules.getChildAt(i).performClick();
            }
        }
        TestSupport.waitFor(() -> true);
        return main;
    }

    /** Located, another place chosen, a photo and a colleague added, submitted to the stub. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void checkInUploadsThePhotoAndCreatesTheFootprint() throws Exception {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        System.setProperty("amap.location", "39.98010,116.31010");
        MainActivity main = openModule();
        // The title bar's create button must open the form with FootprintNum 1.
        tap(titleView(main, main.getString(R.string.create_footprint)));
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(1, start.getIntExtra("FootprintNum", 0));

        CreateFootprintActivity activity = Robolectric.buildActivity(CreateFootprintActivity.class, start).setup().get();
        // A dialog is already showing once setup ends; the form is filled behind it.
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(expired.isShowing());
        TextView address = (TextView) activity.findViewById(R.id.tv_address);
        TextView time = (TextView) activity.findViewById(R.id.tv_time);
        // The address and time fill in asynchronously after locating, and the next-address arrow
        // appears with them.
        TestSupport.waitFor(() -> "青松咖啡".equals(address.getText().toString()) && time.getText().length() > 0
                && activity.findViewById(R.id.iv_next_address).getVisibility() == View.VISIBLE);

        // Another place.
        tap(activity.findViewById(R.id.rl_address));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        SelectedAddressActivity places = Robolectric.buildActivity(SelectedAddressActivity.class, pick).setup().get();
        ListView list = (ListView) places.findViewById(R.id.selected_address_list);
        // The picker lists ten nearby places; choosing position 1 must close it at once with the
        // place as its result.
        assertEquals(10, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertTrue(places.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(places).getResultIntent());
        assertEquals("晨光便利店", address.getText().toString());

        // A photo from the camera.
        GridView grid = (GridView) activity.findViewById(R.id.image_gv);
        // Grid cell 0 starts the camera with a target Uri in the uri extra.
        grid.performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        Uri uri = camera.getParcelableExtra("uri");
        try (FileOutputStream out = new FileOutputStream(new File(uri.getPath()))) {
            // With no camera, the test writes a 40 by 30 JPEG to that path itself; the native
            // graphics mode set on the test is what lets compress write real JPEG bytes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The grid grows from one cell to two once the photo is taken in.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);

        // A colleague.
        activity.findViewById(R.id.add_association).performClick();
        Intent friends = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickFriendsActivity.class.getName(), friends.getComponent().getClassName());
        DirectoryUser bob = new DirectoryUser();
        // Only the id is set, taken from the backend's user for the address, which is enough for
        // it to reach the footprint's TargetUserId.
        bob.id = android.common.Guid.parse(HistoryFragmentTest.id(backend, "bob@acme.example"));
        ArrayList<DirectoryUser> users = new ArrayList<>();
        users.add(bob);
        shadowOf(activity).receiveResult(friends, Activity.RESULT_OK, new Intent().putExtra("users", users));
        ((android.widget.EditText) activity.findViewById(R.id.et_message)).setText("Visited");

        // Mock locations allowed on the device: refused.
        View submit = titleView(activity, activity.getString(R.string.create_footprint));
        // With mock locations allowed, the tap must only show the refusal toast and must not
        // submit.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        tap(submit);
        assertEquals(activity.getString(R.string.not_allow_mock_position), ShadowToast.getTextOfLatestToast());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        // The second tap is at least 0.6 s after the first, so it is not dropped as a double tap.
        tap(submit);
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.toast_sign_successful), ShadowToast.getTextOfLatestToast());
        // The module's timeline reloads with the new footprint.
        ListView today = (ListView) main.findViewById(R.id.footprint_today_list);
        // The timeline reloads asynchronously; the wait also needs the row's address view, not
        // only a row.
        TestSupport.waitFor(() -> today.getChildCount() == 1 && today.getChildAt(0).findViewById(R.id.address) != null);
        assertEquals("晨光便利店", ((TextView) today.getChildAt(0).findViewById(R.id.address)).getText().toString());

        JSONArray footprints = backend.data().getJSONArray("Footprints");
        assertEquals(1, footprints.size());
        JSONObject footprint = footprints.getJSONObject(0);
        assertEquals("晨光便利店[北京市 海淀区 示例路5号]", footprint.getString("AddressName"));
        // Coordinates are kept as integers times 10^8: 3997960000 is 39.9796 and 11630950000 is
        // 116.3095.
        assertEquals(3997960000L, footprint.getLongValue("AddressLatitude"));
        assertEquals(11630950000L, footprint.getLongValue("CreatedLongitude"));
        assertEquals("Visited", footprint.getString("Description"));
        assertEquals(bob.id.toString(), footprint.getJSONArray("Footprintats").getJSONObject(0).getString("TargetUserId"));
        // The photo is on the image hub under the id the footprint holds.
        String imageId = footprint.getJSONArray("ImageIds").getString(0);
        // The image is fetched from the image hub with the id the footprint holds and the
        // _3_10_10.jpg suffix; the request carries the access token header, and a 200 shows the
        // upload was stored.
        HttpURLConnection image = (HttpURLConnection) new URL(backend.url("imagehub") + "fg/" + imageId + "_3_10_10.jpg").openConnection();
        image.setRequestProperty("AccessToken", DirectoryConfiguration.getAccessToken(activity));
        assertEquals(200, image.getResponseCode());
    }

    /** Taps a view that ignores taps closer than 0.5 s to the one before (Utils.isFastDoubleClick). */
    static void tap(View view) {
        // 600 ms keeps each tap past the 0.5 s window. Unlike DataCubeTesting.tap, the looper is
        // not idled afterwards.
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    /** Destroys the MainActivity of openModule: the history page is one instance for the process. */
    static void closeModule() {
        // Guarded because the @After method runs after every test, whether or not openModule was
        // called.
        if (mainController != null) {
            mainController.destroy();
            mainController = null;
        }
    }

    /** The title bar's view with this text (the last one, the right views come after the title). */
    static View titleView(collaboration.infrastructure.ui.BaseActivity activity, String text) {
        // Collects the title bar's views whose text matches; the last one is taken, and an empty
        // match throws IndexOutOfBoundsException.
        ArrayList<View> views = new ArrayList<>();
        activity.getTitleBar().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(views.size() - 1);
    }
}
