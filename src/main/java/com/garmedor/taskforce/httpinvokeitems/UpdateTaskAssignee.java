/*
 * Builds a PUT to "Tasks/{taskId}/Assignee" whose body names the new assignee under UserId.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonWriter;

/**
 * Hands a task over to another assignee (its owner may).
 */
public class UpdateTaskAssignee extends StandardOutputInvokeItem {
    public UpdateTaskAssignee(Guid taskId, Guid assigneeUserId) {
        setRelativeUrl(UrlUtility.format("Tasks/{0}/Assignee", taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        // The body is the single object {"UserId": assigneeUserId}.
        writer.beginObject().name("UserId").value(assigneeUserId).endObject();
        setRequestBody(writer.close());
    }
}
