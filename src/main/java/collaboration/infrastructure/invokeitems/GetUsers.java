/*
 * Fetches the user's colleagues with a GET on Users/{user}/Colleagues, narrowed by a departmentId
 * query when one is given. The Users array of the reply is turned into a list of DirectoryUser.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import collaboration.infrastructure.directory.models.DirectoryUser;

import java.util.ArrayList;

/**
 * Fetches the users of the user's corporation, or of one department of it when a department id is
 * given.
 */
public class GetUsers extends HttpInvokeItem {
    public ArrayList<DirectoryUser> getOutput() {
        return (ArrayList<DirectoryUser>) getResultObject();
    }

    public GetUsers(Guid userId, Guid departmentId) {
        String url = UrlUtility.format("Users/{0}/Colleagues", userId);
        // A null department adds no query and so asks for the whole corporation. A department id d
        // gives Users/{user}/Colleagues?departmentId=d.
        if (departmentId != null) {
            url += UrlUtility.format("?departmentId={0}", departmentId);
        }
        setRelativeUrl(url);
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return DirectoryUser.deserializeList(JsonUtility.parseJsonObject(responseBody).optJSONArray("Users"));
    }
}
