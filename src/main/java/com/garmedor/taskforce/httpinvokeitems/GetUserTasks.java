/*
 * Builds a GET for a user's tasks, filtered by a status string, a folder and a start and count.
 * The reply's UserTasks array becomes a list of UserTask.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import com.garmedor.taskforce.entity.UserTask;

import java.util.ArrayList;

/**
 * Fetches a user's tasks: the open ones, a page of the completed ones, or those in one folder.
 */
public class GetUserTasks extends HttpInvokeItem {
    /**
     * The two values of the status query parameter.
     */
    public static final String STATUS_ACTIVE = "Active";
    public static final String STATUS_COMPLETED = "Completed";

    public ArrayList<UserTask> getOutput() {
        return (ArrayList<UserTask>) getResultObject();
    }

    public GetUserTasks(Guid userId, String status, Guid folderId, int start, int count) {
        // Every parameter is always put in the query, including folderId, start and count.
        setRelativeUrl(UrlUtility.format("Users/{0}/Tasks?status={1}&folderId={2}&start={3}&count={4}",
                userId, status, folderId, start, count));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return UserTask.deserialize(JsonUtility.parseJsonObject(responseBody).getJSONArray("UserTasks"));
    }
}
