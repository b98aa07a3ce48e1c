package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.garmedor.taskforce.entity.CheckPoint;

import java.util.List;

import org.json.JSONObject;

/**
 * Replaces a task's check points with the given ones, in their order.
 */
public class UpdateCheckPoints extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput) getResultObject();
    }

    public UpdateCheckPoints(Guid taskId, List<CheckPoint> checkPoints) {
        setRelativeUrl(UrlUtility.format("Tasks/{0}/CheckPoints", taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        writer.beginArray();
        for (CheckPoint checkPoint : checkPoints) {
            checkPoint.serialize(writer);
        }
        writer.endArray();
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
