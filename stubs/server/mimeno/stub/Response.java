/*
 * Stub backend: stands in for the company's servers. A handler's answer: status, content type, body.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public class Response {
    final int status;
    final String contentType;
    final byte[] body;

    private Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** HTTP 200 with a JSON body (a JSONObject, JSONArray, Map, List or bean). */
    public static Response json(Object json) {
        return new Response(200, "application/json; charset=utf-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    /** HTTP 200 with {"Code": code, "Description": description}, the answer most items read. */
    public static Response code(int code, String description) {
        JSONObject json = new JSONObject();
        json.put("Code", code);
        json.put("Description", description);
        return json(json);
    }

    /** HTTP 200 with {"Code": 0, key: value}, the answer of an item that gets one thing back. */
    public static Response ok(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put("Code", 0);
        json.put(key, value);
        return json(json);
    }

    /** HTTP 200 with a file's bytes. */
    public static Response bytes(String contentType, byte[] bytes) {
        return new Response(200, contentType, bytes);
    }

    /** A bare status, e.g. 404; any non-200 status is a failure to the app. */
    public static Response status(int status) {
        return new Response(status, "text/plain; charset=utf-8", new byte[0]);
    }
}
