/*
 * Builds a POST to the wish's Logs path. Its body is a JSON object holding only the log's Id, Text
 * and AttachmentsJson. The reply is read into a Result with Code, Description and the stored
 * WishLog, which getOutput returns after the call.
 */
package mimeno.wishingwell.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import mimeno.wishingwell.model.WishLog;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/**
 * Posts a log (a text or one attachment) to a wish. Code 0 gives the log as the service keeps it.
 */
public class CreateWishLog extends HttpInvokeItem {

	public CreateWishLog(Guid wishId, WishLog wishLog) {
		// The wish's Guid fills {0}, so the wish is named by the URL and not by the body.
		setRelativeUrl(UrlUtility.format("Wishes/{0}/Logs", wishId));
		setMethod("POST");
		JsonWriter writer = new JsonWriter();
		writer.beginObject();
		writer.name("Id").value(wishLog.getId());
		writer.name("Text").value(wishLog.getText());
		writer.name("AttachmentsJson").value(wishLog.getAttachmentsJson());
		writer.endObject();
		setRequestBody(writer.close());
	}

	public Result getOutput() {
		return (Result) getResultObject();
	}

	@Override
	protected Object deserializeResult(String content) throws Exception {
		JSONObject jsonObject = JsonUtility.parseJsonObject(content);
		Result result = new Result();
		result.code = jsonObject.optInt("Code");
		result.description = jsonObject.optString("Description");
		JSONObject wishLog = jsonObject.optJSONObject("WishLog");
		if (wishLog != null) {
			// fastjson maps the object's fields onto WishLog. wishLog stays null when the reply
			// has no WishLog object.
			result.wishLog = JSON.parseObject(wishLog.toString(), WishLog.class);
		}
		return result;
	}

	public class Result extends HttpInvokeItemStandardOutput {
		public WishLog wishLog;
	}
}
