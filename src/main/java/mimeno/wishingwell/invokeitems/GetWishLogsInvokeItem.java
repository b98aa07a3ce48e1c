/*
 * Builds a GET for one page of a wish's logs, with start, count and the wish's timestamp in the
 * query string. The reply's WishLogs array becomes a list in Result.
 */
package mimeno.wishingwell.invokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.wishingwell.model.WishLog;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * One page of a wish's log: skipping the newest start logs, the next count older ones, oldest
 * first. The timestamp is the wish's, as the caller last knew it.
 */
public class GetWishLogsInvokeItem extends HttpInvokeItem {

	public GetWishLogsInvokeItem(Guid wishId, int start, int count, Date timestamp) {
		String format = "Wishes/{0}/Logs?start={1}&count={2}&timestamp={3}";
		// The timestamp is converted from local time to UTC before it is formatted. With start 20
		// and count 20, the query asks for the logs after the newest twenty, i.e. the second page
		// of twenty.
		String relativeUrl = UrlUtility.format(format, wishId, start, count,
				DateTimeUtility.getDateTimeString(DateTimeUtility.convertLocalToUtc(timestamp)));
		setRelativeUrl(relativeUrl);
		setMethod("GET");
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
		// Without a WishLogs array, wishLogs stays null rather than an empty list.
		JSONArray array = jsonObject.optJSONArray("WishLogs");
		if (array != null) {
			result.wishLogs = JSON.parseArray(array.toString(), WishLog.class);
		}
		return result;
	}

	public class Result extends HttpInvokeItemStandardOutput {
		public List<WishLog> wishLogs;
	}
}
