/*
 * Robolectric test of the DataCube home inside the main screen, signed in as alice. After the
 * DataCube module button is tapped, tab 1 is checked, and unread dots (the right-hand compound
 * drawable) appear on tabs 1 and 3 but not on tab 2. The home also starts the guide page with
 * ioffice_type extra 8. Once that guide has been built, a new home hosted by DataCubeTesting
 * starts nothing.
 */
package mimeno.datacube;

import static mimeno.datacube.DataCubeTesting.tap;
import static mimeno.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.GuidePageActivity;
import mimeno.app.MainActivity;
import mimeno.datacube.ui.DCHomeFragment;
import mimeno.datacube.ui.R;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

/** The DataCube module in the main screen: its tabs, their unread dots and the one-time guide. */
@RunWith(AppTestRunner.class)
public class DCHomeFragmentTest {

    @Test
    public void homeShowsTabsWithUnreadDotsAndTheGuide() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isLoginCompleted", true)).setup();
        MainActivity main = controller.get();
        ViewGroup modules = main.findViewById(mimeno.app.R.id.main_modules);
        for (int i = 0; i < modules.getChildCount(); i++) {
            // The loop does not stop at the first match, so every button labelled DataCube is
            // tapped.
            if ("DataCube".equals(((TextView) modules.getChildAt(i)).getText().toString())) {
                tap(modules.getChildAt(i));
            }
        }
        RadioButton reports = main.findViewById(R.id.tab_01);
        RadioButton written = main.findViewById(R.id.tab_02);
        RadioButton received = main.findViewById(R.id.tab_03);
        assertTrue(reports.isChecked());
        // Alice writes on "Weekly Plan" (new to her) and views Daily Sales' three unread reports.
        waitFor(() -> reports.getCompoundDrawables()[2] != null);
        assertNull(written.getCompoundDrawables()[2]);
        assertNotNull(received.getCompoundDrawables()[2]);

        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(8, guide.getIntExtra("ioffice_type", 0));
        // Once the guide has been shown, the home does not open it again.
        Robolectric.buildActivity(GuidePageActivity.class, guide).setup();
        controller.pause().stop().destroy();
        // Drains the queue of started intents so that the final check sees only what the new home
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // other modules' screens started meanwhile
        }
        BaseActivity again = DataCubeTesting.host(new DCHomeFragment());
        // No intent means the second home did not open the guide again.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
