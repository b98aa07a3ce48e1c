/*
 * Asks the directory service, by POST to Users/{userId}/CheckSignInValidation, whether this
 * device's sign-in still holds. The constructor sets the URL, method and JSON body. After the
 * request, deserializeResult turns the response into a Result, and getOutput hands it back by
 * cast.
 */
package mimeno.common.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/**
 * Whether this device's sign-in is still the user's current one. Code 0: it is; code 1: the user
 * has signed in on another device, whose name DeviceDisplayName gives.
 */
public class CheckSignInValidation extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public CheckSignInValidation(Guid userId, boolean autoSignIn, String deviceDisplayName) {
        setRelativeUrl(UrlUtility.format("Users/{0}/CheckSignInValidation", userId));
        setMethod("POST");
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("AutoSignIn").value(autoSignIn);
        writer.name("DeviceDisplayName").value(deviceDisplayName);
        writer.endObject();
        // The body reads as {"AutoSignIn":true,"DeviceDisplayName":"..."}; close returns the
        // written text, so the object is ended first.
        setRequestBody(writer.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        // org.json's optInt and optString give 0 and "" for missing keys, so a response without
        // Code reads as code 0, the still-valid case.
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        result.deviceDisplayName = json.optString("DeviceDisplayName");
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
        public String deviceDisplayName;
    }
}
