package com.garmedor.talktime.serializations;

import static org.junit.Assert.assertEquals;

import android.common.DateTimeUtility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;
import com.garmedor.talktime.entity.TalkType;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SerializersTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void serviceDatesAreUtcAndBecomeLocal() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        MessageEntity message = MessageSerializer.DeserializeMessage(new JSONObject(
                "{\"Id\":\"6b3f1ab6-5c39-42ea-9898-3c725012ad1d\",\"Type\":0,\"Text\":\"hi\",\"CreatedDate\":\"2024-05-01T23:30:00.000\"}"));
        assertEquals("2024-05-02T07:30:00.000", DateTimeUtility.getDateTimeString(message.CreatedDate));

        TalkEntity talk = TalkSerializer.DeserializeTalk(new JSONObject(
                "{\"Id\":\"ee95db95-3eda-4bed-94af-1876a6775c41\",\"Name\":\"g\",\"Type\":1,\"CreatedDate\":\"2024-05-01T00:00:00.000\","
                        + "\"Participants\":[{\"UserId\":\"bf28890b-a358-4209-96c7-6549712e396d\",\"Role\":0}],"
                        + "\"UserTalk\":{\"UserId\":\"bf28890b-a358-4209-96c7-6549712e396d\",\"Timestamp\":\"2024-05-01T20:00:00.000\"}}"));
        assertEquals("2024-05-01T08:00:00.000", DateTimeUtility.getDateTimeString(talk.CreatedDate));
        assertEquals("2024-05-02T04:00:00.000", DateTimeUtility.getDateTimeString(talk.UserTalk.Timestamp));
        assertEquals(TalkType.Group, talk.Type);
        assertEquals(talk.Id, talk.Participants.get(0).TalkId);
        assertEquals(TalkParticipantRole.Creator, talk.Participants.get(0).Role);
    }
}
