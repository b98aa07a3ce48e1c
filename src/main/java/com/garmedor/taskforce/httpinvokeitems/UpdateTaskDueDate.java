/*
 * Builds a PUT to "Tasks/{taskId}/DueDate" whose body holds the due date in UTC.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonWriter;

import java.util.Date;

/**
 * Sets a task's due date (given in local time).
 */
public class UpdateTaskDueDate extends StandardOutputInvokeItem {
    public UpdateTaskDueDate(Guid taskId, Date dueDate) {
        setRelativeUrl(UrlUtility.format("Tasks/{0}/DueDate", taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        // The local date is turned into UTC before it is written. This is the reverse of the
        // UTC-to-local step GeneralTask applies when reading.
        writer.beginObject().name("DueDate").value(DateTimeUtility.convertLocalToUtc(dueDate)).endObject();
        setRequestBody(writer.close());
    }
}
