/*
 * Robolectric tests of the chat screen, run against the stub backend and its talk engine. Talks
 * and messages are made as other users through TalkTimeTesting, then Alice signs in and the local
 * databases sync. Each test opens a chat with openChat and reads it back through adapterOf. The
 * tests cover paging and unread counts, sending text, files and pictures, a failed send and its
 * resend, the row menu's copy, delete and forward, opening pictures, playing voice, and the
 * meeting-link action. Helpers such as choose and unreadOf pick from dialogs and check what the
 * other side received.
 */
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
import android.common.Guid;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import com.garmedor.talktime.TalkTimeTesting;
import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageSendStatus;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.invokeitems.message.GetMessages;
import com.garmedor.talktime.invokeitems.message.GetSkypeUrl;
import com.garmedor.talktime.invokeitems.talk.AddParticipants;
import com.garmedor.talktime.invokeitems.talk.RemoveParticipants;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import java.time.Duration;

import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.ui.util.SkypeUtils;
import collaboration.infrastructure.utilities.LoginConfiguration;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import mimeno.stub.Backend;
import mimeno.talktime.ui.action.SendMessage;
import mimeno.talktime.ui.adapter.MessageAdapter;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MessageListActivityTest {
    /**
     * Application context that all tests use for the local databases and files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The list wraps its adapter in a HeaderViewListAdapter when it has headers or footers.
     * Unwrapping it makes indices count messages only.
     */
    static MessageAdapter adapterOf(MessageListActivity chat) {
        ListAdapter adapter = chat.getListView().getRefreshableView().getAdapter();
        return (MessageAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /**
     * setup() takes the activity through create, start and resume, and the controller returned can
     * still pause it later.
     */
    static ActivityController<MessageListActivity> openChat(Context context, Guid talkId) {
        return Robolectric.buildActivity(MessageListActivity.class,
                new Intent(context, MessageListActivity.class).putExtra("talkId", talkId)).setup();
    }

    @Test
    public void chatShowsTheTalkInOrderPullsOlderPagesAndClearsUnreadOnLeaving() {
        Backend backend = TestSupport.backend();
        // A one-to-one talk made by Bob with Alice and no title, followed by 25 messages, m0 to
        // m24.
        Guid talk = createTalk(backend, BOB, null, ALICE);
        for (int i = 0; i < 25; i++) {
            send(backend, BOB, talk, "m" + i, null);
        }
        TestSupport.signIn("alice@acme.example", "alice123");
        // Sign-in syncs the talks. The test waits until all 25 messages count as unread in the
        // local database.
        TestSupport.waitFor(() -> MessageDB.getUnreadCount(context, talk) == 25);

        ActivityController<MessageListActivity> controller = openChat(context, talk);
        MessageListActivity chat = controller.get();
        MessageAdapter adapter = adapterOf(chat);
        // The screen shows the newest 20, oldest at the top: m5 to m24.
        assertEquals(20, adapter.getCount());
        assertEquals("m5", adapter.getItem(0).Text);
        assertEquals("m24", adapter.getItem(19).Text);
        // Opening the talk clears the unread count on its talk record.
        assertEquals(0, TalkDB.getTalk(context, talk).unreadCount);

        // The first pull adds the remaining 5 (m0 to m4) at the top. 200 ms of idling lets that
        // load finish.
        chat.downPullRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(25, adapter.getCount());
        assertEquals("m0", adapter.getItem(0).Text);
        // The second pull finds nothing older and shows the no-more-data toast.
        chat.downPullRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(chat.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        // Pausing, which means leaving the screen, is expected to bring the messages' unread count
        // to 0.
        controller.pause();
        assertEquals(0, MessageDB.getUnreadCount(context, talk));
    }

    /** Chooses the item with this text in the list of the dialog shown last. */
    static void choose(String text) {
        // The dialog's list is found by walking the view tree of its window.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with equals, so the list must hold the texts themselves. When no
            // item matches, an AssertionError is thrown.
            if (text.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No item " + text);
    }

    /**
     * Searches depth-first, children in order, and returns the first ListView it meets, or null
     * when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Bob's view of the talk: the messages he has not read, newest first. */
    static ArrayList<MessageEntity> unreadOf(Backend backend, Guid user, Guid talk) {
        // Runs GetMessages as the given user against the stub's engine and returns the message
        // list from its output.
        return ((GetMessages) TalkTimeTesting.engineOf(backend, user).invoke(new GetMessages(user, talk), 3)).getOutput().messages;
    }

    /** Carol's group with Alice and Bob, with one message, as Alice (signed in) has it. */
    private Guid teamOfAlice(Backend backend) {
        // A group titled "Team" made by Carol. Her "welcome" message gives Alice something to
        // sync.
        Guid group = createTalk(backend, CAROL, "Team", ALICE, BOB);
        send(backend, CAROL, group, "welcome", null);
        TestSupport.signIn("alice@acme.example", "alice123");
        // Waits until the group exists in Alice's local database.
        TestSupport.waitFor(() -> TalkDB.getTalk(context, group) != null);
        return group;
    }

    /**
     * Native graphics mode, so the Bitmap drawn below is encoded as a real PNG.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void textAndFilesAreSentAndAFailedMessageIsResentFromItsRowMenu() throws Exception {
        Backend backend = TestSupport.backend();
        Guid group = teamOfAlice(backend);
        MessageListActivity chat = openChat(context, group).get();
        MessageAdapter adapter = adapterOf(chat);

        ((EditText) chat.findViewById(R.id.input_text)).setText("hello team");
        // The send shows at once as a local row whose status is Sending.
        chat.findViewById(R.id.input_send).performClick();
        Guid localId = adapter.getItem(adapter.getCount() - 1).Id;
        assertEquals(MessageSendStatus.Sending, MessageDB.getMessageSendStatus(context, localId));
        // The local id's status is cleared once the send completes. The copy Bob receives has its
        // own id, and that id's status is Sent.
        TestSupport.waitFor(() -> MessageDB.getMessageSendStatus(context, localId) == null);
        MessageEntity received = unreadOf(backend, BOB, group).get(0);
        assertEquals("hello team", received.Text);
        assertEquals(MessageSendStatus.Sent, MessageDB.getMessageSendStatus(context, received.Id));

        File file = new File(context.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(file.toPath(), "minutes".getBytes("UTF-8"));
        // The file action starts a picker for a result. Handing back the file's URI makes the chat
        // upload and send the file.
        chat.findViewById(R.id.action_file).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Polls Bob's newest unread message until its attachment JSON names the file.
        TestSupport.waitFor(() -> unreadOf(backend, BOB, group).get(0).AttachmentsJson.contains("notes.txt"));
        Attachment sent = Attachment.deserialize(new JSONObject(unreadOf(backend, BOB, group).get(0).AttachmentsJson)).get(0);
        assertEquals("text/plain", sent.mimeType);
        // The bytes fetched from the attachment URL must equal the text written to the file.
        assertEquals("minutes", new String(new java.net.URL(TalkTimeApplication.getAttachmentUrl(group, sent.id)).openStream().readAllBytes(), "UTF-8"));

        // A real picture, drawn here on the main thread: the native graphics load here, not in the background decode.
        File photo = new File(context.getCacheDir(), "photo.png");
        // A 40×30 PNG written to the cache folder.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.action_camera).performClick();
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The camera result carries the picture's path in the ImagePath extra. The sent attachment
        // is expected as image/jpeg, with a _preview file beside its local copy.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("ImagePath", photo.getPath()));
        TestSupport.waitFor(() -> unreadOf(backend, BOB, group).get(0).AttachmentsJson.contains("image/jpeg"));
        Attachment picture = Attachment.deserialize(new JSONObject(unreadOf(backend, BOB, group).get(0).AttachmentsJson)).get(0);
        assertTrue(new File(AttachmentDirectory.getTalkTimeAttachmentPath(group, picture.id.toString()) + "_preview").exists());

        // Out of the group, a message fails; back in, it is resent from its row's menu.
        TalkTimeTesting.engineOf(backend, CAROL).invoke(new RemoveParticipants(group, participant(ALICE)), 3);
        ((EditText) chat.findViewById(R.id.input_text)).setText("still there?");
        // With Alice removed by Carol, this send is expected to fail, and the row's status view
        // then shows.
        chat.findViewById(R.id.input_send).performClick();
        MessageEntity failed = adapter.getItem(adapter.getCount() - 1);
        TestSupport.waitFor(() -> MessageDB.getMessageSendStatus(context, failed.Id) == MessageSendStatus.SendFailed);
        // A fresh row view is built from the adapter so the status can be read after the failure.
        View row = adapter.getView(adapter.getCount() - 1, null, chat.getListView().getRefreshableView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.send_status).getVisibility());

        // Alice is added back before the resend. Tapping the status opens a menu, and Resend is
        // chosen from it.
        TalkTimeTesting.engineOf(backend, CAROL).invoke(new AddParticipants(group, participant(ALICE)), 3);
        row.findViewById(R.id.send_status).performClick();
        choose(chat.getString(R.string.resend));
        TestSupport.waitFor(() -> "still there?".equals(unreadOf(backend, BOB, group).get(0).Text));
        // A successful resend clears the failed id's status.
        assertNull(MessageDB.getMessageSendStatus(context, failed.Id));
    }

    @Test
    public void messageWhoseFileIsGoneIsMarkedFailed() {
        Backend backend = TestSupport.backend();
        Guid group = teamOfAlice(backend);
        MessageListActivity chat = openChat(context, group).get();
        // The attachment id was never uploaded and no local file exists for it, so the message is
        // expected to be failed as soon as the call returns.
        SendMessage.generateMessageAndSend(context, group, ALICE, "", attachmentJson(Guid.newGuid(), "gone.txt", "text/plain", 7, 0), null, chat);
        MessageEntity message = adapterOf(chat).getItem(adapterOf(chat).getCount() - 1);
        assertEquals(MessageSendStatus.SendFailed, MessageDB.getMessageSendStatus(context, message.Id));
    }

    /**
     * A one-element list holding an Attendee entry for the given user, as AddParticipants and
     * RemoveParticipants take it.
     */
    private static ArrayList<TalkParticipantEntity> participant(Guid user) {
        TalkParticipantEntity p = new TalkParticipantEntity();
        p.UserId = user;
        p.Role = TalkParticipantRole.Attendee;
        ArrayList<TalkParticipantEntity> list = new ArrayList<TalkParticipantEntity>();
        list.add(p);
        return list;
    }

    /**
     * Builds the attachment JSON by concatenation. For example, (id, "gone.txt", "text/plain", 7,
     * 0) gives
     * {"Attachments":[{"Id":"<id>","Name":"gone.txt","MimeType":"text/plain","Size":7,"Width":64,"Height":64,"Duration":0.0}]}.
     * Name and type go in unescaped, so they must not contain quotes.
     */
    private static String attachmentJson(Guid id, String name, String mimeType, int size, float duration) {
        return "{\"Attachments\":[{\"Id\":\"" + id + "\",\"Name\":\"" + name + "\",\"MimeType\":\"" + mimeType
                + "\",\"Size\":" + size + ",\"Width\":64,\"Height\":64,\"Duration\":" + duration + "}]}";
    }

    @Test
    public void rowMenuCopiesDeletesAndForwardsAndRowsOpenPicturesAndPlayVoice() throws Exception {
        Backend backend = TestSupport.backend();
        Guid talk = createTalk(backend, BOB, null, ALICE);
        Guid other = createTalk(backend, BOB, "Other", ALICE, CAROL);
        send(backend, BOB, other, "hi all", null);
        TestSupport.signIn("alice@acme.example", "alice123");
        // Image bytes uploaded below as image/png.
        byte[] png = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        Guid image = TalkTimeTesting.upload(backend, BOB, talk, "image/png", png);
        // Four bytes uploaded as a voice recording.
        Guid voice = TalkTimeTesting.upload(backend, BOB, talk, "audio/collaboration.amr", new byte[]{1, 2, 3, 4});
        // Three messages in order, text, picture and voice, which become rows 0, 1 and 2.
        send(backend, BOB, talk, "see the plan", null);
        send(backend, BOB, talk, "", attachmentJson(image, "plan.png", "image/png", png.length, 0));
        send(backend, BOB, talk, "", attachmentJson(voice, "note.amr", "audio/collaboration.amr", 4, 3));
        // Syncs so that the three messages are in the local database before the chat opens.
        new mimeno.talktime.ui.action.LoadingData(context).execute();
        TestSupport.waitFor(() -> MessageDB.getMessages(context, talk, 0).size() == 3);
        MessageListActivity chat = openChat(context, talk).get();
        MessageAdapter adapter = adapterOf(chat);
        ListView list = chat.getListView().getRefreshableView();

        // A long click on a received row opens its menu.
        adapter.getView(0, null, list).findViewById(R.id.received_group).performLongClick();
        choose(chat.getString(R.string.copy_text));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see the plan", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String preview = AttachmentDirectory.getTalkTimeAttachmentPath(talk, image.toString()) + "_preview";
        View imageRow = adapter.getView(1, null, list);
        // Waits until the picture's preview has been downloaded before clicking the row.
        TestSupport.waitFor(() -> new File(preview).exists());
        imageRow.findViewById(R.id.received_group).performClick();
        assertEquals("collaboration.infrastructure.ui.ImageDetailActivity",
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        String record = AttachmentDirectory.getTalkTimeAttachmentPath(talk, voice.toString());
        View voiceRow = adapter.getView(2, null, list);
        // Waits until the 4-byte recording has been downloaded.
        TestSupport.waitFor(() -> new File(record).length() == 4);
        // Registers a 3000 ms duration for that path so the shadow media player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record), new ShadowMediaPlayer.MediaInfo(3000, 0));
        voiceRow.findViewById(R.id.received_group).performClick();
        assertTrue(adapter.getRecordPlayer().isPlaying());
        // The message being played is flagged broadcast.
        assertTrue(adapter.getItem(2).broadcast);

        // Deleting the voice message in row 2 is expected to leave two messages, both in storage
        // and in the adapter.
        adapter.getView(2, null, list).findViewById(R.id.received_group).performLongClick();
        choose(chat.getString(R.string.delete));
        assertEquals(2, MessageDB.getMessages(context, talk, 0).size());
        assertEquals(2, adapter.getCount());

        // Forwarding row 0 starts PickTalkActivity for a result. Handing back the other talk's id
        // sends the text there.
        adapter.getView(0, null, list).findViewById(R.id.received_group).performLongClick();
        choose(chat.getString(R.string.forward));
        Intent pickTalk = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PickTalkActivity.class.getName(), pickTalk.getComponent().getClassName());
        shadowOf(chat).receiveResult(pickTalk, Activity.RESULT_OK, new Intent().putExtra("talkId", other));
        // Bob is expected to have exactly one unread message in the other talk, the forwarded
        // text.
        TestSupport.waitFor(() -> unreadOf(backend, BOB, other).size() == 1);
        assertEquals("see the plan", unreadOf(backend, BOB, other).get(0).Text);
    }

    @Test
    public void skypeMeetingLinkIsSentOnlyForAnO365SignInWithSkype() throws Exception {
        Backend backend = TestSupport.backend();
        Guid talk = createTalk(backend, BOB, null, ALICE);
        send(backend, BOB, talk, "meet?", null);
        TestSupport.signIn("alice@acme.example", "alice123");
        TestSupport.waitFor(() -> TalkDB.getTalk(context, talk) != null);
        // With the default account setup the meeting action is hidden.
        assertEquals(View.GONE, openChat(context, talk).get().findViewById(R.id.action_skype).getVisibility());

        // Account type set to 365, the Skype setting turned on and the Skype package installed:
        // with these the action is expected to show.
        LoginConfiguration.setAccountType(context, 365);
        LoginConfiguration.setSkypeEnable(context, true);
        PackageInfo skype = new PackageInfo();
        skype.packageName = SkypeUtils.SKYPE_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(skype);
        MessageListActivity chat = openChat(context, talk).get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.action_skype).getVisibility());
        // Tapping the action sends an attachment of type SKYPE whose URL equals what GetSkypeUrl
        // returns for this talk.
        chat.findViewById(R.id.action_skype).performClick();
        TestSupport.waitFor(() -> unreadOf(backend, BOB, talk).size() == 1);
        Attachment link = Attachment.deserialize(new JSONObject(unreadOf(backend, BOB, talk).get(0).AttachmentsJson)).get(0);
        assertEquals(AttachmentType.SKYPE, link.type);
        assertEquals(((GetSkypeUrl) TalkTimeTesting.engineOf(backend, BOB).invoke(new GetSkypeUrl(talk), 3)).getOutput().skypeMeetingUrl,
                link.skypeUrl);
    }
}
