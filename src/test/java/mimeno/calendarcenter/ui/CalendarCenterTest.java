/*
 * Robolectric tests of the calendar module, each run against TestSupport's backend and signed in
 * as alice. The first opens the module from the main screen's module bar and waits for three
 * appointments. It then feeds a notification bundle to the module's onNotify and follows the
 * started intents from detail to responder list to user dialog. The second answers the one pending
 * invitation and checks that it moves to the dealt tab after a pause and resume, and the third
 * checks that recreating the invitation list leaves one child in its container. Each screen is
 * built from the intent the previous one recorded as started.
 */
package mimeno.calendarcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import collaboration.infrastructure.ui.UserDetailDialog;
import mimeno.app.MainActivity;
import mimeno.app.action.MimeNoHeart;
import mimeno.calendarcenter.models.Appointment;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CalendarCenterTest {
    /**
     * Appointment id sent in the notification bundle; it must come back unchanged as the detail
     * intent's appointmentId extra.
     */
    private static final Guid REVIEW = Guid.parse("7A1B2C3D-4E5F-4A6B-8C7D-000000000001");
    /**
     * User id that the responder row must pass to UserDetailDialog as its UserId extra.
     */
    private static final Guid CAROL = Guid.parse("6B3F1AB6-A358-4209-96C7-6549712E396D");

    @Test
    public void moduleListsAppointmentsNotificationOpensOneItsRespondersOpenTheUser() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isLoginCompleted", true)).setup().get();
        ViewGroup bar = (ViewGroup) main.findViewById(mimeno.app.R.id.main_modules);
        // Compares each module button's text with the calendar title and clicks every match; if
        // none matches, nothing is clicked and the fragment lookup below fails.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (main.getString(R.string.title_calendar_home).contentEquals(((TextView) bar.getChildAt(i)).getText())) {
                bar.getChildAt(i).performClick();
            }
        }
        // Running pending main-looper work lets the click's fragment change finish before the
        // module fragment's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) MimeNoHeart.getModuleApplication(CalendarCenterApplication.canlendarAppId).fragment
                .getView().findViewById(R.id.appointment_list);
        // The list fills asynchronously, so the count is polled with waitFor rather than asserted
        // at once.
        TestSupport.waitFor(() -> list.getCount() == 3);
        assertEquals("Quarterly sales review", ((Appointment) list.getItemAtPosition(0)).title);

        // A calendar notification tapped in the main screen opens the appointment.
        Bundle bundle = new Bundle();
        bundle.putSerializable("AppId", CalendarCenterApplication.canlendarAppId);
        bundle.putSerializable("appointmentId", REVIEW);
        // onNotify takes the bundle keyed by AppId and appointmentId and is expected to start the
        // detail screen from main; that intent is read back on the next line.
        MimeNoHeart.getModuleApplication(CalendarCenterApplication.canlendarAppId).onNotify(main, bundle);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(REVIEW, intent.getSerializableExtra("appointmentId"));
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, intent).setup().get();
        final TextView accepted = (TextView) detail.findViewById(R.id.accepted_num);
        // accepted_num gets its text only once the detail has loaded, so waiting for non-empty
        // text avoids reading the empty initial state.
        TestSupport.waitFor(() -> accepted.getText().length() > 0);
        assertEquals("Quarterly sales review", ((TextView) detail.findViewById(R.id.appointment_title)).getText().toString());
        // Formatting with 1 means one responder has accepted, the single row the responder list
        // shows below.
        assertEquals(detail.getString(R.string.appointment_accepted_num, 1), accepted.getText().toString());
        // The organizer has nothing to answer.
        assertEquals(View.GONE, detail.findViewById(R.id.respond_bar).getVisibility());

        // Clicking the accepted count starts the responder list, whose intent is taken from the
        // detail screen's shadow.
        accepted.performClick();
        Activity responders = Robolectric.buildActivity(AppointmentResponseListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        final ListView responseList = (ListView) responders.findViewById(R.id.response_list);
        // getChildCount counts rows that have been laid out, so this waits for the row to be drawn
        // as well as for the data to arrive.
        TestSupport.waitFor(() -> responseList.getChildCount() == 1
                && "Carol Wang".contentEquals(((TextView) responseList.getChildAt(0).findViewById(R.id.user_name)).getText()));
        // Position 0 with id 0 is the Carol Wang row checked just above.
        responseList.performItemClick(responseList.getChildAt(0), 0, 0);
        Intent user = shadowOf(responders).getNextStartedActivity();
        assertEquals(UserDetailDialog.class.getName(), user.getComponent().getClassName());
        assertEquals(CAROL, user.getSerializableExtra("UserId"));
    }

    @Test
    public void invitationAnsweredMovesFromNotDealtToDealt() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        ActivityController<AppointmentInvitationListActivity> controller =
                Robolectric.buildActivity(AppointmentInvitationListActivity.class).setup();
        Activity invitations = controller.get();
        // The stub does not entitle the module: the expired dialog shows over the working screen.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // The not-dealt list is the first invitation_list found in the activity's views.
        final ListView notDealt = (ListView) invitations.findViewById(R.id.invitation_list);
        TestSupport.waitFor(() -> notDealt.getCount() == 1);
        assertEquals("Client visit", ((Appointment) notDealt.getItemAtPosition(0)).title);

        // Opening the only invitation starts its detail, where the respond bar shows because alice
        // has not answered yet.
        notDealt.performItemClick(notDealt.getChildAt(0), 0, 0);
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class,
                shadowOf(invitations).getNextStartedActivity()).setup().get();
        final View respondBar = detail.findViewById(R.id.respond_bar);
        TestSupport.waitFor(() -> respondBar.getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.accept_button).performClick();
        // The bar hides once the answer is saved, after which the accepted count reads 1.
        TestSupport.waitFor(() -> respondBar.getVisibility() == View.GONE);
        assertEquals(detail.getString(R.string.appointment_accepted_num, 1),
                ((TextView) detail.findViewById(R.id.accepted_num)).getText().toString());

        // Pausing and resuming makes the list reload, after which the answered invitation has left
        // the not-dealt list.
        controller.pause().resume();
        TestSupport.waitFor(() -> notDealt.getCount() == 0);
        ((RadioGroup) invitations.findViewById(R.id.radioGroup)).check(R.id.dealed_item);
        // Idling lets the tab switch started by the radio check finish, which adds the dealt list
        // as the container's second child.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = (ViewGroup) invitations.findViewById(R.id.container);
        // Child 1 is the dealt tab's view; child 0, the not-dealt view, is expected to be hidden
        // below.
        final ListView dealt = (ListView) container.getChildAt(1).findViewById(R.id.invitation_list);
        // Two dealt invitations, with the newly answered Client visit first.
        TestSupport.waitFor(() -> dealt.getCount() == 2);
        assertEquals("Client visit", ((Appointment) dealt.getItemAtPosition(0)).title);
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
    }

    @Test
    public void recreatedInvitationListShowsOneList() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        ActivityController<AppointmentInvitationListActivity> controller =
                Robolectric.buildActivity(AppointmentInvitationListActivity.class).setup();
        // recreate runs the full destroy-and-create cycle; a single container child shows that the
        // tab views are not added twice.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.container)).getChildCount());
    }
}
