/*
 * Posts to Users/{userId}/Breezes/{breezeId}/MarkRead and reads the standard Code and Description.
 * getOutput returns that result typed as Object, so callers cast it to
 * HttpInvokeItemStandardOutput to read it.
 */
package mimeno.conchshell.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** Marks a breeze read by the user. */
public class MarkReadBreeze extends HttpInvokeItem {
    public Object getOutput() {
        return getResultObject();
    }

    public MarkReadBreeze(Guid userId, Guid breezeId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Breezes/{1}/MarkRead", userId, breezeId));
        setMethod("POST");
        // The request carries no content; both ids travel in the URL.
        setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        HttpInvokeItemStandardOutput output = new HttpInvokeItemStandardOutput();
        output.code = json.optLong("Code");
        output.description = json.optString("Description");
        return output;
    }
}
