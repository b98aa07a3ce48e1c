/*
 * Exercises the user picker against the stub's seeded directory in single-select, chat and task
 * modes. Each test signs in and builds the activity through a helper that waits for the pinned
 * list to fill. It then drives the picker through search, item taps, tab buttons and submit, and
 * reads the result code and result intent. Single-select answers with one user under "user", while
 * the chat and task modes answer with a list under "users".
 */
package collaboration.infrastructure.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.andbase.PickFriendsType;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PickFriendsActivityTest {

    /**
     * Returns only once the pinned list has an adapter with at least one row, because the
     * directory loads asynchronously; a picker expected to show no rows cannot be opened through
     * this helper.
     */
    private static PickFriendsActivity open(Intent intent) {
        PickFriendsActivity activity = Robolectric.buildActivity(PickFriendsActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pinnedListView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    /** One tap picks a user; the search filter narrows the list. */
    @Test
    public void singleSelectReturnsTheTappedUser() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickFriendsActivity.class)
                .putExtra("isSingleSelected", true);
        PickFriendsActivity activity = open(intent);

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("carol", true);
        ListView results = (ListView) activity.findViewById(R.id.pick_user_filter_list);
        assertEquals(1, results.getAdapter().getCount());
        // Calling onItemClick directly, with the filter list as parent and null as the view, picks
        // its row 0.
        activity.onItemClick(results, null, 0, 0);

        // In single-select mode one tap finishes the picker with RESULT_OK and the user as a
        // serializable extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Carol Wang", ((DirectoryUser) shadowOf(activity).getResultIntent().getSerializableExtra("user")).name);
    }

    /** Picks of a chat come back as "users", count as frequent, and nothing picked is refused. */
    @Test
    public void multiSelectReturnsThePickedUsersAndRefusesNone() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        ArrayList<Guid> self = new ArrayList<Guid>();
        // The signed-in user goes into withoutUsers, and with that user excluded the list holds
        // the two rows asserted below.
        self.add(DirectoryConfiguration.getUserId(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickFriendsActivity.class)
                .putExtra("PickType", PickFriendsType.toInt(PickFriendsType.iChat))
                .putExtra("withoutUsers", self);
        PickFriendsActivity activity = open(intent);
        ListView list = (ListView) activity.findViewById(R.id.pinnedListView);
        assertEquals(2, list.getAdapter().getCount());

        // Submitting with nothing picked shows the empty-list toast and leaves the activity open.
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());

        // Tapping row 0 adds that user to the selection, so the second submit returns a list of
        // one.
        activity.onItemClick(list, null, 0, 0);
        activity.findViewById(R.id.submit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<DirectoryUser> users = (ArrayList<DirectoryUser>) shadowOf(activity).getResultIntent().getSerializableExtra("users");
        assertEquals(1, users.size());
        assertEquals("Bob Li", users.get(0).name);
        // In chat mode the returned user is also recorded first among the repository's frequent
        // users.
        assertEquals(users.get(0).id, CollaborationHeart.getDirectoryRepository().getFrequentUser().get(0).id);
    }

    /** A task's picker keeps its preselected colleague and external contact once each, though the list answers twice (cache, then network). */
    @Test
    public void taskPickerReturnsPreselectedColleagueAndExternalContactOnce() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        // Two preselected ids go in under selectedUsers: the colleague and the external contact
        // expected back as the two results, with Merge set.
        ArrayList<Guid> selected = new ArrayList<Guid>();
        selected.add(Guid.parse("6B3F1AB6-3EDA-4BED-94AF-1876A6775C41"));
        selected.add(Guid.parse("D41C7E02-9B6A-4F0E-8C1D-2E5A7B3C9F10"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickFriendsActivity.class)
                .putExtra("PickType", PickFriendsType.toInt(PickFriendsType.iTask))
                .putExtra("selectedUsers", selected).putExtra("Merge", true);
        PickFriendsActivity activity = open(intent);
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.selected_users);
        // Once the strip first shows two chips, a further second of wall-clock time passes so that
        // a later answer of the list (cache first, then network) would have had the chance to add
        // duplicates; the count must still be two.
        TestSupport.waitFor(() -> strip.getChildCount() == 2);
        long settled = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(2, strip.getChildCount());

        activity.findViewById(R.id.submit).performClick();
        ArrayList<DirectoryUser> users = (ArrayList<DirectoryUser>) shadowOf(activity).getResultIntent().getSerializableExtra("users");
        assertEquals(2, users.size());
        assertEquals("Bob Li", users.get(0).name);
        assertEquals("Dave Zhou", users.get(1).name);
        // The submit label counts the picks, so two picks end the label in "(2)".
        assertEquals("Done (2)", ((Button) activity.findViewById(R.id.submit)).getText().toString());
    }

    /** After a search, going back to the users tab picks the tapped row of the full list. */
    @Test
    public void singleSelectAfterTabSwitchReturnsTheListUser() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        PickFriendsActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PickFriendsActivity.class)
                .putExtra("isSingleSelected", true));
        ListView list = (ListView) activity.findViewById(R.id.pinnedListView);

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("carol", true);
        // Switching to the second tab and back to the first leaves the search, so the following
        // tap reads row 0 of the full pinned list.
        activity.findViewById(R.id.button_two).performClick();
        activity.findViewById(R.id.button_one).performClick();
        activity.onItemClick(list, null, 0, 0);

        // The user returned is the full list's first row, not the earlier search match.
        assertEquals("Alice Chen", ((DirectoryUser) shadowOf(activity).getResultIntent().getSerializableExtra("user")).name);
    }
}
