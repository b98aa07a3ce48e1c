package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonWriter;

/**
 * Moves a user's task into a folder; Guid.empty takes it out of its folder.
 */
public class UpdateFolder extends StandardOutputInvokeItem {
    public UpdateFolder(Guid userId, Guid taskId, Guid folderId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Tasks/{1}/Folder", userId, taskId));
        setMethod("PUT");
        JsonWriter writer = new JsonWriter();
        writer.beginObject().name("FolderId").value(folderId).endObject();
        setRequestBody(writer.close());
    }
}
