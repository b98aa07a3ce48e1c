/*
 * Posts the timestamp to the user's MarkRead route of the talk and reads back only the standard
 * code and description.
 */
package com.garmedor.talktime.invokeitems.message;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/**
 * Marks the user's messages of a talk read up to the timestamp GetMessages gave.
 */
public class MessageMarkRead extends HttpInvokeItem {

	public MessageMarkRead(Guid userId, Guid talkId, String timestamp) {
		String patten = "Users/{0}/Talks/{1}/MarkRead";
		String url = UrlUtility.format(patten, userId, talkId);
		setRelativeUrl(url);
		setMethod("POST");

		JsonWriter jsonWriter = new JsonWriter();
		// The body is a single object with one Timestamp field holding the string as given.
		jsonWriter.beginObject();
		jsonWriter.name("Timestamp").value(timestamp);
		jsonWriter.endObject();
		setRequestBody(jsonWriter.close());
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		JSONObject json = JsonUtility.parseJsonObject(text);
		// No Result subclass is needed, as the reply carries nothing beyond the standard output.
		HttpInvokeItemStandardOutput result = this.new HttpInvokeItemStandardOutput();
		result.code = json.optLong("Code");
		result.description = json.optString("Description");
		return result;
	}
}
