package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/**
 * Hands a task over to another assignee (its owner may).
 */
public class UpdateTaskAssignee extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput) getResultObject();
    }

    public UpdateTaskAssignee(Guid taskId, Guid assigneeUserId) {
        setRelativeUrl(UrlUtility.format("Tasks/{0}/Assignee", taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        writer.beginObject().name("UserId").value(assigneeUserId).endObject();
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
