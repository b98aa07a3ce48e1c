/*
 * Builds a POST to Wishes with the serialized wish as its body. deserializeResult reads Code,
 * Description and the returned Wish into a Result, which getOutput hands back after the call.
 */
package mimeno.wishingwell.invokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.wishingwell.model.Wish;

import org.json.JSONObject;

/**
 * Hands a new wish to its approvers. Code 0 gives the wish as the service keeps it.
 */
public class CreateWish extends HttpInvokeItem {

	public CreateWish(Wish wish) {
		setRelativeUrl("Wishes");
		setMethod("POST");
		setRequestBody(Wish.serialize(wish));
	}

	public Result getOutput() {
		return (Result) getResultObject();
	}

	@Override
	protected Object deserializeResult(String content) throws Exception {
		JSONObject jsonObject = JsonUtility.parseJsonObject(content);
		Result result = new Result();
		// optInt gives 0 when Code is absent, and optString gives an empty string for a missing
		// Description.
		result.code = jsonObject.optInt("Code");
		result.description = jsonObject.optString("Description");
		JSONObject wish = jsonObject.optJSONObject("Wish");
		if (wish != null) {
			result.wish = Wish.deserializeWish(wish.toString());
		}
		return result;
	}

	public class Result extends HttpInvokeItemStandardOutput {
		public Wish wish;
	}
}
