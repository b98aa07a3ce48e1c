package mimeno.talktime.ui;

import static com.garmedor.talktime.TalkTimeTesting.ALICE;
import static com.garmedor.talktime.TalkTimeTesting.BOB;
import static com.garmedor.talktime.TalkTimeTesting.CAROL;
import static com.garmedor.talktime.TalkTimeTesting.createTalk;
import static com.garmedor.talktime.TalkTimeTesting.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.garmedor.talktime.TalkTimeTesting;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkType;

import java.util.ArrayList;

import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.PickFriendsActivity;
import mimeno.app.MainActivity;
import mimeno.stub.Backend;
import mimeno.talktime.ui.adapter.TalkListAdapter;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TalkFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Alice signed in with the given number of talks fetched, on the main screen's talk list. */
    private MainActivity openTalkList(int talks) {
        TestSupport.signIn("alice@acme.example", "alice123");
        TestSupport.waitFor(() -> TalkDB.getTalks(context).size() == talks);
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLoginCompleted", true)).setup().get();
    }

    private static void longPressAndChoose(ListView list, int position, int menuIndex) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView menu = (ListView) dialog.findViewById(R.id.list_menu);
        menu.performItemClick(null, menuIndex, menuIndex);
    }

    @Test
    public void listShowsTalksPinnedFirstThenNewestAndLongPressPinsAndDeletes() {
        Backend backend = TestSupport.backend();
        Guid oneToOne = createTalk(backend, BOB, null, ALICE);
        send(backend, BOB, oneToOne, "hello Alice", null);
        Guid group = createTalk(backend, CAROL, "Project", ALICE, BOB);
        send(backend, CAROL, group, "kick-off at ten", null);
        MainActivity main = openTalkList(2);

        ListView list = (ListView) main.findViewById(R.id.talk_list);
        TalkListAdapter adapter = (TalkListAdapter) list.getAdapter();
        TestSupport.waitFor(() -> adapter.getCount() == 3);
        assertEquals(group, adapter.getItem(0).Id);
        assertEquals(oneToOne, adapter.getItem(1).Id);
        assertEquals(1, adapter.getItem(1).unreadCount);
        View row = adapter.getView(0, null, list);
        assertEquals("Project", ((TextView) row.findViewById(R.id.title)).getText().toString());

        longPressAndChoose(list, 1, 0);
        TestSupport.waitFor(() -> oneToOne.equals(adapter.getItem(0).Id));
        assertTrue(TalkDB.getIsTop(context, oneToOne));

        longPressAndChoose(list, 1, 1);
        TestSupport.waitFor(() -> adapter.getCount() == 2);
        assertNull(TalkDB.getTalk(context, group));
    }

    private static ArrayList<DirectoryUser> users(Guid... ids) {
        ArrayList<DirectoryUser> users = new ArrayList<DirectoryUser>();
        for (Guid id : ids) {
            DirectoryUser user = new DirectoryUser();
            user.id = id;
            user.name = id.toString();
            users.add(user);
        }
        return users;
    }

    /** Taps the list's new-talk button, picks the users, and gives the talk the chat opens. */
    private static Guid pickAndOpen(Activity main, Guid... picked) throws InterruptedException {
        Thread.sleep(500); // the button ignores a tap within half a second of the last
        ((ViewGroup) ((MainActivity) main).getTitleBar().getChildAt(4)).getChildAt(0).performClick();
        Intent pick = TalkTimeTesting.nextStarted(main, PickFriendsActivity.class);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("users", users(picked)));
        return (Guid) TalkTimeTesting.nextStarted(main, MessageListActivity.class).getSerializableExtra("talkId");
    }

    @Test
    public void newTalkWithOneColleagueFindsOrCreatesTheirTalkAndWithSeveralCreatesAGroup() throws Exception {
        Backend backend = TestSupport.backend();
        Guid withBob = createTalk(backend, BOB, null, ALICE);
        send(backend, BOB, withBob, "hi", null);
        MainActivity main = openTalkList(1);

        assertEquals(withBob, pickAndOpen(main, BOB));

        Guid withCarol = pickAndOpen(main, CAROL);
        TalkEntity oneToOne = TalkDB.getTalk(context, withCarol);
        assertEquals(TalkType.OneToOne, oneToOne.Type);
        assertEquals(2, oneToOne.Participants.size());

        Guid group = pickAndOpen(main, BOB, CAROL);
        TalkEntity groupTalk = TalkDB.getTalk(context, group);
        assertEquals(TalkType.Group, groupTalk.Type);
        assertEquals(3, groupTalk.Participants.size());
    }

    /** The next activity started with this action (waiting for it). */
    private static Intent nextWithAction(Activity activity, String action) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void invite(MainActivity main, int item) {
        ListView list = (ListView) main.findViewById(R.id.talk_list);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.add_colleague).performClick();
        findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, item, item);
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    @Test
    public void addColleagueButtonInvitesBySmsOrEmailWithTheCorporationsName() {
        TestSupport.backend();
        MainActivity main = openTalkList(0);

        invite(main, 0);
        Intent sms = nextWithAction(main, Intent.ACTION_SENDTO);
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals(main.getString(R.string.invite_sms_text), sms.getStringExtra("sms_body"));

        TestSupport.waitFor(() -> TalkFragment.EMAIL_IMAGE_PATH != null && new java.io.File(TalkFragment.EMAIL_IMAGE_PATH).length() > 0);
        invite(main, 1);
        Intent email = nextWithAction(main, Intent.ACTION_SEND);
        assertEquals(main.getString(R.string.invite_email_text, "Acme Trading"), email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
