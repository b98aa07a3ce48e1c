/*
 * Looks up the user behind an account, given by type and name, with a GET on
 * Users/{user}/ExternalAccounts. The reply is unpacked into an Output: the standard code and
 * description, the matched user when one is present, and whether that user is an external contact.
 */
package collaboration.infrastructure.invokeitems.ExternalUser;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;

/**
 * Finds the user behind an account (type 1 e-mail, 10 mobile) for the user: a colleague, or one of
 * the user's external contacts (isExternal). Code 0 when found.
 */
public class GetExternalAccountUserItem extends HttpInvokeItem {
    public class Output extends HttpInvokeItemStandardOutput {
        public DirectoryExternalUser user;
        public boolean isExternal;
    }

    public Output getOutput() {
        return (Output) getResultObject();
    }

    public GetExternalAccountUserItem(Guid userId, int accountType, String accountName) {
        // The account type and name become query parameters through UrlUtility.format; for
        // example, type 1 with an e-mail address gives ?accountType=1&accountName= followed by
        // that address.
        setRelativeUrl(UrlUtility.format("Users/{0}/ExternalAccounts?accountType={1}&accountName={2}", userId, accountType, accountName));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Output output = new Output();
        output.code = json.optLong("Code");
        output.description = json.optString("Description");
        // A reply without a User object leaves output.user null, so callers must check it even
        // when the code is 0. IsExternal reads as false when it is absent.
        JSONObject user = json.optJSONObject("User");
        if (user != null) {
            output.user = DirectoryExternalUser.deserialize(user);
        }
        output.isExternal = json.optBoolean("IsExternal");
        return output;
    }
}
