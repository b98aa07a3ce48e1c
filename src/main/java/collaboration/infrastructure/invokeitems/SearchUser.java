/*
 * Searches with a GET on Users/{user}/Search, carrying the keyword as a query parameter. The Users
 * array of the reply becomes the list of DirectoryUser that getOutput returns.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import collaboration.infrastructure.directory.models.DirectoryUser;

import java.util.ArrayList;

/**
 * Searches the user's corporation for users whose name, English name, e-mail or mobile number
 * contains the keyword.
 */
public class SearchUser extends HttpInvokeItem {
    public ArrayList<DirectoryUser> getOutput() {
        return (ArrayList<DirectoryUser>) getResultObject();
    }

    public SearchUser(Guid userId, String keyword) {
        // The user id fills the path and the keyword fills the query, both placed by
        // UrlUtility.format.
        setRelativeUrl(UrlUtility.format("Users/{0}/Search?keyword={1}", userId, keyword));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return DirectoryUser.deserializeList(JsonUtility.parseJsonObject(responseBody).optJSONArray("Users"));
    }
}
