/*
 * Builds a GET for one user's talks of one type and turns the reply's Talks array into a list of
 * TalkEntity, which getOutput returns.
 */
package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.serializations.TalkSerializer;

import java.util.ArrayList;

/**
 * Fetches the user's talks of one type.
 */
public class GetUserTalks extends HttpInvokeItem {

	@SuppressWarnings("unchecked")
	public ArrayList<TalkEntity> getOutput() {
		return (ArrayList<TalkEntity>) getResultObject();
	}

	public GetUserTalks(Guid userId, TalkType type) {
		String patten = "Users/{0}/Talks?type={1}";
		// The type goes into the query as its toInt value, the same number UpdateTalk writes as
		// Type.
		String url = UrlUtility.format(patten, userId, type.toInt());
		setRelativeUrl(url);
		setMethod("GET");
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		// The list is copied into a new ArrayList so that the cast in getOutput holds whatever
		// kind of list TalkSerializer.deserialize returns.
		return new ArrayList<TalkEntity>(
				TalkSerializer.deserialize(JsonUtility.parseJsonObject(text).getJSONArray("Talks")));
	}
}
