package com.garmedor.talktime.invokeitems;

import static com.garmedor.talktime.TalkTimeTesting.ALICE;
import static com.garmedor.talktime.TalkTimeTesting.BOB;
import static com.garmedor.talktime.TalkTimeTesting.CAROL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garmedor.talktime.TalkTimeTesting;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageType;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.invokeitems.message.CreateMessage;
import com.garmedor.talktime.invokeitems.message.GetMessages;
import com.garmedor.talktime.invokeitems.message.MessageMarkRead;
import com.garmedor.talktime.invokeitems.talk.CreateTalk;
import com.garmedor.talktime.invokeitems.talk.GetNewMessageTalks;
import com.garmedor.talktime.invokeitems.talk.GetTalk;
import com.garmedor.talktime.invokeitems.talk.QueryTalk;

import java.util.ArrayList;
import java.util.Date;

import mimeno.stub.Backend;
import mimeno.talktime.ui.TalkTimeApplication;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class TalkTimeInvokeItemsTest {

    private static HttpEngine engine() {
        return TalkTimeApplication.getTalkTimeEngine();
    }

    private static MessageEntity text(Guid talkId, String text) {
        MessageEntity message = new MessageEntity();
        message.Id = Guid.newGuid();
        message.TalkId = talkId;
        message.CreatorUserId = TalkTimeApplication.getUserId(RuntimeEnvironment.getApplication());
        message.Type = MessageType.Normal;
        message.Text = text;
        return message;
    }

    @Test
    public void createdTalkIsFetchedWithBothMembersAndMessagesComeNewestFirst() {
        Backend backend = TestSupport.backend();
        TalkTimeTesting.actAs(backend, ALICE);
        TalkEntity talk = new TalkEntity();
        talk.Name = "";
        talk.Type = TalkType.OneToOne;
        talk.CreatedDate = new Date();
        talk.Participants = new ArrayList<TalkParticipantEntity>();
        for (Guid user : new Guid[]{ALICE, BOB}) {
            TalkParticipantEntity p = new TalkParticipantEntity();
            p.UserId = user;
            p.Role = user.equals(ALICE) ? TalkParticipantRole.Creator : TalkParticipantRole.Attendee;
            talk.Participants.add(p);
        }
        CreateTalk.Result created = ((CreateTalk) engine().invoke(new CreateTalk(talk), 3)).getOutput();
        assertEquals(0, created.code);

        TalkEntity got = ((GetTalk) engine().invoke(new GetTalk(created.talkId), 3)).getOutput();
        assertEquals(created.talkId, got.Id);
        assertEquals(TalkType.OneToOne, got.Type);
        assertEquals(2, got.Participants.size());
        assertEquals(ALICE, got.Participants.get(0).UserId);
        assertEquals(TalkParticipantRole.Creator, got.Participants.get(0).Role);
        assertEquals(BOB, got.Participants.get(1).UserId);

        CreateMessage.Result first = ((CreateMessage) engine().invoke(new CreateMessage(created.talkId, text(created.talkId, "one")), 3)).getOutput();
        engine().invoke(new CreateMessage(created.talkId, text(created.talkId, "two")), 3);
        assertEquals(0, first.code);
        assertEquals(-32, ((CreateMessage) engine().invoke(new CreateMessage(created.talkId, text(created.talkId, "")), 3)).getOutput().code);

        TalkTimeTesting.actAs(backend, BOB);
        assertEquals(created.talkId, ((GetNewMessageTalks) engine().invoke(new GetNewMessageTalks(BOB), 3)).getOutput().get(0));
        GetMessages.Result messages = ((GetMessages) engine().invoke(new GetMessages(BOB, created.talkId), 3)).getOutput();
        assertEquals(2, messages.messages.size());
        assertEquals("two", messages.messages.get(0).Text);
        assertEquals(first.messageId, messages.messages.get(1).Id);
        assertEquals(ALICE, messages.messages.get(1).CreatorUserId);
        engine().invoke(new MessageMarkRead(BOB, created.talkId, messages.timestamp), 3);
        assertTrue(((GetNewMessageTalks) engine().invoke(new GetNewMessageTalks(BOB), 3)).getOutput().isEmpty());

        // No talk between Bob and Carol: the query answers 404, which goes to pageNotFound.
        final boolean[] notFound = new boolean[1];
        final boolean[] called = new boolean[1];
        engine().pageNotFound = () -> notFound[0] = true;
        engine().invokeAsync(new QueryTalk(BOB, CAROL, TalkType.OneToOne), 3, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                called[0] = true;
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                called[0] = true;
            }
        });
        TestSupport.waitFor(() -> notFound[0]);
        assertFalse(called[0]);
        assertEquals(created.talkId, ((QueryTalk) engine().invoke(new QueryTalk(BOB, ALICE, TalkType.OneToOne), 3)).getOutput().Id);
    }
}
