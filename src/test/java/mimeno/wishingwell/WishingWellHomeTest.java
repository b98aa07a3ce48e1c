package mimeno.wishingwell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mimeno.app.MainActivity;
import mimeno.app.action.MimeNoHeart;
import mimeno.testing.TestSupport;
import mimeno.wishingwell.model.UserWish;
import mimeno.wishingwell.ui.R;
import mimeno.wishingwell.ui.WWLogActivity;
import mimeno.wishingwell.ui.WishingWellApplication;

@RunWith(RobolectricTestRunner.class)
public class WishingWellHomeTest {

    /** The module's page counts the open wishes per role and lists the chosen role's wishes, latest first. */
    @Test
    public void listsWishesAndCountsByRole() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewGroup modules = (ViewGroup) main.findViewById(mimeno.app.R.id.main_modules);
        TestSupport.waitFor(() -> modules.getChildCount() > 0);
        modules.getChildAt(MimeNoHeart.moduleIndexForAppId(WishingWellApplication.WishingWellAppId)).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.ww_home_list) != null);

        TextView mine = (TextView) main.findViewById(R.id.ww_home_tab_applicant);
        TextView toApprove = (TextView) main.findViewById(R.id.ww_home_tab_approver);
        TestSupport.waitFor(() -> mine.getText().toString().equals("Mine (1)"));
        assertEquals("To approve (1)", toApprove.getText().toString());
        assertEquals("Copied to me (0)", ((TextView) main.findViewById(R.id.ww_home_tab_observer)).getText().toString());

        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.ww_home_list)).getRefreshableView();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Family trip", ((UserWish) list.getItemAtPosition(1)).getWish().getSubject());
        assertEquals("New laptop", ((UserWish) list.getItemAtPosition(3)).getWish().getSubject());

        toApprove.performClick();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        UserWish wish = (UserWish) list.getItemAtPosition(1);
        assertEquals("Client dinner", wish.getWish().getSubject());
        assertEquals(1, wish.getUnreadLogCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(WWLogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }
}
