/*
 * Converts TalkEntity objects to and from JSON. SerializeTalk writes the flagged scalar fields and
 * then a Participants array through TalkParticipantSerializer with the nested format.
 * DeserializeTalk reads the scalars, the participants and the UserTalk record, passing the parsed
 * talk Id down so the child records take it as their talk id.
 */
package com.garmedor.talktime.serializations;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkSerializer {

	/**
	 * Serialize talk to json text
	 *
	 * @param jsonWriter
	 * @param talk
	 * @param format
	 */
	public static void SerializeTalk(JsonWriter jsonWriter, TalkEntity talk, TalkFormat format) {
		jsonWriter.beginObject();

		if (format.Id)
			jsonWriter.name("Id").value(talk.Id);
		if (format.Name)
			jsonWriter.name("Name").value(talk.Name);
		if (format.Type)
			jsonWriter.name("Type").value(talk.Type.toInt());
		if (format.CreatedDate)
			jsonWriter.name("CreatedDate").value(talk.CreatedDate);

		// Participants is written whatever the flags say, so the nested serializer receives
		// talk.Participants even when it is null.
		jsonWriter.name("Participants");

		TalkParticipantSerializer.SerializeTalkParticipants(jsonWriter, talk.Participants, format.TalkParticipantFormat);

		jsonWriter.endObject();
	}

	/**
	 * Serialize talks to json text
	 *
	 * @param jsonWriter
	 * @param talks
	 * @param format
	 */
	public static void SerializeTalks(JsonWriter jsonWriter, List<TalkEntity> talks, TalkFormat format) {
		jsonWriter.beginArray();

		for (TalkEntity talk : talks) {
			SerializeTalk(jsonWriter, talk, format);
		}

		jsonWriter.endArray();
	}

	/**
	 * Deserialize a TalkEntity object from json text
	 */
	public static TalkEntity DeserializeTalk(JSONObject talkObject) throws Exception {
		TalkEntity talk = new TalkEntity();
		talk.Id = JsonUtility.optGuid(talkObject,"Id");
		talk.Name = talkObject.optString("Name");
		talk.Type = TalkType.valueOf(talkObject.optInt("Type"));
		// Unlike message deserialization, there is no emptiness check here, so a missing
		// CreatedDate reaches covertStringToDate as an empty string.
		talk.CreatedDate = DateTimeUtility
				.convertUtcToLocal(DateTimeUtility.covertStringToDate(talkObject.optString("CreatedDate")));
		// Participants stays null when the key is absent; when it is present, each participant is
		// given this talk's Id.
		if (talkObject.has("Participants")) {
			talk.Participants = new ArrayList<>();
			JSONArray talkParticipantsObject = talkObject.optJSONArray("Participants");
			for (int i = 0; i < talkParticipantsObject.length(); i++) {
				talk.Participants.add(TalkParticipantSerializer.DeserializeTalkParticipant(
						talkParticipantsObject.optJSONObject(i), talk.Id));
			}
		}
		// Without a UserTalk key, the field keeps the empty UserTalkEntity created with the talk
		// rather than becoming null.
		if (talkObject.has("UserTalk")) {
			talk.UserTalk = UserTalkSerializer.DeserializeUserTalk(talkObject.optJSONObject("UserTalk"), talk.Id);
		}
		return talk;
	}

	/**
	 * Lenient bulk form: an element that fails is logged and skipped, so three elements with one
	 * bad entry yield two talks.
	 */
	public static List<TalkEntity> deserialize(JSONArray array) {
		List<TalkEntity> answer = new ArrayList<TalkEntity>();
		for (int i = 0; i < array.length(); i++) {
			try {
				answer.add(DeserializeTalk(array.optJSONObject(i)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return answer;
	}
}
