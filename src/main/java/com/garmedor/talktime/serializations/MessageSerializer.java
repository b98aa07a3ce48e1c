/*
 * Converts MessageEntity objects to and from JSON. The serialize methods stream through a
 * JsonWriter and emit only the fields whose MessageFormat flag is set. The deserialize methods
 * build entities from org.json objects, one per element for arrays.
 */
package com.garmedor.talktime.serializations;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.text.TextUtils;

import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.entity.MessageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSerializer {

	public static void SerializeMessage(JsonWriter jsonWriter, MessageEntity message, MessageFormat format) {
		jsonWriter.beginObject();

		if (format.Id)
			jsonWriter.name("Id").value(message.Id);

		if (format.TalkId)
			jsonWriter.name("TalkId").value(message.TalkId);

		if (format.CreatorUserId)
			jsonWriter.name("CreatorUserId").value(message.CreatorUserId);

		// Type must be non-null whenever this flag is set, because toInt is called on it.
		if (format.Type)
			jsonWriter.name("Type").value(message.Type.toInt());

		if (format.Text)
			jsonWriter.name("Text").value(message.Text);

		if (format.AttachmentsJson)
			jsonWriter.name("AttachmentsJson").value(message.AttachmentsJson);

		if (format.CreatedDate)
			jsonWriter.name("CreatedDate").value(message.CreatedDate);

		jsonWriter.endObject();
	}

	public static void SerializeMessages(JsonWriter jsonWriter, List<MessageEntity> messages, MessageFormat format) {
		jsonWriter.beginArray();

		for (MessageEntity message : messages) {
			SerializeMessage(jsonWriter, message, format);
		}

		jsonWriter.endArray();
	}

	public static MessageEntity DeserializeMessage(JSONObject jsonObject) throws Exception {
		MessageEntity message = new MessageEntity();

		message.Id = JsonUtility.optGuid(jsonObject,"Id");
		message.TalkId = JsonUtility.optGuid(jsonObject,"TalkId");
		message.CreatorUserId = JsonUtility.optGuid(jsonObject,"CreatorUserId");

		// A missing Type reads as 0 through optInt before it is mapped to a MessageType.
		message.Type = MessageType.valueOf(jsonObject.optInt("Type"));
		message.Text = jsonObject.optString("Text");
		message.AttachmentsJson = jsonObject.optString("AttachmentsJson");
		// optString returns an empty string for a missing key. The check below then skips parsing,
		// so CreatedDate keeps its construction-time default; a present value is parsed and
		// shifted from UTC to local time.
		String strCreatedDate = jsonObject.optString("CreatedDate");

		if(!TextUtils.isEmpty(strCreatedDate)){
			message.CreatedDate = DateTimeUtility.convertUtcToLocal(DateTimeUtility.covertStringToDate(strCreatedDate));
		}
		// Messages read from JSON are always marked not broadcast; read and index keep their
		// defaults, false and 0.
		message.broadcast = false;
		return message;
	}

	public static ArrayList<MessageEntity> DeserializeMessages(JSONArray jsonArray) throws Exception {
		ArrayList<MessageEntity> messages = new ArrayList<MessageEntity>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// optJSONObject gives null for an element that is not an object, and
			// DeserializeMessage then fails on jsonObject.optInt. That aborts the whole list,
			// unlike TalkSerializer.deserialize, which skips bad elements.
			messages.add(DeserializeMessage(jsonArray.optJSONObject(i)));
		}
		return messages;
	}

}
