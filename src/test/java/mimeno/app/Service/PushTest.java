/*
 * Tests the push path from the stub backend's push server through CoreService to stored messages,
 * notifications, broadcasts, screen refresh events and started activities. aliceSignedIn signs
 * ALICE in, builds MainActivity and uses the start intent that screen queued to create the
 * CoreService; aliceConnected then starts it and waits for the connection. Intents reach the
 * service by calling onStartCommand directly. Frames arrive either from the stub reacting to
 * another user's requests or through direct onMessage and onDisconnect calls. The @After hook
 * closes any connection a test left open.
 */
package mimeno.app.Service;

import static com.garmedor.talktime.TalkTimeTesting.ALICE;
import static com.garmedor.talktime.TalkTimeTesting.BOB;
import static com.garmedor.talktime.TalkTimeTesting.createTalk;
import static com.garmedor.talktime.TalkTimeTesting.nextStarted;
import static com.garmedor.talktime.TalkTimeTesting.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import collaboration.infrastructure.Initialize;
import collaboration.infrastructure.ui.UserDetailActivity;
import collaboration.infrastructure.ui.externaluser.ExternalUserDetailActivity;
import collaboration.infrastructure.utilities.LoginConfiguration;
import com.garmedor.talktime.database.MessageDB;
import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.entity.TaskLog;
import com.garmedor.taskforce.httpinvokeitems.CreateTaskLog;
import mimeno.app.LoginActivity;
import mimeno.app.MainActivity;
import mimeno.app.R;
import mimeno.app.action.MimeNoHeart;
import mimeno.calendarcenter.invokeitems.RespondAppointment;
import mimeno.calendarcenter.ui.AppointmentDetailActivity;
import mimeno.common.invokeitems.CheckSignInValidation;
import mimeno.datacube.entity.Report;
import mimeno.datacube.entity.ReportPropertyValue;
import mimeno.datacube.invokeitem.SaveReportInvokeItem;
import mimeno.footprintgraph.TargetUserId;
import mimeno.footprintgraph.entity.Footprint;
import mimeno.footprintgraph.invokeitems.CreateFootprint;
import mimeno.stub.Backend;
import mimeno.talktime.ui.MessageListActivity;
import mimeno.talktime.ui.TalkTimeApplication;
import mimeno.talktime.ui.adapter.TalkListAdapter;
import mimeno.taskforce.ui.TaskLogActivity;
import mimeno.testing.TestSupport;
import mimeno.wishingwell.invokeitems.UpdateParticipantStatus;
import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.model.WishParticipantStatus;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can hand tapped notifications to the main screen through newIntent and read
     * the activities it starts.
     */
    private ActivityController<MainActivity> main;
    private CoreService service;

    /** Alice signed in on her main screen, and the push service that screen starts (created, not yet started). */
    private void aliceSignedIn() {
        TestSupport.signIn("alice@acme.example", "alice123");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("isLoginCompleted", true)).setup();
        // The queued start intent is used to build the service by hand, since Robolectric does not
        // run services that an activity starts.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("mimeno.app.coreservice.ACTION_START", start.getAction());
        service = Robolectric.buildService(CoreService.class, start).create().get();
    }

    /** The same, with the service started and connected to the stub's push server. */
    private void aliceConnected() {
        aliceSignedIn();
        // Starting is a separate step so the back-off test can work with a created service that
        // has never connected.
        deliver(service, CoreService.startIntent());
        TestSupport.waitFor(service::isConnected);
    }

    /** A service left connected would try to reconnect when the next test resets the backend. */
    @After
    public void closePushConnection() {
        // Sending the close intent ends the connection before the next test resets the backend.
        if (service != null) {
            deliver(service, CoreService.closeIntent());
        }
    }

    /**
     * Calls onStartCommand directly with flags 0 and start id 1.
     */
    private static void deliver(CoreService service, Intent intent) {
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * Counts log lines whose text equals the message exactly; callers compare counts from before
     * and after an action so older lines are not mistaken for new ones.
     */
    private static long logged(String message) {
        return ShadowLog.getLogs().stream().filter(log -> message.equals(log.msg)).count();
    }

    @Test
    public void messageOfAnotherUserIsStoredCountedNotifiedAndRefreshesTheTalkList() {
        Backend backend = TestSupport.backend();
        aliceConnected();
        // The talk list adapter of the main screen, used to see when the pushed message has been
        // applied.
        TalkListAdapter talks = (TalkListAdapter) ((ListView) main.get().findViewById(R.id.talk_list)).getAdapter();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Bob writes to Alice: the talk list on her main screen shows the talk with one unread message.
        Guid talkId = createTalk(backend, BOB, null, ALICE);
        send(backend, BOB, talkId, "Hello Alice", null);
        // The wait ends only when the list has two rows, the first with one unread message, and
        // notification 2 is posted.
        TestSupport.waitFor(() -> talks.getCount() == 2 && talks.getItem(0).unreadCount == 1
                && shadowOf(notifications).getNotification(2) != null);
        // The pushed message is stored locally as well as shown.
        assertEquals("Hello Alice", MessageDB.getMessages(app, talkId, 0).get(0).Text);
        assertEquals("Bob Li", shadowOf(shadowOf(notifications).getNotification(2)).getContentTitle().toString());
        // The TalkTime entry of the module bar shows the unread number.
        TextView talkTime = (TextView) ((ViewGroup) main.get().findViewById(R.id.main_modules)).getChildAt(0);
        String title = MimeNoHeart.getModuleApplication(TalkTimeApplication.talkTimeAppId).title;
        // The module bar entry gets the unread count appended to its title.
        assertEquals(title + " (1)", talkTime.getText().toString());
        // Tapping is simulated by handing the notification's saved intent to the main screen,
        // which opens the chat for that talk.
        main.newIntent(shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent());
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(talkId, chat.getSerializableExtra("talkId"));

        // With that chat open, the next message vibrates instead of notifying.
        notifications.cancelAll();
        // Marks this talk's chat as the open one, which changes how the next message is signalled.
        LoginConfiguration.setActivityStayAtChatListId(app, talkId);
        send(backend, BOB, talkId, "Are you there?", null);
        TestSupport.waitFor(() -> talks.getItem(0).unreadCount == 2);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibration pattern is checked, and notification 2 must not come back.
        assertArrayEquals(new long[]{1, 200, 100, 200}, shadowOf(vibrator).getPattern());
        assertNull(shadowOf(notifications).getNotification(2));
        // Opening the chat clears the number.
        Robolectric.buildActivity(MessageListActivity.class, chat).setup().pause().stop().destroy();
        assertEquals(title, talkTime.getText().toString());

        // Every 5 minutes the alarm has the service ping; the echo keeps the connection past the 2-minute wait.
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        // Five minutes is 5 × 60 × 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, shadowOf(alarms).peekNextScheduledAlarm().interval);
        // The alarm's intent is delivered by hand, since shadow alarms do not fire on their own.
        deliver(service, shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent());
        TestSupport.waitFor(() -> logged("push:Echo:{\"action\":\"ping\"}") > 0);
        // Two minutes of idle time pass after the echo, and the connection must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(service.isConnected());
    }

    @Test
    public void signingInOnAnotherDeviceEndsThisSession() {
        Backend backend = TestSupport.backend();
        aliceConnected();

        // Alice signs in on another phone, whose app checks in: the stub pushes the kick-out.
        new HttpEngine(backend.url("mimeno"), backend.newToken(ALICE.toString()), Initialize.auth)
                .invoke(new CheckSignInValidation(ALICE, false, "Other phone"), 3);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Other phone"));

        // The check of this older sign-in (as on every start) is refused the same way.
        ShadowAlertDialog.reset();
        deliver(service, CoreService.autoSignInIntent());
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Other phone"));

        // Confirming the dialog signs the user out, opens LoginActivity and queues the close
        // intent; delivering that intent disconnects the service.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginConfiguration.LoginStatus.NOT_LOGIN, LoginConfiguration.getLoginStatus(app));
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals("mimeno.app.coreservice.ACTION_CLOSE", close.getAction());
        deliver(service, close);
        assertFalse(service.isConnected());
    }

    @Test
    public void losingTheNetworkClosesThePushConnectionAndItsReturnReconnects() {
        TestSupport.backend();
        aliceConnected();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network followed by the connectivity broadcast makes the app queue
        // ACTION_CLOSE for the service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent close = shadowOf(app).getNextStartedService();
        assertEquals("mimeno.app.coreservice.ACTION_CLOSE", close.getAction());
        // The count is read before delivery, so the wait below needs a new disconnect log line.
        long disconnects = logged("The service has been disconnected.");
        deliver(service, close);
        TestSupport.waitFor(() -> logged("The service has been disconnected.") > disconnects);

        // A connected Wi-Fi network and another broadcast make the app queue ACTION_START, and
        // delivering it reconnects.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("mimeno.app.coreservice.ACTION_START", start.getAction());
        deliver(service, start);
        TestSupport.waitFor(service::isConnected);
    }

    @Test
    public void reconnectBackOffAndMessageTagRouting() {
        TestSupport.backend();
        aliceSignedIn();

        // A lost connection is tried again after 5 s, each next time after twice as long, until the wait reaches 30 min.
        for (long wait : new long[]{5, 10, 20, 40, 80, 160, 320, 640, 1280}) {
            service.onDisconnect(1006, "", true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(wait - 1));
            assertNull(shadowOf(app).getNextStartedService());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("mimeno.app.coreservice.ACTION_START", shadowOf(app).getNextStartedService().getAction());
        }
        service.onDisconnect(1006, "", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertNull(shadowOf(app).getNextStartedService());

        // Each module's frame: the message id broadcast, the notification (0: none), the screens' refresh event (0: none).
        String id = "\"" + Guid.newGuid() + "\"";
        // Columns: the raw frame, the expected msgId extra of the last broadcast, the notification
        // id expected, and the NotificationCenter event expected; 0 in any of the last three means
        // none.
        Object[][] frames = {
                {"29A6A8A4-3884-43F1-B855-106309000B43:{\"TaskId\":" + id + ",\"Text\":\"t\"}", 3005, 3, 0},
                {"EA27E685-13FD-40C0-B2FF-1229F4A854B6:{\"WishId\":" + id + ",\"Text\":\"t\"}", 3015, 10, 8286},
                {"814C99FA-35B7-4327-804C-9DA45EA61AC7:New:{\"FootprintId\":" + id + ",\"Text\":\"t\"}", 3014, 9, 8285},
                {"90B7E531-1B10-4C06-A77C-92E73A9A8BBF:New:{\"NewsId\":" + id + ",\"CategoryId\":" + id + "}", 3011, 0, 8274},
                {"E96F01A4-0348-4C27-9707-918297E92C96:New:{\"BreezeId\":" + id + ",\"Type\":1,\"Text\":\"t\"}", 3013, 7, 0},
                {"054C4BA3-6A80-43A1-9684-80E903F76A44:{}", 3017, 0, 8260},
                {"E839AAC0-608A-4A74-8C60-71729670F0F5:{\"Text\":\"t\"}", 0, 12, 0},
                {"8587ABED-0FDC-4096-BD80-6B2675BA6B8B:New:{\"AppointmentId\":" + id + ",\"Text\":\"t\"}", 3016, 11, 0},
        };
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> events = new ArrayList<Integer>();
        // Each observer records its own event number, so a frame that raises the wrong event fails
        // the check.
        for (int event : new int[]{8286, 8285, 8274, 8260}) {
            NotificationCenter.getInstance().addObserver(event, (observable, data) -> events.add(event));
        }
        for (Object[] frame : frames) {
            notifications.cancelAll();
            events.clear();
            // Broadcasts are counted before the frame, so an unchanged count means the frame sent
            // none and is compared as 0.
            int broadcasts = shadowOf(app).getBroadcastIntents().size();
            service.onMessage((String) frame[0]);
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            String tag = (String) frame[0];
            // The frame text is the assertion message, which names the failing row.
            assertEquals(tag, frame[1], sent.size() == broadcasts ? 0 : sent.get(sent.size() - 1).getIntExtra("msgId", -1));
            assertEquals(tag, (int) frame[2] != 0, shadowOf(notifications).getNotification((int) frame[2]) != null);
            // The events must match exactly: one entry when an event is expected, none otherwise.
            assertEquals(tag, (int) frame[3] == 0 ? List.of() : List.of(frame[3]), events);
        }

        // Tapping the last notification opens its module's screen (the calendar's appointment).
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(11).contentIntent).getSavedIntent();
        main.newIntent(tapped);
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Guid.parse(id.replace("\"", "")), opened.getSerializableExtra("appointmentId"));
    }

    @Test
    public void otherModulesPushWhatAnotherUserDoesAndTappedNotificationsOpenTaskLogAndUserDetail() {
        Backend backend = TestSupport.backend();
        aliceConnected();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Object> reportRefreshes = new ArrayList<Object>();
        // Saving a report raises only this refresh event, so the test waits on the recorded data
        // instead of a notification.
        NotificationCenter.getInstance().addObserver(8260, (observable, data) -> reportRefreshes.add(data));
        // Looks up a posted notification by id, or gives null when none is posted.
        IntFunction<Notification> posted = id -> shadowOf(notifications).getNotification(id);

        // Bob, through the app's own invoke items: a log on a task he shares with Alice, his answer to her wish,
        // a footprint that @s her, a report on a template she views, declining her meeting.
        TaskLog log = new TaskLog();
        log.id = Guid.newGuid();
        log.text = "Figures collected";
        log.createdDate = new Date();
        // Each request is made as BOB, so the stub pushes the result to ALICE, and the test waits
        // for that module's notification before the next request.
        bob(backend, "taskforce").invoke(new CreateTaskLog(Guid.parse("17B152DF-BE03-436E-BAD7-0E9DBABA95ED"), log), 3);
        TestSupport.waitFor(() -> posted.apply(3) != null);
        bob(backend, "wishingwell").invoke(new UpdateParticipantStatus(Guid.parse("A1000000-0000-4000-8000-000000000001"),
                WishParticipantRole.Approver, BOB, WishParticipantStatus.Accepted), 3);
        TestSupport.waitFor(() -> posted.apply(10) != null);
        Footprint footprint = new Footprint();
        footprint.description = "At the client";
        // The footprint names ALICE as its only target.
        footprint.footprintats = List.of(new TargetUserId());
        footprint.footprintats.get(0).targetUserId = ALICE;
        bob(backend, "footprintgraph").invoke(new CreateFootprint(footprint), 3);
        TestSupport.waitFor(() -> posted.apply(9) != null);
        Report report = new Report();
        report.setTemplateId(Guid.parse("5D1B2C3A-1111-4A2B-9C3D-000000000001"));
        for (String property : new String[]{"7A000000-0000-4000-8000-000000000001", "7A000000-0000-4000-8000-000000000002"}) {
            ReportPropertyValue value = new ReportPropertyValue();
            value.setPropertyId(Guid.parse(property));
            value.setMS0("Hilltop");
            report.getPropertyValues().add(value);
        }
        bob(backend, "datacube").invoke(new SaveReportInvokeItem(report), 3);
        TestSupport.waitFor(() -> reportRefreshes.size() == 1);
        bob(backend, "calendargrid").invoke(new RespondAppointment(Guid.parse("7A1B2C3D-4E5F-4A6B-8C7D-000000000001"), BOB, 2), 3);
        TestSupport.waitFor(() -> posted.apply(11) != null);
        // Each notification text starts with the sender's display name.
        assertEquals("Bob Li: Figures collected", shadowOf(posted.apply(3)).getContentText().toString());
        assertEquals("Bob Li: Approved", shadowOf(posted.apply(10)).getContentText().toString());
        assertEquals("Bob Li: At the client", shadowOf(posted.apply(9)).getContentText().toString());
        assertEquals("Bob Li declined: Quarterly sales review", shadowOf(posted.apply(11)).getContentText().toString());

        // Tapping the task notification opens that task's log; a directory notification, the user's detail.
        main.newIntent(shadowOf(posted.apply(3).contentIntent).getSavedIntent());
        GeneralTask task = (GeneralTask) nextStarted(main.get(), TaskLogActivity.class).getSerializableExtra("generalTask");
        assertEquals("Prepare Q3 sales report", task.subject);
        // Each row holds the start of a JSON frame, the notification id expected and the screen
        // its tap should open.
        String[][] frames = {{"AcceptedExternalUserRequest:{\"ExternalUserId\"", "8", ExternalUserDetailActivity.class.getName()},
                {"{\"Type\":\"NewUser\",\"UserId\"", "5", UserDetailActivity.class.getName()}};
        // Frames that arrive together are each handled.
        for (String[] frame : frames) {
            // Both frames are sent before any waiting, so the service must handle frames that
            // arrive together. Each frame is completed with BOB's quoted id and a Text field.
            service.onMessage("B0DBA916-E3D2-4CE3-9350-05458E76C7D8:" + frame[0] + ":\"" + BOB + "\",\"Text\":\"t\"}");
        }
        for (String[] frame : frames) {
            TestSupport.waitFor(() -> posted.apply(Integer.parseInt(frame[1])) != null);
            main.newIntent(shadowOf(posted.apply(Integer.parseInt(frame[1])).contentIntent).getSavedIntent());
            Intent detail = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(frame[2], detail.getComponent().getClassName());
            // Both detail screens get BOB's id as the UserId extra.
            assertEquals(BOB, detail.getSerializableExtra("UserId"));
        }
    }

    /**
     * Builds an engine for the named module's service that signs its requests with a token for
     * BOB.
     */
    private static HttpEngine bob(Backend backend, String service) {
        return new HttpEngine(backend.url(service), backend.newToken(BOB.toString()), Initialize.auth);
    }

    @Test
    public void ringingNumberOfAColleagueShowsTheirNameOverTheCall() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        // Only onCreate runs, which is enough for the call overlay; the service is not stored, so
        // the @After hook does not touch it.
        Robolectric.buildService(CoreService.class).create();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow window manager lists the views added as overlays.
        ShadowWindowManagerImpl overlays = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

        // Finds the first overlay view that holds an R.id.name text view, or gives null when none
        // does.
        Supplier<TextView> overlayName = () -> overlays.getViews().stream()
                .map(view -> (TextView) view.findViewById(R.id.name)).filter(Objects::nonNull).findFirst().orElse(null);

        // The ringing number belongs to a colleague in the stub's directory, so the overlay shows
        // that colleague's name.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
        TestSupport.waitFor(() -> overlayName.get() != null);
        assertEquals("Bob Li", overlayName.get().getText().toString());
        // Going idle removes the overlay without any waiting, which is why the check follows at
        // once.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(overlayName.get());
    }
}
