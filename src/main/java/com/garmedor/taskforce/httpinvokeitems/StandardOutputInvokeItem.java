/*
 * Base for TaskForce calls whose reply holds only a result code and text. A subclass sets the url,
 * the method and the body, and this class reads the reply.
 */
package com.garmedor.taskforce.httpinvokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/**
 * A TaskForce call the service answers with its Code and Description only.
 */
public abstract class StandardOutputInvokeItem extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput) getResultObject();
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        HttpInvokeItemStandardOutput output = new HttpInvokeItemStandardOutput();
        // Code is required, and getInt throws when it is missing. Description is optional and is
        // an empty string when missing.
        output.code = json.getInt("Code");
        output.description = json.optString("Description");
        return output;
    }
}
