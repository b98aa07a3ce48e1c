/*
 * Builds a POST to the sign-up account's ChangeCorporation path with an empty body. It turns the
 * JSON answer into a ChangeCorporationResult that holds only the standard Code and Description.
 */
package mimeno.app.login;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** Withdraws a sign-up account's application to join a corporation, so it can choose another. */
public class ChangeCorporation extends HttpInvokeItem {
    public ChangeCorporationResult getOutput() {
        return (ChangeCorporationResult) getResultObject();
    }

    public ChangeCorporation(String signUpAccountId) {
        setRelativeUrl(UrlUtility.format("SignUpAccounts/{0}/ChangeCorporation", signUpAccountId));
        setMethod("POST");
        setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        ChangeCorporationResult result = new ChangeCorporationResult();
        // optInt gives 0 when Code is missing or not a number, so a body without Code reads the
        // same as code 0.
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        return result;
    }

    public class ChangeCorporationResult extends HttpInvokeItemStandardOutput {
    }
}
