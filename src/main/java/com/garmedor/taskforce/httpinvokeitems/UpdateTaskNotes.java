/*
 * Builds a PUT that stores a user's tag string on a task and reads the reply's Code and
 * Description into its own Result type.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/**
 * Sets a user's notes ("|tag1|tag2|") on a task.
 */
public class UpdateTaskNotes extends HttpInvokeItem {
    /**
     * A class of its own, with an int code and a description.
     */
    public class Result {
        public int code;
        public String description;
    }

    public Result getOutput() {
        return (Result) getResultObject();
    }

    public UpdateTaskNotes(Guid userId, Guid taskId, String notes) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Tasks/{1}/Notes", userId, taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        // The notes go out as given, in the same bar-delimited form that UserTask.getNoteNames
        // splits.
        writer.beginObject().name("Notes").value(notes).endObject();
        setRequestBody(writer.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        // getInt throws when Code is missing, and Description defaults to an empty string.
        result.code = json.getInt("Code");
        result.description = json.optString("Description");
        return result;
    }
}
