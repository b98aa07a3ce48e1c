package mimeno.wishingwell.invokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import mimeno.wishingwell.model.WishParticipantRole;
import mimeno.wishingwell.model.WishParticipantStatus;
import mimeno.wishingwell.model.WishStatus;

import org.json.JSONObject;

import java.util.Date;

/**
 * A participant's answer to a wish (an approver accepts or rejects it). Code 0 gives the wish's
 * new timestamp and status; -3 means the wish no longer waits for this answer.
 */
public class UpdateParticipantStatus extends HttpInvokeItem {

	public UpdateParticipantStatus(Guid wishId, WishParticipantRole role, Guid userId, WishParticipantStatus status) {
		setRelativeUrl(UrlUtility.format("Wishes/{0}/Participants/UpdateStatus", wishId));
		setMethod("POST");
		JsonWriter writer = new JsonWriter();
		writer.beginObject();
		writer.name("UserId").value(userId);
		writer.name("Role").value(role.toInt());
		writer.name("Status").value(status.toInt());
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
		if (result.code == 0) {
			// Read as the wish's own dates are (Wish.deserializeWish), so the two compare.
			result.wishTimestamp = DateTimeUtility.covertStringToDate(jsonObject.optString("WishTimestamp"));
			result.wishStatus = WishStatus.valueOf(jsonObject.optInt("WishStatus"));
		}
		return result;
	}

	public class Result extends HttpInvokeItemStandardOutput {
		public Date wishTimestamp;
		public WishStatus wishStatus;
	}
}
