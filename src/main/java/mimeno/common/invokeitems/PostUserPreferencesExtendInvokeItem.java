/*
 * Sends a user's preferences to Users/{userId}/Preferences by POST and reads back the standard
 * Code and Description. The constructor prepares the request, and deserializeResult builds the
 * Result that getOutput returns.
 */
package mimeno.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** Adds to the preferences the directory service keeps for a user; the body is {"Preferences": {...}}. */
public class PostUserPreferencesExtendInvokeItem extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public PostUserPreferencesExtendInvokeItem(Guid userId, JSONObject preferences) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Preferences", userId));
        setMethod("POST");
        // The JSON object is sent exactly as given, so the caller builds the whole body, including
        // any wrapping key.
        setRequestBody(preferences.toString());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        // optInt gives 0 when Code is missing.
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
    }
}
