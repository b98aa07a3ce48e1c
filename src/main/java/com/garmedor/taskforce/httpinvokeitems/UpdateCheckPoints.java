/*
 * Builds a PUT whose body is a JSON array with one object per check point (Id, Content,
 * IsCompleted), written in list order.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonWriter;

import com.garmedor.taskforce.entity.CheckPoint;

import java.util.List;

/**
 * Replaces a task's check points with the given ones, in their order.
 */
public class UpdateCheckPoints extends StandardOutputInvokeItem {
    public UpdateCheckPoints(Guid taskId, List<CheckPoint> checkPoints) {
        setRelativeUrl(UrlUtility.format("Tasks/{0}/CheckPoints", taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        // An empty list sends "[]".
        writer.beginArray();
        for (CheckPoint checkPoint : checkPoints) {
            checkPoint.serialize(writer);
        }
        writer.endArray();
        setRequestBody(writer.close());
    }
}
