/*
 * Builds a GET for a user's folders and keeps only each folder's Id, in the order the reply lists
 * them.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fetches the ids of a user's task folders; the first is the favourites folder.
 */
public class GetUserFolders extends HttpInvokeItem {
    public ArrayList<Guid> getOutput() {
        return (ArrayList<Guid>) getResultObject();
    }

    public GetUserFolders(Guid userId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Folders", userId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONArray folders = JsonUtility.parseJsonObject(responseBody).getJSONArray("Folders");
        ArrayList<Guid> folderIds = new ArrayList<Guid>();
        for (int i = 0; i < folders.length(); i++) {
            // getJSONObject throws when an entry is not an object. optGuid then reads that
            // object's Id.
            folderIds.add(JsonUtility.optGuid(folders.getJSONObject(i), "Id"));
        }
        return folderIds;
    }
}
