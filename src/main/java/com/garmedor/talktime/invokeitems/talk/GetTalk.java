/*
 * Builds a GET for "Talks/{talkId}" and turns the reply's Talk object into a TalkEntity through
 * TalkSerializer.DeserializeTalk, which getOutput then returns.
 */
package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.serializations.TalkSerializer;

/**
 * Fetches one talk with its participants and the signed-in user's settings for it.
 */
public class GetTalk extends HttpInvokeItem {

	public TalkEntity getOutput() {
		return (TalkEntity) getResultObject();
	}

	public GetTalk(Guid talkId) {
		String patten = "Talks/{0}";
		String url = UrlUtility.format(patten, talkId);
		setRelativeUrl(url);
		setMethod("GET");
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		// getJSONObject throws when the reply has no Talk object, so that case fails instead of
		// yielding null.
		return TalkSerializer.DeserializeTalk(JsonUtility.parseJsonObject(text).getJSONObject("Talk"));
	}
}
