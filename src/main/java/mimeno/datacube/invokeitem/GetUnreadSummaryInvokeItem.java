/*
 * Fetches a user's unread counts, with the user id in the path. With Code 0 the UnreadSummary
 * object is parsed into the UnreadSummary entity under the same key; any other code leaves the map
 * empty.
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;

import mimeno.datacube.entity.UnreadSummary;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class GetUnreadSummaryInvokeItem extends BaseHttpInvokeItem {

    public GetUnreadSummaryInvokeItem(Guid userId) {
        super("GET", "Users/{0}/UnreadSummary", userId);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            opResult.result.put("UnreadSummary", JSON.parseObject(json.optJSONObject("UnreadSummary").toString(), UnreadSummary.class));
        }
        return opResult;
    }
}
