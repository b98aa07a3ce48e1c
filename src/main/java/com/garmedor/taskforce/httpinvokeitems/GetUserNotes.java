/*
 * Builds a GET for a user's tag names and returns them as strings, in the order the reply gives
 * them.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fetches the names of a user's tags, in the user's order.
 */
public class GetUserNotes extends HttpInvokeItem {
    public ArrayList<String> getOutput() {
        return (ArrayList<String>) getResultObject();
    }

    public GetUserNotes(Guid userId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Notes", userId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        // A reply without a Names array makes getJSONArray throw, rather than giving an empty
        // list.
        JSONArray names = JsonUtility.parseJsonObject(responseBody).getJSONArray("Names");
        ArrayList<String> notes = new ArrayList<String>();
        for (int i = 0; i < names.length(); i++) {
            notes.add(names.getString(i));
        }
        return notes;
    }
}
