package mimeno.talktime.ui.action;

import static com.garmedor.talktime.TalkTimeTesting.ALICE;
import static com.garmedor.talktime.TalkTimeTesting.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.common.Utils.NotificationCenter;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garmedor.talktime.TalkTimeTesting;
import com.garmedor.talktime.database.MessageDB;
import com.garmedor.talktime.database.TalkDB;
import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageType;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.invokeitems.message.CreateMessage;
import com.garmedor.talktime.invokeitems.talk.CreateTalk;
import com.garmedor.talktime.invokeitems.talk.GetNewMessageTalks;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observer;

import mimeno.stub.Backend;
import mimeno.talktime.ui.TalkTimeApplication;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoadingDataTest {

    @Test
    public void newMessagesOnTheServiceAreStoredCountedAndMarkedRead() {
        Context context = RuntimeEnvironment.getApplication();
        Backend backend = TestSupport.backend();
        // Bob starts a talk with Alice and writes twice.
        TalkTimeTesting.actAs(backend, BOB);
        TalkEntity talk = new TalkEntity();
        talk.Type = TalkType.OneToOne;
        talk.CreatedDate = new Date();
        talk.Participants = new ArrayList<TalkParticipantEntity>();
        TalkParticipantEntity alice = new TalkParticipantEntity();
        alice.UserId = ALICE;
        alice.Role = TalkParticipantRole.Attendee;
        talk.Participants.add(alice);
        Guid talkId = ((CreateTalk) TalkTimeApplication.getTalkTimeEngine().invoke(new CreateTalk(talk), 3)).getOutput().talkId;
        for (String text : new String[]{"hello", "are you there?"}) {
            MessageEntity message = new MessageEntity();
            message.TalkId = talkId;
            message.Type = MessageType.Normal;
            message.Text = text;
            TalkTimeApplication.getTalkTimeEngine().invoke(new CreateMessage(talkId, message), 3);
        }

        TalkTimeTesting.actAs(backend, ALICE);
        final Object[] posted = new Object[1];
        Observer observer = (o, data) -> posted[0] = data;
        NotificationCenter.getInstance().addObserver(5191, observer);
        new LoadingData(context).execute();
        TestSupport.waitFor(() -> posted[0] != null);
        NotificationCenter.getInstance().removeObserver(5191, observer);

        assertEquals(2, posted[0]);
        assertEquals(2, TalkDB.getTalk(context, talkId).unreadCount);
        assertEquals(2, TalkDB.getTalk(context, talkId).Participants.size());
        ArrayList<MessageEntity> messages = MessageDB.getMessages(context, talkId, 0);
        assertEquals("hello", messages.get(0).Text);
        assertEquals("are you there?", messages.get(1).Text);
        TestSupport.waitFor(() -> ((GetNewMessageTalks) TalkTimeApplication.getTalkTimeEngine()
                .invoke(new GetNewMessageTalks(ALICE), 3)).getOutput().isEmpty());
        assertTrue(MessageDB.getUnreadCount(context, talkId) == 2);
    }
}
