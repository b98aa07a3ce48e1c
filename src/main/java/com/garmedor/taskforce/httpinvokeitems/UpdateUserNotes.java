package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import java.util.List;

import org.json.JSONObject;

/**
 * Replaces the names of a user's tags.
 */
public class UpdateUserNotes extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput) getResultObject();
    }

    public UpdateUserNotes(Guid userId, List<String> names) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Notes", userId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        writer.beginObject().name("Names").beginArray();
        for (String name : names) {
            writer.value(name);
        }
        writer.endArray().endObject();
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
