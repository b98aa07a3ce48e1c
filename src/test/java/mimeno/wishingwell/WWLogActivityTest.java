/*
 * Drives the wish log screen: paging of logs, marking a wish read, refreshing on a pushed log,
 * approver answers through the status bar, sharing, and the detail and ask-again screens. Each
 * test resets the backend with TestSupport.backend(), signs an account in, opens a seeded wish
 * through WishingWellTesting.openLog and polls with TestSupport.waitFor. Signing in again without
 * resetting the backend keeps the service's state, so one test can move a wish through several
 * approvers in turn. The adapter helper here is shared with WWLogPostTest.
 */
package mimeno.wishingwell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.app.Activity;
import android.app.AlertDialog;
import android.common.Utils.NotificationCenter;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.wishingwell.invokeitems.CreateWishLog;
import mimeno.wishingwell.model.Wish;
import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.model.WishParticipantStatus;
import mimeno.wishingwell.model.WishStatus;
import mimeno.wishingwell.ui.R;
import mimeno.wishingwell.ui.WWDetailActivity;
import mimeno.wishingwell.ui.WWLogActivity;
import mimeno.wishingwell.ui.WWRecreateWishActivity;
import mimeno.wishingwell.ui.adapter.WWLogAdapter;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class WWLogActivityTest {
    /**
     * Runs after each test, before the runner's own settle, so pending wishing-well work finishes
     * inside the test that started it.
     */
    @After
    public void settle() {
        WishingWellTesting.settle();
    }

    /**
     * User ids parsed with Guid.parse: BOB is the approver whose participant status and approver
     * role are checked, CAROL the writer of the pushed log.
     */
    private static final String BOB = "6B3F1AB6-3EDA-4BED-94AF-1876A6775C41";
    private static final String CAROL = "6B3F1AB6-A358-4209-96C7-6549712E396D";

    /**
     * Package-private so WWLogPostTest can reuse it; unwraps the header wrapper around the
     * pull-to-refresh list's adapter.
     */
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
        // Each log needs its own new id; twenty-one of them exceed the twenty rows of the newest
        // page.
        for (int i = 1; i <= 21; i++) {
            WishLog log = new WishLog();
            log.setId(Guid.newGuid());
            log.setText("log " + i);
            WishingWellTesting.call(new CreateWishLog(WishingWellTesting.LEAVE, log));
        }

        WWLogActivity activity = WishingWellTesting.openLog(WishingWellTesting.LEAVE);
        WWLogAdapter adapter = adapter(activity);
        // The newest page lists oldest first, so "log 2" is at the top and "log 21" at the bottom,
        // and "log 1" with the earlier logs stays for the pull.
        TestSupport.waitFor(() -> adapter.getCount() == 20);
        assertEquals("log 2", adapter.getItem(0).getText());
        assertEquals("log 21", adapter.getItem(19).getText());
        // Opening the log alone marks BOB's approver entry as Read on the service.
        TestSupport.waitFor(() -> WishingWellTesting.wish(WishingWellTesting.LEAVE)
                .getParticipantForRole(Guid.parse(BOB), WishParticipantRole.Approver).getStatus() == WishParticipantStatus.Read);

        pullDown(activity);
        // 20 + 3 = 23: the pull adds "log 1" and the wish's two earlier logs, whose first entry
        // then heads the list.
        TestSupport.waitFor(() -> adapter.getCount() == 23);
        assertEquals("Please approve my leave.", adapter.getItem(0).getText());

        // The log is added on the backend as CAROL, outside the screen; posting the notification
        // with the wish id makes the open screen reload and show it last.
        WishingWellTesting.postLogAs(backend, CAROL, WishingWellTesting.LEAVE, "Any news?");
        NotificationCenter.getInstance().postNottification(8286, WishingWellTesting.LEAVE);
        TestSupport.waitFor(() -> "Any news?".equals(adapter.getItem(adapter.getCount() - 1).getText()));
        // The approve button is still shown after the refresh, so reloading keeps the status bar.
        assertTrue(activity.findViewById(R.id.wish_approved_btn) != null);
    }

    private static void pullDown(WWLogActivity activity) throws Exception {
        TestSupport.pullDown((PullToRefreshListView) activity.findViewById(R.id.ww_log_list_view));
    }

    /** A pull on a log opened from a notification whose wish could not be loaded does nothing. */
    @Test
    public void pullWithoutLoadedWishDoesNothing() throws Exception {
        TestSupport.backend();
        TestSupport.signIn("bob@acme.example", "bob123");
        // A new random id matches no wish, so the wish cannot load; the pull must then leave the
        // list empty instead of loading anything.
        WWLogActivity activity = WishingWellTesting.openLog(Guid.newGuid());
        WishingWellTesting.settle();
        pullDown(activity);
        assertEquals(0, adapter(activity).getCount());
    }

    /** Answers the wish as its approver through the status bar and waits for the bar to change. */
    private static void answer(WWLogActivity activity, int button) {
        // The button appears only after the wish loads; waiting until it is gone confirms the bar
        // was rebuilt after the answer.
        TestSupport.waitFor(() -> activity.findViewById(button) != null);
        activity.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activity.findViewById(button) == null);
    }

    /**
     * An approver accepts or rejects through the status bar: a rejection rejects the wish, the last
     * acceptance approves it, and the bar shows the wish's new state.
     */
    @Test
    public void approversAnswerMovesTheWish() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        WWLogActivity activity = WishingWellTesting.openLog(WishingWellTesting.PAYMENT);
        // First approval of the payment wish: another approver is still due, so the wish stays
        // Processing and the bar names that next approver.
        answer(activity, R.id.wish_approved_btn);
        assertEquals("Your answer was saved", ShadowToast.getTextOfLatestToast());
        assertEquals(WishStatus.Processing, WishingWellTesting.wish(WishingWellTesting.PAYMENT).getStatus());
        assertEquals("Bob Li", ((TextView) activity.findViewById(R.id.processing_bar_name)).getText().toString());

        // Signing in as the next approver without resetting the backend keeps the first answer;
        // this last acceptance approves the wish.
        TestSupport.signIn("carol@acme.example", "carol123");
        activity = WishingWellTesting.openLog(WishingWellTesting.PAYMENT);
        answer(activity, R.id.wish_approved_btn);
        assertEquals(WishStatus.Approved, WishingWellTesting.wish(WishingWellTesting.PAYMENT).getStatus());
        // No sharing button for this user on the approved wish, and the newest log records the
        // approval.
        assertNull(activity.findViewById(R.id.processing_bar_sharing));
        assertEquals("Approved", adapter(activity).getItem(adapter(activity).getCount() - 1).getText());

        TestSupport.signIn("bob@acme.example", "bob123");
        activity = WishingWellTesting.openLog(WishingWellTesting.LEAVE);
        // A rejection by the approver rejects the leave wish at once; the approver gets no
        // ask-again button, but the bar still shows a name.
        answer(activity, R.id.wish_reject_btn);
        assertEquals(WishStatus.Rejected, WishingWellTesting.wish(WishingWellTesting.LEAVE).getStatus());
        assertNull(activity.findViewById(R.id.ww_recreate_btn));
        assertTrue(activity.findViewById(R.id.processing_bar_name) != null);
    }

    /** The applicant shares an approved wish by SMS and by e-mail: its kind, approvers, copies and content. */
    @Test
    public void sharesApprovedWish() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        WWLogActivity activity = WishingWellTesting.openLog(WishingWellTesting.LAPTOP);
        // The sharing button appears only once the approved wish has loaded for its applicant.
        TestSupport.waitFor(() -> activity.findViewById(R.id.processing_bar_sharing) != null);

        activity.findViewById(R.id.processing_bar_sharing).performClick();
        // The share popup is found through the application shadow; its message item starts an SMS
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_message).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body lists kind, type, approvers, copies and description, each line ended by
        // CRLF.
        assertEquals("General request\r\nType: Equipment\r\nApprovers: Bob Li\r\nCC: Carol Wang\r\n"
                + "Description: My laptop is five years old\r\n", sms.getStringExtra("sms_body"));

        activity.findViewById(R.id.processing_bar_sharing).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_email).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // E-mail goes through a chooser wrapping a SEND_MULTIPLE intent of type message/rfc822,
        // with the subject built from the request's kind.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals("Request: General request", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * From the log: the details (approvers by level, time slots) where the applicant cancels the
     * wish, which closes the log; and a rejected wish asked for again, a new wish to the same
     * approver.
     */
    @Test
    public void detailCancelsAndRejectedWishIsAskedAgain() throws Exception {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        WWLogActivity log = WishingWellTesting.openLog(WishingWellTesting.LEAVE);
        TestSupport.waitFor(() -> adapter(log).getCount() == 2);
        // The detail button is reached by position, the first child of the title bar's last child,
        // so a change to the bar's layout breaks this step.
        ViewGroup titleBar = log.getTitleBar();
        ((ViewGroup) titleBar.getChildAt(titleBar.getChildCount() - 1)).getChildAt(0).performClick();
        Intent detailIntent = shadowOf(log).getNextStartedActivity();
        WWDetailActivity detail = Robolectric.buildActivity(WWDetailActivity.class, detailIntent).setup().get();
        assertEquals(Color.BLACK, detail.getTitleBar().getTitleTextButton().getCurrentTextColor()); // the bar shows the light window
        ViewGroup approvers = (ViewGroup) detail.findViewById(R.id.ww_detail_approvers);
        // The approvers list fills after the detail loads; one approver is expected, still
        // waiting.
        TestSupport.waitFor(() -> approvers.getChildCount() == 1);
        assertEquals("Approver, level \u4e00", ((TextView) approvers.getChildAt(0).findViewById(R.id.tv_approver)).getText().toString());
        assertEquals("Waiting", ((TextView) approvers.getChildAt(0).findViewById(R.id.tv_approver_status)).getText().toString());
        // The time slots text ends with their total hours.
        assertTrue(((TextView) detail.findViewById(R.id.ww_detail_times)).getText().toString().endsWith("In all: 12.0 h"));
        detail.findViewById(R.id.ww_detail_cancel).performClick();
        // Confirming the cancel dialog cancels the wish on the service and closes the detail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(WishStatus.Cancelled, WishingWellTesting.wish(WishingWellTesting.LEAVE).getStatus());
        // Feeds the detail's OK result to the log as request code 100; the log then closes because
        // its wish was cancelled.
        WishingWellTesting.result(log, 100, Activity.RESULT_OK, null);
        assertTrue(log.isFinishing());

        WWLogActivity rejected = WishingWellTesting.openLog(WishingWellTesting.DAY_OFF);
        // The ask-again button is shown for the rejected wish to its applicant.
        TestSupport.waitFor(() -> rejected.findViewById(R.id.ww_recreate_btn) != null);
        rejected.findViewById(R.id.ww_recreate_btn).performClick();
        WWRecreateWishActivity recreate = Robolectric.buildActivity(WWRecreateWishActivity.class,
                shadowOf(rejected).getNextStartedActivity()).setup().get();
        ListView templates = (ListView) recreate.findViewById(R.id.ww_recreate_templates);
        // Waits until the templates load and the first one is checked, so submitting has a
        // template.
        TestSupport.waitFor(() -> templates.getCheckedItemPosition() == 0);
        ((EditText) recreate.findViewById(R.id.ww_recreate_subject)).setText("Day off, again");
        recreate.findViewById(R.id.ww_recreate_submit).performClick();
        TestSupport.waitFor(recreate::isFinishing);
        // The new wish's id comes back in the result's "WishId" extra; the new wish is Processing
        // with BOB as its approver.
        Intent answer = shadowOf(recreate).getResultIntent();
        Wish wish = WishingWellTesting.wish((Guid) answer.getSerializableExtra("WishId"));
        assertEquals("Day off, again", wish.getSubject());
        assertEquals(WishStatus.Processing, wish.getStatus());
        assertTrue(wish.isApprover(Guid.parse(BOB)));
        // Handing that result to the rejected log as request code 9039 makes the log close.
        WishingWellTesting.result(rejected, 9039, Activity.RESULT_OK, answer);
        assertTrue(rejected.isFinishing());
    }
}
