/*
 * Posts a talk to the Talks route and parses the service's reply into a Result with code,
 * description, talk id and image id, read through getOutput.
 */
package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.serializations.TalkFormat;
import com.garmedor.talktime.serializations.TalkSerializer;

import org.json.JSONObject;

/**
 * Creates a talk with its name, type and participants. The service gives the new talk's id and
 * image id.
 */
public class CreateTalk extends HttpInvokeItem {

	public Result getOutput() {
		return (Result) getResultObject();
	}

	public CreateTalk(TalkEntity talk) {
		setRelativeUrl("Talks");
		setMethod("POST");

		TalkFormat format = new TalkFormat();
		// The format's Id flag is cleared before serializing; the talk's id is the one the service
		// returns as TalkId.
		format.Id = false;
		JsonWriter jsonWriter = new JsonWriter();
		TalkSerializer.SerializeTalk(jsonWriter, talk, format);
		setRequestBody(jsonWriter.close());
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		JSONObject json = JsonUtility.parseJsonObject(text);
		Result result = this.new Result();
		// optLong gives 0 when Code is missing.
		result.code = json.optLong("Code");
		result.description = json.optString("Description");
		// Both ids are read only from the reply; nothing here writes them back into the talk
		// passed in.
		result.talkId = JsonUtility.optGuid(json, "TalkId");
		result.talkImageId = JsonUtility.optGuid(json, "TalkImageId");
		return result;
	}

	public class Result extends HttpInvokeItem.HttpInvokeItemStandardOutput {
		public Guid talkId;
		public Guid talkImageId;
	}
}
