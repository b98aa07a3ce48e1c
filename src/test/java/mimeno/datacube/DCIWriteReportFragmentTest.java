/*
 * Robolectric test of the written-reports tab. Alice marks a Globex report read, then bob saves 28
 * more Daily Sales reports through SaveReportInvokeItem, 30 in all. The tab shows 25, and a
 * pull-up loads the rest, giving 30 distinct ids. The Globex entry has one unread log, and tapping
 * it starts DCReportDetailsActivity and brings the count to 0. The copy action on the same row
 * starts DCAddReportActivity filled with the report's customer. Row views are made fresh from the
 * adapter and tapped, so the taps do not depend on list layout.
 */
package mimeno.datacube;

import static mimeno.datacube.DataCubeTesting.call;
import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import collaboration.infrastructure.ui.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import mimeno.datacube.entity.Report;
import mimeno.datacube.entity.ReportPropertyValue;
import mimeno.datacube.entity.UserReport;
import mimeno.datacube.invokeitem.MarkReadReportInvokeItem;
import mimeno.datacube.invokeitem.SaveReportInvokeItem;
import mimeno.datacube.ui.DCHomeFragment;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCAddReportActivity;
import mimeno.datacube.ui.activity.DCReportDetailsActivity;
import mimeno.datacube.ui.adapter.IWriterReportCanCopyAdapter;
import mimeno.datacube.ui.fragment.DCIWriteReportFragment;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/** The reports the user wrote, by pages; opening an unread one marks it read; copy and show. */
@RunWith(AppTestRunner.class)
public class DCIWriteReportFragmentTest {
    /**
     * Id of bob's Globex report that alice reads; its unread log count on bob's side is checked
     * below.
     */
    private static final Guid GLOBEX_REPORT = Guid.parse("9E000000-0000-4000-8000-000000000001");

    @Test
    public void writtenReportsPageAndOpen() {
        TestSupport.backend();
        // Alice has read Bob's Globex report, which Bob has not seen yet.
        TestSupport.signIn("alice@acme.example", "alice123");
        // Marked read while signed in as alice, which leaves one unread log for bob.
        call(new MarkReadReportInvokeItem(GLOBEX_REPORT));
        // Bob writes 28 more reports, so his 30 take two pages.
        TestSupport.signIn("bob@acme.example", "bob123");
        for (int i = 0; i < 28; i++) {
            Report report = new Report();
            report.setTemplateId(Guid.parse(DataCubeTesting.DAILY_SALES));
            // Property 0 takes text in MS0 and property 1 a number in L0; the number uses the same
            // scaling of 1,000,000 per unit as the add-report test, so report i carries i ×
            // 1,000,000.
            report.getPropertyValues().add(value("7A000000-0000-4000-8000-000000000001", 0, "Customer " + i));
            report.getPropertyValues().add(value("7A000000-0000-4000-8000-000000000002", 1000000L * i, null));
            // A code of 0 is taken as a successful save; any other code stops the test here.
            assertEquals(0, call(new SaveReportInvokeItem(report)).code);
        }

        BaseActivity home = DataCubeTesting.host(new DCHomeFragment());
        // Switches to tab 2 so that the written-reports fragment is shown.
        home.findViewById(R.id.tab_02).performClick();
        DCIWriteReportFragment fragment = DCIWriteReportFragment.newInstance();
        PullToRefreshListView list = fragment.getView().findViewById(R.id.listView);
        IWriterReportCanCopyAdapter adapter = DataCubeTesting.adapterOf(list);
        // The first page holds 25 entries.
        waitFor(() -> adapter.getCount() == 25);
        // Pulling up requests the next page, which adds the remaining 5.
        DataCubeTesting.pullUp(list);
        waitFor(() -> adapter.getCount() == 30);
        Set<Guid> ids = new HashSet<>();
        UserReport globex = null;
        for (UserReport userReport : adapter.getDataList()) {
            ids.add(userReport.getReportId());
            if (userReport.getReportId().equals(GLOBEX_REPORT)) {
                globex = userReport;
            }
        }
        // Collecting the ids into a set shows that the two pages do not overlap: 25 plus 5
        // distinct ids.
        assertEquals(30, ids.size());
        // If Globex is not among the 30, globex stays null and this line throws.
        assertEquals(1, globex.getUnreadLogCount());

        // Showing the unread report marks it read and opens its details.
        int position = adapter.getDataList().indexOf(globex);
        DataCubeTesting.tap(adapter.getView(position, null, list.getRefreshableView()));
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(DCReportDetailsActivity.class.getName(), details.getComponent().getClassName());
        UserReport shown = globex;
        // shown is an effectively final copy of globex for the lambda; the count is read from the
        // same object the adapter holds.
        waitFor(() -> shown.getUnreadLogCount() == 0);
        DCReportDetailsActivity detailsActivity = Robolectric.buildActivity(DCReportDetailsActivity.class, details).setup().get();
        ViewGroup rows = detailsActivity.findViewById(R.id.contentLayout);
        // Four rows, one per property value; row 0 is the customer.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("Globex", ((TextView) rows.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());

        // Copying it opens a new report filled with its values.
        DataCubeTesting.tap(adapter.getView(position, null, list.getRefreshableView()).findViewById(R.id.tvCopy));
        Intent copy = shadowOf(home).getNextStartedActivity();
        assertEquals(DCAddReportActivity.class.getName(), copy.getComponent().getClassName());
        DCAddReportActivity add = Robolectric.buildActivity(DCAddReportActivity.class, copy).setup().get();
        // The form is filled asynchronously, so the test waits for its first row.
        waitFor(() -> ((ViewGroup) add.findViewById(R.id.contentLayout)).getChildCount() > 0);
        // findViewById returns the first etContent in the form, which is the customer field.
        EditText customer = (EditText) add.findViewById(R.id.contentLayout).findViewById(R.id.etContent);
        assertEquals("Globex", customer.getText().toString());
    }

    /**
     * Builds a property value from its id, the number for L0 and the text for MS0; null is passed
     * where the property has no text.
     */
    private static ReportPropertyValue value(String propertyId, long l0, String ms0) {
        ReportPropertyValue value = new ReportPropertyValue();
        value.setPropertyId(Guid.parse(propertyId));
        value.setL0(l0);
        value.setMS0(ms0);
        return value;
    }
}
