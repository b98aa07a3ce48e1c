package com.garmedor.taskforce.httpinvokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import java.util.Date;

import org.json.JSONObject;

/**
 * Sets a task's due date (given in local time).
 */
public class UpdateTaskDueDate extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput) getResultObject();
    }

    public UpdateTaskDueDate(Guid taskId, Date dueDate) {
        setRelativeUrl(UrlUtility.format("Tasks/{0}/DueDate", taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        writer.beginObject().name("DueDate").value(DateTimeUtility.convertLocalToUtc(dueDate)).endObject();
        setRequestBody(writer.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        HttpInvokeItemStandardOutput output = new HttpInvokeItemStandardOutput();
        output.code = json.getInt("Code");
        output.description = json.optString("Description");
        return output;
    }
}
