/*
 * Shared base for POST calls that change a talk's members. A subclass passes only its url pattern:
 * the constructor fills {0} with the talk id and writes the participants as a JSON array of
 * objects. deserializeResult reads the reply's Code and Description into a Result, which getOutput
 * returns.
 */
package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.talktime.entity.TalkParticipantEntity;
import com.garmedor.talktime.serializations.TalkParticipantFormat;
import com.garmedor.talktime.serializations.TalkParticipantSerializer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Posts users to a talk's members at the url of patten ("Talks/{0}/Participants/..."). The result
 * is the standard Code and Description.
 */
public abstract class ParticipantsInvokeItem extends HttpInvokeItem {

	public Result getOutput() {
		return (Result) getResultObject();
	}

	protected ParticipantsInvokeItem(String patten, Guid talkId, ArrayList<TalkParticipantEntity> participants) {
		String url = UrlUtility.format(patten, talkId);
		setRelativeUrl(url);
		setMethod("POST");

		JsonWriter jsonWriter = new JsonWriter();
		// A default TalkParticipantFormat flags TalkId, UserId and Role, so each participant must
		// have a Role.
		TalkParticipantSerializer.SerializeTalkParticipants(jsonWriter, participants, new TalkParticipantFormat());
		setRequestBody(jsonWriter.close());
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		JSONObject json = JsonUtility.parseJsonObject(text);
		// Result is an inner class, so it is created through this instance.
		Result result = this.new Result();
		// optLong gives 0 when Code is missing, so such a reply reads like a success code.
		result.code = json.optLong("Code");
		result.description = json.optString("Description");
		return result;
	}

	public class Result extends HttpInvokeItem.HttpInvokeItemStandardOutput {
	}
}
