package collaboration.infrastructure.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.andbase.PickFriendsType;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PickFriendsActivityTest {

    private static PickFriendsActivity open(Intent intent) {
        PickFriendsActivity activity = Robolectric.buildActivity(PickFriendsActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.pinnedListView);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return activity;
    }

    /** J16: one tap picks a user; the search filter narrows the list. */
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
        activity.onItemClick(results, null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Carol Wang", ((DirectoryUser) shadowOf(activity).getResultIntent().getSerializableExtra("user")).name);
    }

    /** J16: picks of a chat come back as "users", count as frequent, and nothing picked is refused. */
    @Test
    public void multiSelectReturnsThePickedUsersAndRefusesNone() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        ArrayList<Guid> self = new ArrayList<Guid>();
        self.add(DirectoryConfiguration.getUserId(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickFriendsActivity.class)
                .putExtra("PickType", PickFriendsType.toInt(PickFriendsType.iChat))
                .putExtra("withoutUsers", self);
        PickFriendsActivity activity = open(intent);
        ListView list = (ListView) activity.findViewById(R.id.pinnedListView);
        assertEquals(2, list.getAdapter().getCount());

        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());

        activity.onItemClick(list, null, 0, 0);
        activity.findViewById(R.id.submit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<DirectoryUser> users = (ArrayList<DirectoryUser>) shadowOf(activity).getResultIntent().getSerializableExtra("users");
        assertEquals(1, users.size());
        assertEquals("Bob Li", users.get(0).name);
        assertEquals(users.get(0).id, CollaborationHeart.getDirectoryRepository().getFrequentUser().get(0).id);
    }
}
