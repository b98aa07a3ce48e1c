/*
 * Builds a GET for "Users/{userId}/NewMessageTalks" and turns the reply's TalkIds array into a
 * list of Guid talk ids, which getOutput returns once the request has run.
 */
package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fetches the ids of the user's talks that hold messages the user has not read yet.
 */
public class GetNewMessageTalks extends HttpInvokeItem {

	@SuppressWarnings("unchecked")
	public ArrayList<Guid> getOutput() {
		return (ArrayList<Guid>) getResultObject();
	}

	public GetNewMessageTalks(Guid userId) {
		String patten = "Users/{0}/NewMessageTalks";
		String url = UrlUtility.format(patten, userId);
		setRelativeUrl(url);
		setMethod("GET");
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		// getJSONArray throws when TalkIds is missing, so such a reply fails rather than giving an
		// empty list. Each entry is read as a string and then converted by optGuid.
		JSONArray array = JsonUtility.parseJsonObject(text).getJSONArray("TalkIds");
		ArrayList<Guid> talkIds = new ArrayList<Guid>();
		for (int i = 0; i < array.length(); i++) {
			talkIds.add(JsonUtility.optGuid(array.optString(i)));
		}
		return talkIds;
	}
}
