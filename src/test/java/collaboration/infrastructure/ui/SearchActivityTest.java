/*
 * Runs a directory search end to end. The query submitted in the search view goes to the stub
 * server and into the search history, and the result list is polled until it is set. Clicking the
 * single result starts the user detail screen. That screen is built from the started intent and
 * polled until it shows the user's name, then its name and mobile number are checked.
 */
package collaboration.infrastructure.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

import collaboration.infrastructure.ui.searchhistory.DirectorySearchHistoryHelper;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    /** A keyword finds the user on the server, is kept in the history, and a result opens the user's page. */
    @Test
    public void keywordFindsUserKeepsHistoryAndOpensDetail() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("BOB@acme", true);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter is set only once the server answers, so its presence marks the end of the
        // search.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // History keeps the query as typed, and a lookup by its prefix "BOB" returns it.
        assertEquals(Arrays.asList("BOB@acme"), DirectorySearchHistoryHelper.getInstance(activity).loadTopTenKey("BOB"));

        // Position 0 is the only result, and a null view is accepted by the click path.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The started intent is used as it is, so the detail page reads exactly the extras the
        // search put in.
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
        TextView name = (TextView) page.findViewById(R.id.user_name);
        // The detail page loads the user asynchronously, so a non-empty name marks the load as
        // done.
        TestSupport.waitFor(() -> name.getText().length() > 0);
        assertEquals("Bob Li", name.getText().toString());
        assertEquals("13800000002", ((TextView) page.findViewById(R.id.mobile)).getText().toString());
    }
}
