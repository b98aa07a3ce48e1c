/*
 * Two tests on the analysis screen that DataCubeTesting.analysis() opens for Alice's first
 * received template. The first checks the statistics for the default range. It then widens the
 * range through a faked time result, narrows the writers through the user-select screen, and marks
 * reports read one by one and all at once. Last it exports the list and reads back the sheet sent
 * with ACTION_SEND. The second test checks that a writer lookup answering late does not write into
 * a row view the adapter has since reused for another report. The two text helpers read a TextView
 * by id from a row or from the activity.
 */
package mimeno.datacube;

import static mimeno.datacube.DataCubeTesting.tap;
import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import collaboration.infrastructure.CollaborationHeart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import mimeno.datacube.entity.UserReport;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCReportAnalysisActivity;
import mimeno.datacube.ui.activity.DCUserSelectActivity;
import mimeno.datacube.ui.adapter.ReceiveReportAdapter;
import mimeno.testing.AppTestRunner;

/** One template's statistics and reports for the chosen days and writers; mark read; export. */
@RunWith(AppTestRunner.class)
public class DCReportAnalysisActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void analysisFiltersMarksReadAndExports() throws Exception {
        DCReportAnalysisActivity analysis = DataCubeTesting.analysis();
        // Not entitled: the expired notice shows over the working screen.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // This month: Bob's 1200.50 and Carol's 800 on Amount, the property shown first.
        PullToRefreshListView list = analysis.findViewById(R.id.listView);
        ReceiveReportAdapter adapter = DataCubeTesting.adapterOf(list);
        // Two reports in the default range; the statistics below are read only after they have
        // loaded.
        waitFor(() -> adapter.getCount() == 2);
        assertEquals("Amount", ((TextView) analysis.findViewById(R.id.btFilterProperty)).getText().toString());
        assertEquals("2 reports", text(analysis, R.id.tvCount));
        // Worked out from the two Amount values: sum 1200.5 + 800 = 2000.5, average 2000.5 / 2 =
        // 1000.25, max 1200.5, min 800, each shown without trailing zeros.
        assertEquals("2000.5", text(analysis, R.id.tvSum));
        assertEquals("1000.25", text(analysis, R.id.tvAverage));
        assertEquals("1200.5", text(analysis, R.id.tvMax));
        assertEquals("800", text(analysis, R.id.tvMin));

        // The last 500 days, Bob's reports only.
        tap(analysis.findViewById(R.id.tvAbTime));
        Intent time = shadowOf(analysis).getNextStartedActivity();
        // The time screen is never built; its result is faked here. BeginTime is 500 days back,
        // and EndTime is one minute ahead so that reports stamped during the test still fall
        // inside.
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.DAY_OF_MONTH, -500);
        shadowOf(analysis).receiveResult(time, Activity.RESULT_OK, new Intent()
                .putExtra("BeginTime", begin.getTimeInMillis()).putExtra("EndTime", System.currentTimeMillis() + 60000));
        // The wider range brings in a third report.
        waitFor(() -> adapter.getCount() == 3);
        tap(analysis.findViewById(R.id.btFilterWriter));
        Intent writers = shadowOf(analysis).getNextStartedActivity();
        DCUserSelectActivity select = Robolectric.buildActivity(DCUserSelectActivity.class, writers).setup().get();
        android.widget.ListView users = select.findViewById(R.id.listView);
        // The user list loads asynchronously; item 0 is picked, and the right title button returns
        // the choice as the result intent.
        waitFor(() -> users.getAdapter().getCount() == 2);
        users.performItemClick(null, 0, 0);
        tap(select.findViewById(R.id.tvRight));
        shadowOf(analysis).receiveResult(writers, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The sum is awaited together with the count, since the writer filter is applied
        // asynchronously and the count alone could still come from an earlier load.
        waitFor(() -> adapter.getCount() == 2 && "1500.5".equals(text(analysis, R.id.tvSum)));
        assertEquals("1 writers", ((TextView) analysis.findViewById(R.id.btFilterWriter)).getText().toString());

        // Opening a report marks it read; "mark all read" reads the rest.
        UserReport first = adapter.getItem(0);
        // The check works on the same UserReport object the adapter holds, so marking read must
        // update that item in place; item 1 still having one unread log shows only the opened
        // report was marked.
        assertEquals(1, first.getUnreadLogCount());
        tap(adapter.getView(0, null, list.getRefreshableView()));
        waitFor(() -> first.getUnreadLogCount() == 0);
        assertEquals(1, adapter.getItem(1).getUnreadLogCount());
        // Opens the title-bar popup menu; Robolectric keeps the latest popup on the application's
        // shadow.
        tap(analysis.findViewById(R.id.ivRight));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(R.id.tvOptionEdit));
        // Marking all read asks for confirmation first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> adapter.getCount() == 2 && adapter.getItem(1).getUnreadLogCount() == 0);

        // Export: the spreadsheet is saved and offered to an e-mail.
        tap(analysis.findViewById(R.id.ivRight));
        // In the same menu, the tvOptionDelete entry starts the export.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvOptionDelete));
        waitFor(() -> {
            Intent next = shadowOf(analysis).peekNextStartedActivity();
            return next != null && Intent.ACTION_SEND.equals(next.getAction());
        });
        Uri file = shadowOf(analysis).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The sheet is read back as UTF-8 text from the path of the EXTRA_STREAM Uri. It must
        // contain two expected values and lack the third, which shows the writer filter carries
        // into the export.
        String sheet = new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8");
        assertTrue(sheet.contains("Globex") && sheet.contains("Umbrella") && !sheet.contains("Initech"));
    }

    /**
     * One row view is first bound to Bob's report, after his user entry is dropped, so binding
     * starts a network lookup. The same view is then rebound to Carol's report. When the lookup
     * answers, the row must keep Carol's text. A fresh row for Bob whose text turns non-empty
     * shows that the lookup has answered.
     */
    @Test
    public void lateWriterLookupLeavesReusedRow() {
        DCReportAnalysisActivity analysis = DataCubeTesting.analysis();
        PullToRefreshListView list = analysis.findViewById(R.id.listView);
        ReceiveReportAdapter adapter = DataCubeTesting.adapterOf(list);
        waitFor(() -> adapter.getCount() == 2);

        // Bob's row is reused for Carol's report while Bob is looked up on the network again.
        View row = adapter.getView(0, null, list.getRefreshableView());
        // Forgetting the creator makes the next bind of report 0 look the user up again instead of
        // using the stored entry.
        CollaborationHeart.getDirectoryRepository().forgetUser(adapter.getItem(0).getReport().getCreatorUserId());
        adapter.getView(0, row, list.getRefreshableView());
        adapter.getView(1, row, list.getRefreshableView());
        String carol = text(row);
        View bobRow = adapter.getView(0, null, list.getRefreshableView());
        // Waiting on a separate view for Bob tells when the lookup has answered without reading
        // the reused row.
        waitFor(() -> !text(bobRow).isEmpty());
        assertEquals(carol, text(row));
    }

    /**
     * The creator-and-time line of a report row; it stays empty until the creator is known.
     */
    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tvTimeAndCreator)).getText().toString();
    }

    /**
     * The text of the activity's TextView with this id, used for the statistics and count fields.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
