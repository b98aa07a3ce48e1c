/*
 * Fetches one user with a GET on Users/{id}. The user sits under the reply's User key and is
 * turned into a DirectoryUser by DirectoryUser.deserialize.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import collaboration.infrastructure.directory.models.DirectoryUser;

/**
 * Fetches one user's details from the directory, as UpdateUserDetail sends them back.
 */
public class GetUserDetail extends HttpInvokeItem {
    public DirectoryUser getOutput() {
        return (DirectoryUser) getResultObject();
    }

    public GetUserDetail(Guid userId) {
        setRelativeUrl(UrlUtility.format("Users/{0}", userId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        // getJSONObject throws when User is missing, so such a reply fails deserialization instead
        // of giving a null user.
        return DirectoryUser.deserialize(JsonUtility.parseJsonObject(responseBody).getJSONObject("User"));
    }
}
