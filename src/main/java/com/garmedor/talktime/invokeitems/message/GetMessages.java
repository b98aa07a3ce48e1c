/*
 * Builds the GET request from the user and talk ids and parses the reply's code, description,
 * messages and timestamp into a Result that getOutput returns.
 */
package com.garmedor.talktime.invokeitems.message;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.serializations.MessageSerializer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches the messages of a talk the user has not read yet, newest first, with the timestamp to
 * mark them read by (MessageMarkRead).
 */
public class GetMessages extends HttpInvokeItem {

	public Result getOutput() {
		return (Result) getResultObject();
	}

	public GetMessages(Guid userId, Guid talkId) {
		String patten = "Users/{0}/Talks/{1}/Messages";
		String url = UrlUtility.format(patten, userId, talkId);
		setRelativeUrl(url);
		setMethod("GET");
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		JSONObject json = JsonUtility.parseJsonObject(text);
		Result result = this.new Result();
		// optLong and optString give 0 and an empty string when Code or Description is missing.
		result.code = json.optLong("Code");
		result.description = json.optString("Description");
		// getJSONArray throws when Messages is absent, so a reply without it fails to deserialize.
		result.messages = MessageSerializer.DeserializeMessages(json.getJSONArray("Messages"));
		// The timestamp is kept as the raw string, to pass back unchanged.
		result.timestamp = json.optString("Timestamp");
		return result;
	}

	public class Result extends HttpInvokeItem.HttpInvokeItemStandardOutput {
		public ArrayList<MessageEntity> messages;
		public String timestamp;
	}
}
