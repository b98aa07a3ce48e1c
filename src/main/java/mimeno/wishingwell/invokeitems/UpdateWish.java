/*
 * Posts the whole serialized wish to its Update path, which is built from the wish's own id. The
 * reply holds only a code and a description, which getOutput returns as a plain standard output.
 */
package mimeno.wishingwell.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.wishingwell.model.Wish;

import org.json.JSONObject;

/**
 * Saves the applicant's changes to a wish: its subject, content, materials, or its cancellation.
 */
public class UpdateWish extends HttpInvokeItem {

	public UpdateWish(Wish wish) {
		setRelativeUrl(UrlUtility.format("Wishes/{0}/Update", wish.getId()));
		setMethod("POST");
		setRequestBody(Wish.serialize(wish));
	}

	public HttpInvokeItemStandardOutput getOutput() {
		return (HttpInvokeItemStandardOutput) getResultObject();
	}

	@Override
	protected Object deserializeResult(String content) throws Exception {
		JSONObject jsonObject = JsonUtility.parseJsonObject(content);
		HttpInvokeItemStandardOutput output = new HttpInvokeItemStandardOutput();
		// A missing Code reads as 0, and a missing Description as an empty string.
		output.code = jsonObject.optInt("Code");
		output.description = jsonObject.optString("Description");
		return output;
	}
}
