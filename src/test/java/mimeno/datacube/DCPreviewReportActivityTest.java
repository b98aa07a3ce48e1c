/*
 * Drives one flow across three screens. First the signed-in user opens the first of the shop's two
 * products. The preview screen then loads that product into four rows, and its right title button
 * starts the template editor with IsCreateTemplate set. Saving in the editor closes the editor.
 * Each activity is built on its own, so the editor's OK result reaches the preview only through
 * receiveResult, and the preview must finish on it. The home fragment is then hosted, and its
 * user-report list must hold the adopted template flagged as new.
 */
package mimeno.datacube;

import static mimeno.datacube.DataCubeTesting.tap;
import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import mimeno.datacube.entity.UserReportTemplate;
import mimeno.datacube.ui.DCHomeFragment;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCCreateReportTemplateActivity;
import mimeno.datacube.ui.activity.DCPreviewReportActivity;
import mimeno.datacube.ui.activity.DCTemplatesShopActivity;
import mimeno.datacube.ui.adapter.TeamplatesShopAdapter;
import mimeno.datacube.ui.adapter.UserReportTemplateAdapter;
import mimeno.datacube.ui.fragment.DCUserReportFragment;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/** A shop template's package is fetched and shown; "Add" makes a template of it, listed in tab 1. */
@RunWith(AppTestRunner.class)
public class DCPreviewReportActivityTest {

    @Test
    public void previewAndAdoptShopTemplate() {
        TestSupport.backend();
        TestSupport.signIn("carol@acme.example", "carol123");
        DCTemplatesShopActivity shop = Robolectric.buildActivity(DCTemplatesShopActivity.class).setup().get();
        PullToRefreshListView list = shop.findViewById(R.id.listView);
        TeamplatesShopAdapter adapter = DataCubeTesting.adapterOf(list);
        // The shop list fills asynchronously; building row 0 before both products arrive would
        // fail.
        waitFor(() -> adapter.getCount() == 2);
        // The row is built straight from the adapter and tapped. Robolectric records the activity
        // the shop starts instead of launching it, so the next line can read the intent.
        tap(adapter.getView(0, null, list.getRefreshableView()));
        Intent preview = shadowOf(shop).getNextStartedActivity();

        DCPreviewReportActivity previewActivity = Robolectric.buildActivity(DCPreviewReportActivity.class, preview).setup().get();
        // Not entitled: the notice shows, and the preview still works.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ViewGroup rows = previewActivity.findViewById(R.id.contentLayout);
        // The preview adds its rows to contentLayout only after its load; the checks below read
        // row 2, the third of the four.
        waitFor(() -> rows.getChildCount() == 4);
        assertEquals("客户拜访", ((TextView) previewActivity.findViewById(R.id.tvReportName)).getText().toString());
        assertEquals("Result", ((TextView) rows.getChildAt(2).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Option (optional)", ((TextView) rows.getChildAt(2).findViewById(R.id.tvContent)).getText().toString());

        tap(previewActivity.findViewById(R.id.tvRight));
        Intent create = shadowOf(previewActivity).getNextStartedActivity();
        // The false default makes a missing extra fail the check, not only a false one.
        assertTrue(create.getBooleanExtra("IsCreateTemplate", false));
        DCCreateReportTemplateActivity editor = Robolectric.buildActivity(DCCreateReportTemplateActivity.class, create).setup().get();
        assertEquals("客户拜访", ((EditText) editor.findViewById(R.id.etName)).getText().toString());
        // The editor opens holding the same name and the same four properties the preview showed.
        assertEquals(4, ((android.widget.ListView) editor.findViewById(R.id.listView)).getAdapter().getCount());
        tap(editor.findViewById(R.id.tvRight));
        // Saving runs asynchronously, and the editor finishes itself only when it is done.
        waitFor(editor::isFinishing);
        shadowOf(previewActivity).receiveResult(create, Activity.RESULT_OK, null);
        assertTrue(previewActivity.isFinishing());

        // Its maker writes on it: it is in tab 1, new.
        DataCubeTesting.host(new DCHomeFragment());
        // The test relies on newInstance() giving the instance the home fragment already shows;
        // otherwise getView() would be null here.
        PullToRefreshListView templates = DCUserReportFragment.newInstance().getView().findViewById(R.id.listView);
        UserReportTemplateAdapter templateAdapter = DataCubeTesting.adapterOf(templates);
        waitFor(() -> templateAdapter.getCount() == 2);
        boolean found = false;
        for (UserReportTemplate template : templateAdapter.getData()) {
            // The |= keeps a match from any earlier template, and both the name and the new flag
            // must hold for the same template.
            found |= "客户拜访".equals(template.getReportTemplate().getName()) && template.getIsNew();
        }
        assertTrue(found);
    }
}
