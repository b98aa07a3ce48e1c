package com.garmedor.talktime.invokeitems.message;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.talktime.entity.MessageEntity;
import com.garmedor.talktime.serializations.MessageFormat;
import com.garmedor.talktime.serializations.MessageSerializer;

import org.json.JSONObject;

/**
 * Sends a message to a talk. Code 0 gives the message's id on the service; -30 (no such talk),
 * -31 (the sender is not in the talk) and -32 (an empty message) mean it was not sent.
 */
public class CreateMessage extends HttpInvokeItem {

	public Result getOutput() {
		return (Result) getResultObject();
	}

	public CreateMessage(Guid talkId, MessageEntity message) {
		String patten = "Talks/{0}/Messages";
		String url = UrlUtility.format(patten, talkId);
		setRelativeUrl(url);
		setMethod("POST");

		JsonWriter jsonWriter = new JsonWriter();
		MessageSerializer.SerializeMessage(jsonWriter, message, new MessageFormat());
		setRequestBody(jsonWriter.close());
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		JSONObject json = JsonUtility.parseJsonObject(text);
		Result result = this.new Result();
		result.code = json.optLong("Code");
		result.description = json.optString("Description");
		result.messageId = JsonUtility.optGuid(json, "MessageId");
		return result;
	}

	public class Result extends HttpInvokeItem.HttpInvokeItemStandardOutput {
		public Guid messageId;
	}
}
