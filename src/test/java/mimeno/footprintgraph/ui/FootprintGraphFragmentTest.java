/*
 * Robolectric test of the footprint module's today timeline, run against the stub backend. It
 * seeds footprints through HistoryFragmentTest's helpers, opens the module through
 * CreateFootprintActivityTest and waits for the asynchronous load. It then checks the order and
 * text of the rows, the intent a tapped photo starts, and the count the create-footprint title
 * passes on.
 */
package mimeno.footprintgraph.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import mimeno.app.MainActivity;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class FootprintGraphFragmentTest {

    /**
     * Each test opens the module through the shared helper, so each also closes it through the
     * same class once it ends.
     */
    @After
    public void closeModule() {
        CreateFootprintActivityTest.closeModule();
    }

    /** Today's timeline lists the user's footprints of today; a photo opens the pager. */
    @Test
    public void todayTimelineShowsTodaysFootprintsAndOpensPhotos() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        String alice = HistoryFragmentTest.id(backend, "alice@acme.example");
        String bob = HistoryFragmentTest.id(backend, "bob@acme.example");
        HistoryFragmentTest.footprint(backend, alice, 20, 39.98, 116.31);
        Guid first = Guid.newGuid();
        Guid second = Guid.newGuid();
        HistoryFragmentTest.footprint(backend, alice, 10, 39.98, 116.31)
                .fluentPut("ImageIds", new JSONArray().fluentAdd(first.toString()).fluentAdd(second.toString()));
        // Two days back (2 × 24 × 3600 = 172800 s) is outside today, so this footprint must not
        // appear in the list.
        HistoryFragmentTest.footprint(backend, alice, 2L * 24 * 3600, 39.98, 116.31);
        // Bob's footprint is dated today and tags Alice, yet the list is expected to hold only
        // Alice's own two.
        HistoryFragmentTest.footprint(backend, bob, 5, 39.98, 116.31, alice);

        MainActivity main = CreateFootprintActivityTest.openModule();
        ListView today = (ListView) main.findViewById(R.id.footprint_today_list);
        // Rows are filled asynchronously. Waiting for exactly two children also shows that the
        // older footprint and the other user's footprint were left out.
        TestSupport.waitFor(() -> today.getChildCount() == 2);
        // Newest first: 10 s ago comes before 20 s ago. Only the part of "Place 10[Street 10]"
        // before the bracket is expected as the address.
        assertEquals("Place 10", ((TextView) today.getChildAt(0).findViewById(R.id.address)).getText().toString());
        assertEquals("Place 20", ((TextView) today.getChildAt(1).findViewById(R.id.address)).getText().toString());

        // Clicking the second child of the first image cell is expected to open the pager at index
        // 1, whose URL carries the second image id.
        ViewGroup images = (ViewGroup) today.getChildAt(0).findViewById(R.id.footprint_images);
        ((ViewGroup) images.getChildAt(0)).getChildAt(1).performClick();
        Intent pager = shadowOf(main).getNextStartedActivity();
        ArrayList<String> urls = pager.getStringArrayListExtra("imageUrlList");
        assertEquals(1, pager.getIntExtra("position", -1));
        assertTrue(urls.get(1).contains("/fg/" + second + "_3_"));

        // Tapping the create-footprint title is expected to start an activity that carries a
        // footprint count of 3.
        CreateFootprintActivityTest.tap(CreateFootprintActivityTest.titleView(main, main.getString(R.string.create_footprint)));
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("FootprintNum", 0));
    }
}
