/*
 * Builds a POST to "Talks/{talkId}/Update" whose body holds the talk's name and type. The reply's
 * Code and Description are read into a standard output object.
 */
package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.talktime.entity.TalkType;

import org.json.JSONObject;

/**
 * Renames a talk. The result is the standard Code and Description.
 */
public class UpdateTalk extends HttpInvokeItem {

	public UpdateTalk(Guid talkId, String name, TalkType type) {
		String patten = "Talks/{0}/Update";
		String url = UrlUtility.format(patten, talkId);
		setRelativeUrl(url);
		setMethod("POST");

		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		jsonWriter.name("Name").value(name);
		// The type is sent as its toInt number, the same value GetUserTalks puts in its query.
		jsonWriter.name("Type").value(type.toInt());
		jsonWriter.endObject();
		setRequestBody(jsonWriter.close());
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		JSONObject json = JsonUtility.parseJsonObject(text);
		HttpInvokeItemStandardOutput result = this.new HttpInvokeItemStandardOutput();
		// A missing Code reads as 0 through optLong, and a missing Description reads as an empty
		// string.
		result.code = json.optLong("Code");
		result.description = json.optString("Description");
		return result;
	}
}
