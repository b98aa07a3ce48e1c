package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/**
 * Moves a user's task into a folder; Guid.empty takes it out of its folder.
 */
public class UpdateFolder extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput) getResultObject();
    }

    public UpdateFolder(Guid userId, Guid taskId, Guid folderId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Tasks/{1}/Folder", userId, taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        writer.beginObject().name("FolderId").value(folderId).endObject();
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
