package com.garmedor.talktime.serializations;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.entity.TalkParticipantRole;

import java.util.List;

import org.json.JSONObject;

public class TalkParticipantSerializer {

	/**
	 * Writes one object containing only the fields flagged in format. When Role is flagged,
	 * participant.Role must not be null.
	 */
	public static void SerializeTalkParticipant(JsonWriter jsonWriter, TalkParticipantEntity participant,
			TalkParticipantFormat format) {
		jsonWriter.beginObject();

		if (format.TalkId)
			jsonWriter.name("TalkId").value(participant.TalkId);
		if (format.UserId)
			jsonWriter.name("UserId").value(participant.UserId);
		if (format.Role)
			jsonWriter.name("Role").value(participant.Role.toInt());

		jsonWriter.endObject();
	}

	public static void SerializeTalkParticipants(JsonWriter jsonWriter, List<TalkParticipantEntity> participants,
			TalkParticipantFormat format) {
		jsonWriter.beginArray();

		for (TalkParticipantEntity participant : participants) {
			SerializeTalkParticipant(jsonWriter, participant, format);
		}

		jsonWriter.endArray();
	}

	/**
	 * The participant belongs to the given talk; the JSON's own TalkId is not read.
	 */
	public static TalkParticipantEntity DeserializeTalkParticipant(JSONObject participantObject, Guid talkId) {
		TalkParticipantEntity participant = new TalkParticipantEntity();
		participant.TalkId = talkId;
		participant.UserId = JsonUtility.optGuid(participantObject, "UserId");
		participant.Role = TalkParticipantRole.valueOf(participantObject.optInt("Role"));
		return participant;
	}
}
