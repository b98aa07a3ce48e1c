package collaboration.infrastructure.invokeitems.ExternalUser;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;

/**
 * Fetches one external contact of the user. With anyOwner the contact is answered even when the
 * user does not keep it (e.g. the creator of a task log written by someone else's contact).
 */
public class GetExternalUserDetailItem extends HttpInvokeItem {
    public class Output extends HttpInvokeItemStandardOutput {
        public DirectoryExternalUser externalUser;
    }

    public Output getOutput() {
        return (Output) getResultObject();
    }

    public GetExternalUserDetailItem(Guid userId, Guid externalUserId) {
        this(userId, externalUserId, false);
    }

    public GetExternalUserDetailItem(Guid userId, Guid externalUserId, boolean anyOwner) {
        String url = UrlUtility.format("Users/{0}/ExternalUsers/{1}", userId, externalUserId);
        if (anyOwner) {
            url += "?anyOwner=true";
        }
        setRelativeUrl(url);
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Output output = new Output();
        output.code = json.optLong("Code");
        output.description = json.optString("Description");
        JSONObject user = json.optJSONObject("ExternalUser");
        if (user != null) {
            output.externalUser = DirectoryExternalUser.deserialize(user);
        }
        return output;
    }
}
