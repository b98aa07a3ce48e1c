/*
 * Sends a DELETE on Users/{user}/ExternalUsers/{externalUser} and reads only the reply's Code and
 * Description into a Result. getOutput returns that Result once the engine has deserialized the
 * body.
 */
package collaboration.infrastructure.invokeitems.ExternalUser;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** Removes an external contact from the user's contacts; code 0 is success. */
public class DeleteExternalUserItem extends HttpInvokeItem {
    public class Result extends HttpInvokeItemStandardOutput {
    }

    public Result getOutput() {
        return (Result) getResultObject();
    }

    public DeleteExternalUserItem(Guid userId, Guid externalUserId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/ExternalUsers/{1}", userId, externalUserId));
        setMethod("DELETE");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        // Code is read as a long. A missing key gives 0, which is the same value that marks
        // success, so a body without Code reads as success.
        result.code = json.optLong("Code");
        result.description = json.optString("Description");
        return result;
    }
}
