/*
 * Builds a PUT request to Users/{userId}/Notes whose JSON body is one object with a "Names" array,
 * written in the order the list gives, e.g. ["a","b"] becomes {"Names":["a","b"]}; an empty list
 * sends an empty array.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonWriter;

import java.util.List;

/**
 * Replaces the names of a user's tags.
 */
public class UpdateUserNotes extends StandardOutputInvokeItem {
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
}
