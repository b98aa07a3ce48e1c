/*
 * Posts the account name and the old and new passwords as one JSON object to the corporation's
 * account path for the given account type. It reads back the standard Code and Description into a
 * Result.
 */
package mimeno.app.login;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/** Changes an account's password. Code -2: the old password is wrong. */
public class ChangePassword extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public ChangePassword(Guid corporationId, int accountType, String accountName, String oldPassword, String newPassword) {
        // The int account type becomes the {1} segment of the path. The account name travels only
        // in the body, not in the URL.
        setRelativeUrl(UrlUtility.format("Corporations/{0}/Accounts/{1}/ChangePassword", corporationId, accountType));
        setMethod("POST");
        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("AccountName").value(accountName);
        json.name("OldPassword").value(oldPassword);
        json.name("NewPassword").value(newPassword);
        json.endObject();
        // The JSON text produced by the writer becomes the request body. The field names here must
        // match what the server reads.
        setRequestBody(json.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
    }
}
