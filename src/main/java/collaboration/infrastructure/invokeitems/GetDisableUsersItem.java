/*
 * Fetches a corporation's users, including disabled ones, along with each user's last session, and
 * turns the reply into two lists. The constructor only fixes the GET URL; deserializeResult parses
 * the response body into a Result, and getOutput returns it typed.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import collaboration.infrastructure.entity.DisableUser;
import collaboration.infrastructure.entity.LastSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDisableUsersItem extends HttpInvokeItem {
    public GetDisableUsersItem(Guid corporationId) {
        // The query asks for version 4.0, LastSession additions and disabled users; {0} is filled
        // with corporationId.
        String patten = "Corporations/{0}/Users?version=4.0&userAdditionCombination=LastSession&includingDisabledUser=true";
        String url = UrlUtility.format(patten, corporationId);

        setRelativeUrl(url);
        setMethod("GET");
    }


    public Result getOutput() {
        return (Result) getResultObject();
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        //解析结果<code>
        Result result = new Result();
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        result.disableUsers = new ArrayList<DisableUser>();
        result.lastSessions = new ArrayList<LastSession>();
        JSONArray users = json.optJSONArray("Users");
        // Each element of Users becomes one DisableUser, kept in array order.
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            DisableUser disableUser = DisableUser.deserialize(user);
            result.disableUsers.add(disableUser);
        }

        JSONArray userAdditions = json.optJSONArray("UserAdditions");
        // Every addition yields exactly one LastSession, so lastSessions has as many entries as
        // UserAdditions, whether or not a session was reported.
        for (int i = 0; i < userAdditions.length(); i++) {
            JSONObject userAddition = userAdditions.optJSONObject(i);
            LastSession session = new LastSession();
            // With a nested LastSession object the session is deserialized from it; without one an
            // empty LastSession is kept. Either way the Id comes from the addition itself, so an
            // addition carrying only an Id gives a session holding just that Id.
            if (userAddition.has("LastSession")) {
                JSONObject lastSession = userAddition.optJSONObject("LastSession");
                session = LastSession.deserialize(lastSession);
                session.setId(JsonUtility.optGuid(userAddition, "Id"));
            } else
                session.setId(JsonUtility.optGuid(userAddition, "Id"));
            result.lastSessions.add(session);
        }
        return result;
    }


    public class Result extends HttpInvokeItemStandardOutput {
        public int code;
        public List<DisableUser> disableUsers;
        public List<LastSession> lastSessions;

    }
}
