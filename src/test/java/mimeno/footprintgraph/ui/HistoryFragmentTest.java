/*
 * Robolectric tests of the footprint history tab. The file also holds two static helpers, used by
 * the other footprint tests, that find a stub user's id and add footprints to the stub's data. The
 * main test seeds 25 of Alice's footprints, two of Bob's and one old one. It then checks paging by
 * pull-up, filtering by user through a popup, the route intent for the filtered user and the
 * detail screen of a row. The second test picks a user whose name must come from the server, then
 * leaves the screen at once.
 */
package mimeno.footprintgraph.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import collaboration.infrastructure.CollaborationHeart;
import mimeno.app.MainActivity;
import mimeno.footprintgraph.ui.utils.TimeUtils;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * Closes the module that each test opens, through the shared helper.
     */
    @After
    public void closeModule() {
        CreateFootprintActivityTest.closeModule();
    }

    /** The stub's id of the user with this e-mail address. */
    static String id(Backend backend, String email) {
        // A linear scan of the stub's users for an exact, case-sensitive e-mail match; it returns
        // null when none matches.
        for (int i = 0; i < backend.users().size(); i++) {
            if (email.equals(backend.users().getJSONObject(i).getString("Email"))) {
                return backend.users().getJSONObject(i).getString("Id");
            }
        }
        return null;
    }

    /** Puts a footprint on the stub, made secondsAgo before now, at latitude/longitude degrees. */
    static JSONObject footprint(Backend backend, String userId, long secondsAgo, double latitude, double longitude, String... atUserIds) {
        // The stub gets times as UTC text with milliseconds and no zone suffix, so the formatter
        // is pinned to UTC and to an English locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject footprint = new JSONObject();
        footprint.put("Id", Guid.newGuid().toString());
        footprint.put("UserId", userId);
        // The name is "Place N[Street N]", with N the seconds ago, so tests can tell rows apart by
        // their age. Screens are expected to show only "Place N".
        footprint.put("AddressName", "Place " + secondsAgo + "[Street " + secondsAgo + "]");
        // Coordinates are stored as whole numbers of 10^-8 degrees. For example, 39.98 × 10^8 is
        // about 3,998,000,000, truncated by the cast.
        footprint.put("AddressLatitude", (long) (latitude * 1e8));
        footprint.put("AddressLongitude", (long) (longitude * 1e8));
        JSONArray ats = new JSONArray();
        // Each extra id becomes a tag entry {"TargetUserId": id}. With no extra ids the array
        // stays empty.
        for (String at : atUserIds) {
            ats.add(new JSONObject().fluentPut("TargetUserId", at));
        }
        footprint.put("Footprintats", ats);
        footprint.put("ImageIds", new JSONArray());
        // secondsAgo is a long, so spans as long as 400 days (34,560,000 s, then × 1000 ms) do not
        // overflow.
        footprint.put("CreatedTime", format.format(new Date(System.currentTimeMillis() - secondsAgo * 1000)));
        // The first footprint added creates the array, and later calls append to it.
        if (backend.data().getJSONArray("Footprints") == null) {
            backend.data().put("Footprints", new JSONArray());
        }
        backend.data().getJSONArray("Footprints").add(footprint);
        // Returned so callers can read its Id or add fields such as ImageIds.
        return footprint;
    }

    /** This week's footprints in pages of 20, filtered by user; a row opens its detail. */
    @Test
    public void historyPagesFiltersAndOpensTheDetail() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        String alice = id(backend, "alice@acme.example");
        String bob = id(backend, "bob@acme.example");
        // 25 footprints of Alice, 1 to 25 s old, which is more than the first page of 20.
        for (int i = 1; i <= 25; i++) {
            footprint(backend, alice, i, 39.98, 116.31);
        }
        // Bob's footprint tags both Alice and Bob, so it counts toward Alice's history.
        JSONObject bobs = footprint(backend, bob, 30, 39.98, 116.31, alice, bob);
        // Bob's untagged footprint is expected to stay out of Alice's view.
        footprint(backend, bob, 31, 39.98, 116.31);
        // 400 days old, so outside this week.
        footprint(backend, alice, 400L * 24 * 3600, 39.98, 116.31);

        MainActivity main = CreateFootprintActivityTest.openModule();
        main.findViewById(R.id.footprint_tab_history).performClick();
        PullToRefreshListView history = (PullToRefreshListView) main.findViewById(R.id.history_list_view);
        ListView list = history.getRefreshableView();
        // The first page of 20 footprints plus 2 rows the list adds itself.
        TestSupport.waitFor(() -> list.getCount() == 22);
        // The header reports 26 footprints (Alice's 25 plus Bob's tagged one) from 2 users.
        assertEquals(main.getString(R.string.history_header_text, 26, 2),
                ((TextView) main.findViewById(R.id.history_header_tv)).getText().toString());

        // Pulled up at the end (once every load the screen started has answered): the next page.
        TestSupport.settle();
        // Selects the last row, then idles frames 20 ms at a time, up to 100 times (2 s), until
        // that row is laid out as visible, so the pull-up starts from the end of the list.
        list.setSelection(list.getCount() - 1);
        for (int i = 0; i < 100 && list.getLastVisiblePosition() != list.getCount() - 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // frames lay the list out
        }
        long t = SystemClock.uptimeMillis();
        // Finger down at y=700, five moves up by 120 px each to y=100, then up at y=100: a 600 px
        // drag upward.
        history.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 700, 0));
        for (int i = 1; i <= 5; i++) {
            history.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 700 - 120 * i, 0));
        }
        history.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 50, 100, 0));
        // The remaining 6 footprints arrive, giving 26 rows plus the 2 added rows.
        TestSupport.waitFor(() -> list.getCount() == 28);

        // Only Bob: his one footprint visible to Alice.
        main.findViewById(R.id.history_user_filter).performClick();
        // The filter shows its choices in a popup window. Three rows are expected: one for each of
        // the two users and one more.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView users = (ListView) popup.getContentView().findViewById(R.id.popup_list_view);
        assertEquals(3, users.getAdapter().getCount());
        // The order of the two users is not fixed, so Bob's row is found by comparing the item
        // text with his id, ignoring case.
        int bobsRow = users.getAdapter().getItem(1).toString().equalsIgnoreCase(bob) ? 1 : 2;
        users.performItemClick(null, bobsRow, bobsRow);
        // One footprint plus the 2 added rows.
        TestSupport.waitFor(() -> list.getCount() == 3);

        // Bob's route of the week.
        CreateFootprintActivityTest.tap(main.findViewById(R.id.mm_footprint_locus));
        // The route screen is expected to get the filtered user's id, as lower-case Guid text, and
        // the week's start as its begin time.
        Intent locus = shadowOf(main).getNextStartedActivity();
        assertEquals(FootprintLocusActivity.class.getName(), locus.getComponent().getClassName());
        assertEquals(bob.toLowerCase(), locus.getSerializableExtra("userId").toString());
        assertEquals(TimeUtils.getTimesWeekMorning(), locus.getSerializableExtra("beginTime"));

        // With one footprint and 2 added rows that lie before it, position 2 is Bob's footprint.
        list.performItemClick(null, 2, 2);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(bobs.getString("Id"), detail.getSerializableExtra("FootprintId").toString());
        FootprintDetailActivity activity = Robolectric.buildActivity(FootprintDetailActivity.class, detail).setup().get();
        TextView place = (TextView) activity.findViewById(R.id.footprint_detail_place);
        ListView ats = (ListView) activity.findViewById(R.id.footprint_detail_list);
        // The detail screen loads asynchronously, so the test waits for its list to fill and for
        // the author's name to arrive.
        TestSupport.waitFor(() -> ats.getCount() == 3 && ((TextView) activity.findViewById(R.id.footprint_detail_name)).length() > 0);
        assertEquals("Place 30", place.getText().toString());
        assertEquals("Bob Li", ((TextView) activity.findViewById(R.id.footprint_detail_name)).getText().toString());
    }

    /** A user picked just before the screen is left: the name answered afterwards is dropped. */
    @Test
    public void userNameAnsweredAfterLeavingIsDropped() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        String bob = id(backend, "bob@acme.example");
        footprint(backend, bob, 30, 39.98, 116.31, id(backend, "alice@acme.example"));
        MainActivity main = CreateFootprintActivityTest.openModule();
        main.findViewById(R.id.footprint_tab_history).performClick();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.history_list_view)).getRefreshableView();
        TestSupport.waitFor(() -> list.getCount() == 3);
        // Once Bob is removed from the local directory, the filter's name lookup for him has to
        // ask the server.
        CollaborationHeart.getDirectoryRepository().forgetUser(Guid.parse(bob)); // his name is asked of the server
        main.findViewById(R.id.history_user_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.popup_list_view)).performItemClick(null, 1, 1);
        // The module closes before that answer comes, and settle lets the answer arrive. The test
        // has no assertions, so it fails only if handling the late answer throws.
        CreateFootprintActivityTest.closeModule();
        TestSupport.settle();
    }
}
