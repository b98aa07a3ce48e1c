/*
 * Signs in, opens MainActivity and clicks the directory module's entry in the module bar. It then
 * waits for the pinned list to show three rows and lets the work in flight settle. It then checks
 * that exactly one guide screen was started and that the title bar's search button starts
 * SearchActivity.
 */
package collaboration.infrastructure.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import mimeno.app.MainActivity;
import mimeno.app.action.MimeNoHeart;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DirectoryFragmentTest {

    /** The directory module's page on the main screen lists the colleagues and leads to the search. */
    @Test
    public void directoryPageListsColleaguesAndOpensSearch() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The module views are not there right after setup, so the test waits until the bar has
        // children.
        TestSupport.waitFor(() -> ((ViewGroup) main.findViewById(mimeno.app.R.id.main_modules)).getChildCount() > 0);
        // The directory's app id maps to the position of its view in the module bar.
        int index = MimeNoHeart.moduleIndexForAppId(DirectoryApplication.directoryAppId);
        ((ViewGroup) main.findViewById(mimeno.app.R.id.main_modules)).getChildAt(index).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.pinnedListView) != null);

        ListView list = (ListView) main.findViewById(R.id.pinnedListView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        TestSupport.settle(); // the cached list, then the network's
        int guides = 0;
        // Drains every started activity; intents without the extra count as -1 and are ignored.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            guides += started.getIntExtra("ioffice_type", -1) == 0 ? 1 : 0; // the directory's guide
        }
        // Exactly one guide is expected, although both the cached list and the network list were
        // loaded.
        assertEquals(1, guides);
        // The search button is the first child of the title bar's last child.
        View search = ((ViewGroup) main.getTitleBar().getChildAt(main.getTitleBar().getChildCount() - 1)).getChildAt(0);
        search.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
