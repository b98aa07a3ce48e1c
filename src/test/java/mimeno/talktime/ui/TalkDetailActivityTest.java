/*
 * Robolectric tests for the talk detail screen. Each test seeds a fresh stub backend with the
 * TalkTimeTesting helpers, signs Alice in, and waits until the background sync has written the
 * talk to the local database. Only then is the activity built from an intent carrying the talk id.
 * Results are checked in the local TalkDB or MessageDB and, through onService, as another member
 * sees the talk on the backend. Actions that start another screen are finished by hand, either by
 * replaying the started intent's result or by building the started activity from that intent.
 */
package mimeno.talktime.ui;

import static com.garmedor.talktime.TalkTimeTesting.ALICE;
import static com.garmedor.talktime.TalkTimeTesting.BOB;
import static com.garmedor.talktime.TalkTimeTesting.CAROL;
import static com.garmedor.talktime.TalkTimeTesting.createTalk;
import static com.garmedor.talktime.TalkTimeTesting.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.Guid;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.garmedor.talktime.TalkTimeTesting;
import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.invokeitems.talk.GetTalk;

import java.util.ArrayList;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.stub.Backend;
import mimeno.talktime.ui.adapter.ParticipantAdapter;
import mimeno.talktime.ui.adapter.TalkListAdapter;
import mimeno.talktime.ui.widget.ExGridView;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class TalkDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the talk straight from the backend through an engine acting as the given user.
     * Assertions therefore see the service's state rather than the local database the screen
     * updates. The tests call it with BOB, a member other than the signed-in user.
     */
    private static TalkEntity onService(Backend backend, Guid user, Guid talk) {
        return ((GetTalk) TalkTimeTesting.engineOf(backend, user).invoke(new GetTalk(talk), 3)).getOutput();
    }

    /**
     * Scans the grid adapter for the tile whose participant has this user id, skipping null items.
     * A missing user fails the test with an AssertionError naming the id rather than returning a
     * position.
     */
    private static int positionOf(ParticipantAdapter adapter, Guid user) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && user.equals(adapter.getItem(i).UserId)) {
                return i;
            }
        }
        throw new AssertionError("Not shown: " + user);
    }

    @Test
    public void membersAreAddedAndRemovedOnTheServiceAndTheSwitchesAndClearWork() {
        Backend backend = TestSupport.backend();
        Guid group = createTalk(backend, ALICE, "Team", BOB);
        // Bob's message gives the talk one stored message for the clear step at the end to remove.
        // Waiting for exactly one message also means Alice's sync has finished before the screen
        // opens.
        send(backend, BOB, group, "hi", null);
        TestSupport.signIn("alice@acme.example", "alice123");
        TestSupport.waitFor(() -> MessageDB.getMessages(context, group, 0).size() == 1);
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                new Intent(context, TalkDetailActivity.class).putExtra("talkId", group)).setup().get();
        ExGridView grid = (ExGridView) detail.findViewById(R.id.participants);

        // Creator's grid: members, then "add", then "remove".
        grid.performItemClick(null, grid.getCount() - 2, 0);
        // The add tile starts the picker for a result; the test answers it with RESULT_OK and a
        // one-user list under "users" that holds CAROL.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        DirectoryUser carol = new DirectoryUser();
        carol.id = CAROL;
        ArrayList<DirectoryUser> users = new ArrayList<DirectoryUser>();
        users.add(carol);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("users", users));
        // The count of three (Alice, Bob, Carol) must appear locally and then as Bob reads the
        // talk from the backend, so the add reached the service.
        TestSupport.waitFor(() -> TalkDB.getTalk(context, group).Participants.size() == 3);
        assertEquals(3, onService(backend, BOB, group).Participants.size());

        // The last tile puts the adapter into delete mode, in which tapping a member tile removes
        // that member; the count drops back to 2 both locally and on the service.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ParticipantAdapter adapter = (ParticipantAdapter) grid.getAdapter();
        assertTrue(adapter.isDeleteMode());
        grid.performItemClick(null, positionOf(adapter, CAROL), 0);
        TestSupport.waitFor(() -> TalkDB.getTalk(context, group).Participants.size() == 2);
        assertEquals(2, onService(backend, BOB, group).Participants.size());

        // The pin switch sets the local pinned flag. Showing members' nicknames starts on for this
        // group, and one click turns it off.
        detail.findViewById(R.id.toTopSwitch).performClick();
        assertTrue(TalkDB.getIsTop(context, group));
        assertTrue(DirectoryConfiguration.isShowGroupMemberNickName(context, group));
        detail.findViewById(R.id.showGroupMemberNickName).performClick();
        assertFalse(DirectoryConfiguration.isShowGroupMemberNickName(context, group));
        // Clearing asks for confirmation. After the positive button, the main looper is idled so
        // that work posted to it runs before the message table is read.
        detail.findViewById(R.id.clear_messages).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MessageDB.getMessages(context, group, 0).isEmpty());
    }

    @Test
    public void renamedGroupIsRenamedOnTheServiceAndInTheList() {
        Backend backend = TestSupport.backend();
        // Here Bob creates the group, so Alice renames a talk she did not create; the wait is only
        // for the talk row to reach the local database.
        Guid group = createTalk(backend, BOB, "Team", ALICE);
        send(backend, BOB, group, "hi", null);
        TestSupport.signIn("alice@acme.example", "alice123");
        TestSupport.waitFor(() -> TalkDB.getTalk(context, group) != null);
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                new Intent(context, TalkDetailActivity.class).putExtra("talkId", group)).setup().get();

        // Tapping the group name starts the rename screen without asking for a result. The test
        // builds that activity from the same intent, types the name, confirms and waits for it to
        // finish.
        detail.findViewById(R.id.talk_group_name).performClick();
        Intent rename = shadowOf(detail).getNextStartedActivity();
        UpdateNickNameActivity update = Robolectric.buildActivity(UpdateNickNameActivity.class, rename).setup().get();
        ((EditText) update.findViewById(R.id.nickname)).setText("Launch");
        update.findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(update::isFinishing);

        // The new name must reach the backend. A fresh list adapter over the stored talks must
        // also show it in row 0, which holds the only talk this test creates.
        assertEquals("Launch", onService(backend, BOB, group).Name);
        TalkListAdapter list = new TalkListAdapter(update, TalkDB.getTalks(context), 50);
        assertEquals("Launch", ((TextView) list.getView(0, null, null).findViewById(R.id.title)).getText().toString());

        // The same screen edits a field of the user's own details.
        UpdateNickNameActivity profile = Robolectric.buildActivity(UpdateNickNameActivity.class,
                new Intent(context, UpdateNickNameActivity.class).putExtra("persionalInfo", true)
                        .putExtra("type", 3).putExtra("value", "")).setup().get();
        ((EditText) profile.findViewById(R.id.nickname)).setText("On the road");
        profile.findViewById(R.id.confirm).performClick();
        TestSupport.waitFor(profile::isFinishing);
        // With the persionalInfo extra set, confirming writes to the signed-in user's own record:
        // the typed text lands in Alice's EmotionSignature field on the backend.
        assertEquals("On the road", backend.user(ALICE.toString()).getString("EmotionSignature"));
    }

    @Test
    public void opensForATalkNotYetStored() {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        // A random new id matches no stored talk, yet the screen must stay open rather than
        // finish.
        TalkDetailActivity detail = Robolectric.buildActivity(TalkDetailActivity.class,
                new Intent(context, TalkDetailActivity.class).putExtra("talkId", Guid.newGuid())).setup().get();
        assertFalse(detail.isFinishing());
    }
}
