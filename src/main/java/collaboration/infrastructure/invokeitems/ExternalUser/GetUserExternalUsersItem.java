/*
 * Builds a GET request for one user's external contacts and parses the reply. The constructor sets
 * the relative URL and method. deserializeResult turns the JSON body's ExternalUsers array into
 * directory objects, and getOutput returns the base class's result object cast to a list of them.
 */
package collaboration.infrastructure.invokeitems.ExternalUser;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;

import collaboration.infrastructure.directory.ExternalUser.DirectoryExternalUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取用户外部联系人列表
 *
 */
public class GetUserExternalUsersItem extends HttpInvokeItem {

	@SuppressWarnings("unchecked")
	public ArrayList<DirectoryExternalUser> getOutput() {
		return (ArrayList<DirectoryExternalUser>) getResultObject();
	}
	
	/**
	 * 构造函数
	 * @param userId
	 */
	public GetUserExternalUsersItem(Guid userId){
        String url = "Users/{0}/ExternalUsers";
        url = UrlUtility.format(url, userId);
        setRelativeUrl(url);
        setMethod("GET");
    }
	
	@Override
	public Object deserializeResult(String source) throws Exception {
        JSONObject rootObj = new JSONObject(source);
        rootObj.optInt("Code");
        rootObj.optString("Description");
        // optJSONArray gives null when ExternalUsers is missing or is not an array. Code and
        // Description are read above but do not affect the result.
        JSONArray externalUsers = rootObj.optJSONArray("ExternalUsers");
        return DirectoryExternalUser.deserializes(externalUsers);
    }

}
