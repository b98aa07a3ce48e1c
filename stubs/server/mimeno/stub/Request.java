/*
 * Stub backend: stands in for the company's servers. One request as a handler sees it.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Request {
    public final String method;
    /** The host the request was sent to (e.g. directory.example, 127.0.0.1). */
    public final String host;
    /** The raw body. */
    public final byte[] bytes;
    /** The signed-in user found from the AccessToken header, or null. */
    public final JSONObject user;
    /** The AccessToken header, or null. */
    public final String token;
    private final Map<String, String> params;
    private final Map<String, String> query;

    Request(String method, String host, Map<String, String> params, Map<String, String> query, byte[] bytes, JSONObject user, String token) {
        this.method = method;
        this.host = host;
        this.params = params;
        this.query = query;
        this.bytes = bytes;
        this.user = user;
        this.token = token;
    }

    /** A path parameter: the part of the path that {name} stands for in the route's pattern. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query parameter (decoded), or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String text() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object; an empty body gives an empty object. */
    public JSONObject body() {
        String text = text();
        return text.isBlank() ? new JSONObject() : JSON.parseObject(text);
    }

    /** The body as a JSON array. */
    public JSONArray bodyArray() {
        return JSON.parseArray(text());
    }
}
