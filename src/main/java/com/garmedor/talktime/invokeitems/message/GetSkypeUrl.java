/*
 * Asks the relative endpoint SkypeMeetings/Fetch for the meeting of a talk, passing the talk id as
 * the talkId query value. deserializeResult turns the JSON reply into a Result with Code,
 * Description and, when present, the meeting's id and url. getOutput only casts the object that
 * deserializeResult produced, so it is meaningful only after the request has completed.
 */
package com.garmedor.talktime.invokeitems.message;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

public class GetSkypeUrl extends HttpInvokeItem {

	public Result getOutput() {
		return (Result) getResultObject();
	}

	public GetSkypeUrl(Guid talkId) {
		String patten = "SkypeMeetings/Fetch?talkId={0}";
		String url = UrlUtility.format(patten,talkId);
		setRelativeUrl(url);
	}

	@Override
	protected Object deserializeResult(String text) throws Exception {
		JSONObject json = new JSONObject(text);
		Result result = this.new Result();
		result.code = json.optLong("Code");
		result.description = json.optString("Description");

		JSONObject skypeJson = json.optJSONObject("SkypeMeeting");
		// With no SkypeMeeting object in the reply, skypeMeetingId and skypeMeetingUrl stay null,
		// so callers must check both.
		if (skypeJson != null) {
			result.skypeMeetingId = JsonUtility.optGuid(skypeJson,"Id");
			result.skypeMeetingUrl = skypeJson.optString("Url");
		}
		return result;
	}

	public class Result extends HttpInvokeItem.HttpInvokeItemStandardOutput{
		public String skypeMeetingUrl;
		public Guid skypeMeetingId;
	}

}
