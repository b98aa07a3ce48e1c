/*
 * Signs in as Alice, hosts the home fragment, switches to its third tab, and reads the single row
 * of the received-templates list: its name, its count text and its unread badge. Clicking that row
 * must start the analysis activity with the row's summary as the ReportTemplateSummary parcelable
 * extra.
 */
package mimeno.datacube;

import static mimeno.datacube.DataCubeTesting.tap;
import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import collaboration.infrastructure.ui.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import mimeno.datacube.entity.ReportTemplateSummary;
import mimeno.datacube.ui.DCHomeFragment;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCReportAnalysisActivity;
import mimeno.datacube.ui.adapter.ReceiveSummaryListAdapter;
import mimeno.datacube.ui.fragment.DCReceiveReportFragment;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/** The templates the user receives, with this month's and all reports and the unread ones. */
@RunWith(AppTestRunner.class)
public class DCReceiveReportFragmentTest {

    @Test
    public void receivedTemplatesWithCounts() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        BaseActivity home = DataCubeTesting.host(new DCHomeFragment());
        // tap() waits out the double-tap window and idles the main looper, so the tab switch has
        // taken effect before the list is read.
        tap(home.findViewById(R.id.tab_03));
        // As with the other tabs, newInstance() must give the fragment already shown, or getView()
        // would be null.
        PullToRefreshListView list = DCReceiveReportFragment.newInstance().getView().findViewById(R.id.listView);
        ReceiveSummaryListAdapter adapter = DataCubeTesting.adapterOf(list);
        // The list loads asynchronously; exactly one received template is expected.
        waitFor(() -> adapter.getCount() == 1);
        View row = adapter.getView(0, null, list.getRefreshableView());
        assertEquals("Daily Sales", ((TextView) row.findViewById(R.id.tvTemplateName)).getText().toString());
        // Two of Daily Sales' three reports are from this month; Alice has read none.
        assertEquals("This month 2, in all 3", ((TextView) row.findViewById(R.id.tvTemplateCount)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.unReadCount)).getText().toString());

        ListView listView = list.getRefreshableView();
        // Position 1, not 0: the list's header row takes position 0, so position 1 is the
        // adapter's item 0, the row built above.
        listView.performItemClick(row, 1, 1);
        Intent analysis = shadowOf(home).getNextStartedActivity();
        // Robolectric only records the start, so the activity class is checked through the
        // intent's component.
        assertEquals(DCReportAnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        ReportTemplateSummary summary = analysis.getParcelableExtra("ReportTemplateSummary");
        assertEquals("Daily Sales", summary.getName());
    }
}
