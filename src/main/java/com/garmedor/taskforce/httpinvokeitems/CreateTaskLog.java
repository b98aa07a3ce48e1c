/*
 * Builds a POST to "Tasks/{taskId}/Logs" with the body from TaskLog.serialize. The reply's Code,
 * Description and new task Timestamp are read into a Result.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import com.garmedor.taskforce.entity.TaskLog;

import java.util.Date;

import org.json.JSONObject;

/**
 * Posts a log to a task; the answer carries the task's new timestamp.
 */
public class CreateTaskLog extends HttpInvokeItem {
    public class Result extends HttpInvokeItemStandardOutput {
        public Date timestamp;
    }

    public Result getOutput() {
        return (Result) getResultObject();
    }

    public CreateTaskLog(Guid taskId, TaskLog taskLog) {
        setRelativeUrl(UrlUtility.format("Tasks/{0}/Logs", taskId));
        setMethod("POST");
        setRequestBody(taskLog.serialize());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        // getInt throws when Code is missing, so such a reply fails instead of reading as 0.
        result.code = json.getInt("Code");
        result.description = json.optString("Description");
        // The timestamp is turned from UTC to local, as GeneralTask does with its own timestamp,
        // so the two can be compared directly.
        result.timestamp = DateTimeUtility.convertUtcToLocal(DateTimeUtility.covertStringToDate(json.optString("Timestamp", null)));
        return result;
    }
}
