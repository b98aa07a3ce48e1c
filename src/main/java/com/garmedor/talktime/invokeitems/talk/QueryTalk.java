package com.garmedor.talktime.invokeitems.talk;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import com.garmedor.talktime.entity.TalkEntity;
import com.garmedor.talktime.entity.TalkType;
import com.garmedor.talktime.serializations.TalkSerializer;

/**
 * Finds the user's talk of the given type with the target user. The service answers 404 when
 * there is none.
 */
public class QueryTalk extends HttpInvokeItem {

	public TalkEntity getOutput() {
		return (TalkEntity) getResultObject();
	}

	public QueryTalk(Guid userId, Guid targetUserId, TalkType type) {
		String patten = "Users/{0}/QueryTalk?targetUserId={1}&type={2}";
		String url = UrlUtility.format(patten, userId, targetUserId, type.toInt());
		setRelativeUrl(url);
		setMethod("GET");
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		return TalkSerializer.DeserializeTalk(JsonUtility.parseJsonObject(text).getJSONObject("Talk"));
	}
}
