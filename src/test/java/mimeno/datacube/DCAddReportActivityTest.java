package mimeno.datacube;

import static mimeno.datacube.DataCubeTesting.tap;
import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import collaboration.infrastructure.ui.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import mimeno.datacube.entity.Report;
import mimeno.datacube.ui.DCHomeFragment;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCAddReportActivity;
import mimeno.datacube.ui.adapter.IWriterReportCanCopyAdapter;
import mimeno.datacube.ui.adapter.UserReportTemplateAdapter;
import mimeno.datacube.ui.fragment.DCIWriteReportFragment;
import mimeno.datacube.ui.fragment.DCUserReportFragment;
import mimeno.testing.TestSupport;

/** Writing a report: tab 1's template, its form (a required field left empty is refused), then "I wrote". */
@RunWith(RobolectricTestRunner.class)
public class DCAddReportActivityTest {

    @Test
    public void writeReportOnTemplate() {
        TestSupport.backend();
        TestSupport.signIn("bob@acme.example", "bob123");
        BaseActivity home = DataCubeTesting.host(new DCHomeFragment());
        PullToRefreshListView templates = DCUserReportFragment.newInstance().getView().findViewById(R.id.listView);
        UserReportTemplateAdapter templateAdapter = DataCubeTesting.adapterOf(templates);
        waitFor(() -> templateAdapter.getCount() == 1);
        assertEquals("Daily Sales", templateAdapter.getItem(0).getReportTemplate().getName());
        tap(templateAdapter.getView(0, null, templates.getRefreshableView()));
        Intent write = shadowOf(home).getNextStartedActivity();

        DCAddReportActivity add = Robolectric.buildActivity(DCAddReportActivity.class, write).setup().get();
        ViewGroup form = add.findViewById(R.id.contentLayout);
        ((EditText) form.getChildAt(0).findViewById(R.id.etContent)).setText("Hooli");
        tap(add.findViewById(R.id.tvRight));
        assertEquals("Amount is required", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) form.getChildAt(1).findViewById(R.id.etContent)).setText("12.5");
        tap(add.findViewById(R.id.tvRight));
        waitFor(add::isFinishing);

        tap(home.findViewById(R.id.tab_02));
        PullToRefreshListView written = DCIWriteReportFragment.newInstance().getView().findViewById(R.id.listView);
        IWriterReportCanCopyAdapter writtenAdapter = DataCubeTesting.adapterOf(written);
        waitFor(() -> writtenAdapter.getCount() == 3);
        Report newest = writtenAdapter.getItem(0).getReport();
        assertEquals("Daily Sales", newest.getSubject());
        assertEquals("Hooli", newest.getPropertyValues().get(0).getMS0());
        assertEquals(12500000L, newest.getPropertyValues().get(1).getL0());
    }
}
