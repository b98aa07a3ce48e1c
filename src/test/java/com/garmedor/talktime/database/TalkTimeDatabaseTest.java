package com.garmedor.talktime.database;

import static com.garmedor.talktime.TalkTimeTesting.ALICE;
import static com.garmedor.talktime.TalkTimeTesting.BOB;
import static com.garmedor.talktime.TalkTimeTesting.CAROL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garmedor.talktime.TalkTimeTesting;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageSendStatus;
import com.garmedor.talktime.entity.MessageType;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.entity.TalkType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import collaboration.infrastructure.CollaborationHeart;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TalkTimeDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        TalkTimeTesting.actAs(TestSupport.backend(), ALICE);
    }

    private static TalkEntity talk(TalkType type, long created, Guid... users) {
        TalkEntity talk = new TalkEntity();
        talk.Id = Guid.newGuid();
        talk.Name = "";
        talk.Type = type;
        talk.CreatedDate = new Date(created);
        talk.Participants = new ArrayList<TalkParticipantEntity>();
        for (Guid user : users) {
            TalkParticipantEntity p = new TalkParticipantEntity();
            p.TalkId = talk.Id;
            p.UserId = user;
            p.Role = talk.Participants.isEmpty() ? TalkParticipantRole.Creator : TalkParticipantRole.Attendee;
            talk.Participants.add(p);
        }
        return talk;
    }

    private static MessageEntity message(Guid talkId, String text) {
        MessageEntity message = new MessageEntity();
        message.Id = Guid.newGuid();
        message.TalkId = talkId;
        message.CreatorUserId = BOB;
        message.Type = MessageType.Normal;
        message.Text = text;
        return message;
    }

    @Test
    public void databaseIsMadeInTheUsersStorageAndTheVersion0UpgradeKeepsMessages() throws Exception {
        String dir = CollaborationHeart.getUserStorage().getInternalPath("Databases");
        assertTrue(TalkDB.getTalks(context).isEmpty());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dir + "/talktime.db", null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, db.getVersion());
        db.close();

        // A version-0 file: Message without broadcast and expand1..3.
        TalkTimeDatabaseHelper.resetHelper(context);
        new File(dir, "talktime.db").delete();
        db = SQLiteDatabase.openOrCreateDatabase(dir + "/talktime.db", null);
        db.execSQL("CREATE TABLE Message(Id TEXT, TalkId TEXT, CreatorUserId TEXT, Type INTEGER, Text TEXT,"
                + " AttachmentsJson TEXT, CreatedDate DATE, SendStatus INTEGER, Read INTEGER, OrderId INTEGER PRIMARY KEY)");
        Guid talkId = Guid.newGuid();
        db.execSQL("INSERT INTO Message VALUES (?, ?, ?, 0, 'kept', '', '2024-01-02T03:04:05.000', 1, 1, 7)",
                new Object[]{Guid.newGuid().toString(), talkId.toString(), BOB.toString()});
        db.close();

        ArrayList<MessageEntity> messages = MessageDB.getMessages(context, talkId, 0);
        assertEquals(1, messages.size());
        assertEquals("kept", messages.get(0).Text);
        assertEquals(7, messages.get(0).index);
        assertTrue(messages.get(0).broadcast);
    }

    @Test
    public void pagesShowTheNewestMessagesOldestFirstAndUnreadCountsFollowTheTalks() {
        TalkEntity oneToOne = talk(TalkType.OneToOne, 1000, ALICE, BOB);
        TalkEntity group = talk(TalkType.Group, 2000, ALICE, BOB, CAROL);
        for (TalkEntity talk : Arrays.asList(oneToOne, group)) {
            TalkDB.updateOrInsertTalk(context, talk);
            TalkParticipantDB.insertOrUpdateTalkParticipants(context, talk.Participants);
        }
        assertEquals(oneToOne.Id, TalkDB.QueryMessageTalkId(context, BOB));
        assertTrue(TalkDB.QueryMessageTalkId(context, CAROL).isEmpty());

        for (int i = 0; i < 25; i++) {
            MessageEntity message = message(oneToOne.Id, "m" + i);
            MessageDB.insertMessage(context, message, MessageSendStatus.Sent, i < 22);
            MessageDB.insertMessage(context, message, MessageSendStatus.Sent, false);
        }
        ArrayList<MessageEntity> page = MessageDB.getMessages(context, oneToOne.Id, 0);
        assertEquals(20, page.size());
        assertEquals("m5", page.get(0).Text);
        assertEquals("m24", page.get(19).Text);
        assertEquals(25, MessageDB.getMessages(context, oneToOne.Id, 20).size());

        assertEquals(3, MessageDB.getUnreadCount(context, oneToOne.Id));
        assertEquals(1, TalkDB.updateTalkUnreadCount(context, oneToOne.Id, 3));
        assertEquals(0, TalkDB.updateTalkUnreadCount(context, Guid.newGuid(), 3));
        TalkDB.updateTalkUnreadCount(context, group.Id, 2);
        assertEquals(5, TalkDB.getAllUnreadMessageNumber(context));
        TalkDB.clearTalkUnreadCount(context, oneToOne.Id);
        MessageDB.setRead(context, oneToOne.Id);
        assertEquals(0, MessageDB.getUnreadCount(context, oneToOne.Id));
        assertEquals(Arrays.asList(2), TalkDB.getUnreadCounts(context));

        // Newest first, pinned before all; a new message brings its talk up.
        assertEquals(group.Id, TalkDB.getTalks(context).get(0).Id);
        TalkDB.updateTalkLastMessage(context, oneToOne.Id, "m24", "2099-01-01T00:00:00.000", MessageSendStatus.Sent);
        assertEquals(oneToOne.Id, TalkDB.getTalks(context).get(0).Id);
        TalkDB.top(context, group.Id);
        assertTrue(TalkDB.getIsTop(context, group.Id));
        assertEquals(group.Id, TalkDB.getTalks(context).get(0).Id);
        TalkDB.updateOrInsertTalk(context, group);
        assertTrue(TalkDB.getIsTop(context, group.Id));
        assertEquals(3, TalkDB.getTalk(context, group.Id).Participants.size());

        MessageEntity sending = message(group.Id, "out");
        MessageDB.insertMessage(context, sending, MessageSendStatus.Sending, true);
        MessageDB.updateAllSendingMessagesStatus(context);
        assertEquals(MessageSendStatus.SendFailed, MessageDB.getMessageSendStatus(context, sending.Id));
        Guid serverId = Guid.newGuid();
        MessageDB.updateMessage(context, sending.Id, serverId, MessageSendStatus.Sent, true);
        assertNull(MessageDB.getMessageSendStatus(context, sending.Id));
        assertEquals(MessageSendStatus.Sent, MessageDB.getMessageSendStatus(context, serverId));

        TalkDB.delete(context, group.Id);
        MessageDB.deleteTalkMessage(context, group.Id);
        assertNull(TalkDB.getTalk(context, group.Id));
        assertTrue(MessageDB.getMessages(context, group.Id, 0).isEmpty());
        assertFalse(TalkDB.getTalks(context).isEmpty());
    }
}
