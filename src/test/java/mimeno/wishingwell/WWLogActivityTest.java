package mimeno.wishingwell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.wishingwell.invokeitems.CreateWishLog;
import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.model.WishParticipantStatus;
import mimeno.wishingwell.ui.R;
import mimeno.wishingwell.ui.WWLogActivity;
import mimeno.wishingwell.ui.adapter.WWLogAdapter;

@RunWith(RobolectricTestRunner.class)
public class WWLogActivityTest {
    private static final String BOB = "6B3F1AB6-3EDA-4BED-94AF-1876A6775C41";
    private static final String CAROL = "6B3F1AB6-A358-4209-96C7-6549712E396D";

    static WWLogAdapter adapter(WWLogActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ww_log_list_view)).getRefreshableView();
        return (WWLogAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * A notification opens the log: its newest page, oldest first; a pull gives the older logs;
     * opening marks the wish read; a pushed log refreshes it.
     */
    @Test
    public void logPagesReadMarkAndRefresh() throws Exception {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("bob@acme.example", "bob123");
        for (int i = 1; i <= 21; i++) {
            WishLog log = new WishLog();
            log.setId(Guid.newGuid());
            log.setText("log " + i);
            WishingWellTesting.call(new CreateWishLog(WishingWellTesting.LEAVE, log));
        }

        WWLogActivity activity = WishingWellTesting.openLog(WishingWellTesting.LEAVE);
        WWLogAdapter adapter = adapter(activity);
        TestSupport.waitFor(() -> adapter.getCount() == 20);
        assertEquals("log 2", adapter.getItem(0).getText());
        assertEquals("log 21", adapter.getItem(19).getText());
        TestSupport.waitFor(() -> WishingWellTesting.wish(WishingWellTesting.LEAVE)
                .getParticipantForRole(Guid.parse(BOB), WishParticipantRole.Approver).getStatus() == WishParticipantStatus.Read);

        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.ww_log_list_view);
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullDownToRefresh(list);
        TestSupport.waitFor(() -> adapter.getCount() == 23);
        assertEquals("Please approve my leave.", adapter.getItem(0).getText());

        WishingWellTesting.postLogAs(backend, CAROL, WishingWellTesting.LEAVE, "Any news?");
        NotificationCenter.getInstance().postNottification(8286, WishingWellTesting.LEAVE);
        TestSupport.waitFor(() -> "Any news?".equals(adapter.getItem(adapter.getCount() - 1).getText()));
        assertTrue(activity.findViewById(R.id.wish_approved_btn) != null);
    }
}
