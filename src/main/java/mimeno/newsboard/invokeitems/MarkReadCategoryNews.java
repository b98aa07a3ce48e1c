/*
 * POSTs a mark-read for one user's category and parses the standard code and description plus the
 * NotificationFlagCleared flag. The ids travel only in the URL; getOutput returns the parsed
 * MarkReadResult once the engine has run the request.
 */
package mimeno.newsboard.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** Marks all news of a category read for the user. */
public class MarkReadCategoryNews extends HttpInvokeItem {
    public MarkReadResult getOutput() {
        return (MarkReadResult) getResultObject();
    }

    public MarkReadCategoryNews(Guid userId, Guid categoryId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/NewsCategories/{1}/MarkRead", userId, categoryId));
        setMethod("POST");
        // The POST is given an empty body.
        setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        MarkReadResult result = new MarkReadResult();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        // Absent from the response, the flag reads as false, so callers treat unread news as
        // possibly remaining.
        result.NotificationFlagCleared = json.optBoolean("NotificationFlagCleared");
        return result;
    }

    public class MarkReadResult extends HttpInvokeItemStandardOutput {
        /** True when no unread news is left for the user in any category. */
        public boolean NotificationFlagCleared;
    }
}
