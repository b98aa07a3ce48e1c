/*
 * Takes a JsonWriter that the caller has already filled and closes it into the POST body for
 * SignUpAccounts. It reads back the standard Code and Description plus the new SignUpAccountId.
 */
package mimeno.app.login;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/** Creates an account on the register site from the written body (AccountType, AccountName, ...). */
public class CreateSignUpAccount extends HttpInvokeItem {
    public CreateSignUpAccountResult getOutput() {
        return (CreateSignUpAccountResult) getResultObject();
    }

    public CreateSignUpAccount(JsonWriter json) {
        setRelativeUrl("SignUpAccounts");
        setMethod("POST");
        // The caller must have written the whole object, endObject included, before handing the
        // writer over. The writer is closed here, so the caller should not write to it afterwards.
        setRequestBody(json.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        CreateSignUpAccountResult result = new CreateSignUpAccountResult();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        // optString gives an empty string, not null, when SignUpAccountId is missing.
        result.SignUpAccountId = json.optString("SignUpAccountId");
        return result;
    }

    public class CreateSignUpAccountResult extends HttpInvokeItemStandardOutput {
        public String SignUpAccountId;
    }
}
