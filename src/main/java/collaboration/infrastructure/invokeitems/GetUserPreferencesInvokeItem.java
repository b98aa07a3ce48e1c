package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** The preferences the directory service keeps for a user (guides seen, device id...); null when none. */
public class GetUserPreferencesInvokeItem extends HttpInvokeItem {
    public JSONObject getOutput() {
        return (JSONObject) getResultObject();
    }

    public GetUserPreferencesInvokeItem(Guid userId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Preferences", userId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        JSONObject preferences = json.optJSONObject("Preferences");
        // The engine takes a null result for a failure: no preferences come back as an empty object.
        return preferences == null ? new JSONObject() : preferences;
    }
}
