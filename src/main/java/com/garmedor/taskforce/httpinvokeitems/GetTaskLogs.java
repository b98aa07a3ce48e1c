/*
 * Builds a GET for one page of a task's logs and turns the reply's Logs array into TaskLog
 * objects, whose createdDate stays in UTC.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import com.garmedor.taskforce.entity.TaskLog;

import java.util.ArrayList;

/**
 * Fetches a page of a task's logs, oldest first; start counts back from the newest log.
 */
public class GetTaskLogs extends HttpInvokeItem {
    public ArrayList<TaskLog> getOutput() {
        return (ArrayList<TaskLog>) getResultObject();
    }

    public GetTaskLogs(Guid taskId, int start, int count) {
        // start and count go into the query as given. For example, start 20 and count 10 ask for
        // the ten logs after the newest twenty.
        setRelativeUrl(UrlUtility.format("Tasks/{0}/Logs?start={1}&count={2}", taskId, start, count));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        // A reply without a Logs array makes getJSONArray throw.
        return TaskLog.deserialize(JsonUtility.parseJsonObject(responseBody).getJSONArray("Logs"));
    }
}
