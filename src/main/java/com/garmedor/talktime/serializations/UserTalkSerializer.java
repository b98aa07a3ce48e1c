/*
 * Converts UserTalkEntity to JSON and back. The writer emits at most TalkId, UserId and
 * NeedNotification, as chosen by UserTalkFormat, while the reader also fills Image and Timestamp.
 * Deserialization prefers the talk id supplied by the caller and reads TalkId from the JSON only
 * when that id is null or empty.
 */
package com.garmedor.talktime.serializations;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.talktime.entity.UserTalkEntity;

import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

public class UserTalkSerializer {
	public static void SerializerUserTalk(JsonWriter jsonWriter, UserTalkEntity userTalk, UserTalkFormat format) {
		jsonWriter.beginObject();

		if (format.TalkId)
			jsonWriter.name("TalkId").value(userTalk.TalkId);
		if (format.UserId)
			jsonWriter.name("UserId").value(userTalk.UserId);
        if (format.NeedNotification)
            jsonWriter.name("NeedNotification").value(userTalk.NeedNotification);

        jsonWriter.endObject();
    }

	public static void SerializerUserTalks(JsonWriter jsonWriter, List<UserTalkEntity> userTalks, UserTalkFormat format) {
		jsonWriter.beginArray();

		for (UserTalkEntity userTalk : userTalks) {
			SerializerUserTalk(jsonWriter, userTalk, format);
		}

		jsonWriter.endArray();
	}

	public static UserTalkEntity DeserializeUserTalk(JSONObject userTalkObject, Guid talkId) throws ParseException {
		UserTalkEntity userTalk = new UserTalkEntity();

		// TalkSerializer passes the talk's parsed Id, so a nested record's own TalkId is used only
		// when the enclosing talk had none.
		if (Guid.isNullOrEmpty(talkId)) {
			userTalk.TalkId = JsonUtility.optGuid(userTalkObject,"TalkId");
		}
		else{
			userTalk.TalkId = talkId;
		}
		userTalk.UserId = JsonUtility.optGuid(userTalkObject,"UserId");
		userTalk.NeedNotification = userTalkObject.optBoolean("NeedNotification");
		userTalk.Image = JsonUtility.optGuid(userTalkObject,"Image");
		// Timestamp is parsed without an emptiness check and then converted from UTC to local
		// time.
		userTalk.Timestamp = DateTimeUtility.convertUtcToLocal(DateTimeUtility
				.covertStringToDate(userTalkObject.optString("Timestamp")));

		return userTalk;
	}
}
