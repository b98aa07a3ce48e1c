package mimeno.datacube;

import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.GuidePageActivity;
import mimeno.datacube.ui.DCHomeFragment;
import mimeno.datacube.ui.R;
import mimeno.testing.TestSupport;

/** J37: the module home's tabs, their unread dots from the service and the one-time guide. */
@RunWith(RobolectricTestRunner.class)
public class DCHomeFragmentTest {

    @Test
    public void homeShowsTabsWithUnreadDotsAndTheGuide() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        BaseActivity activity = DataCubeTesting.host(new DCHomeFragment());
        RadioButton reports = activity.findViewById(R.id.tab_01);
        RadioButton written = activity.findViewById(R.id.tab_02);
        RadioButton received = activity.findViewById(R.id.tab_03);
        // Alice writes on "Weekly Plan" (new to her) and views Daily Sales' three unread reports.
        waitFor(() -> reports.getCompoundDrawables()[2] != null);
        assertNull(written.getCompoundDrawables()[2]);
        assertNotNull(received.getCompoundDrawables()[2]);

        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(8, guide.getIntExtra("ioffice_type", 0));
        // Once the guide has been shown, the home does not open it again.
        Robolectric.buildActivity(GuidePageActivity.class, guide).setup();
        BaseActivity again = DataCubeTesting.host(new DCHomeFragment());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
