package mimeno.wishingwell.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/**
 * Marks all logs of the wish read for the user (and the user, if an approver, as having read it).
 */
public class MarkWishRead extends HttpInvokeItem {

	public MarkWishRead(Guid userId, Guid wishId) {
		setRelativeUrl(UrlUtility.format("Users/{0}/Wishes/{1}/MarkRead", userId, wishId));
		setMethod("POST");
	}

	@Override
	protected Object deserializeResult(String content) throws Exception {
		JSONObject jsonObject = JsonUtility.parseJsonObject(content);
		HttpInvokeItemStandardOutput output = new HttpInvokeItemStandardOutput();
		output.code = jsonObject.optInt("Code");
		output.description = jsonObject.optString("Description");
		return output;
	}
}
