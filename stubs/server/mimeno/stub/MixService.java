/*
 * Stub backend: stands in for the server of the request library in cn.meldetro.mix (its fixed URLs on
 * http://mix.example/ reach it through the proxy setting). A request is {"sys", "action", "data"} as
 * JSON; an upload is such a request followed by the file's bytes; uploaded files can be downloaded.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MixService extends Service {
    private final Map<String, byte[]> files = new HashMap<>();

    public MixService() {
        super("mix");
    }

    @Override
    protected void register() {
        route("POST", "api/request", this::request);
        route("POST", "api/upload", this::upload);
        route("GET", "files/{name}", this::download);
    }

    @Override
    protected void reset() {
        files.clear();
    }

    /** "echo" answers the request's data back; other actions are unknown (code 1). */
    private Response request(Request request) {
        JSONObject body;
        try {
            body = request.body();
        } catch (JSONException e) {
            return Response.status(400);
        }
        if (body.getJSONObject("sys") == null) {
            return Response.status(400);
        }
        if (!"echo".equals(body.getString("action"))) {
            return answer(1, "Unknown action: " + body.getString("action"), null);
        }
        return answer(0, "ok", body.get("data"));
    }

    /** Keeps the file under data.name and answers its size. */
    private Response upload(Request request) {
        int end = jsonEnd(request.bytes);
        if (end < 0) {
            return Response.status(400);
        }
        JSONObject head = JSON.parseObject(new String(request.bytes, 0, end, StandardCharsets.UTF_8));
        JSONObject data = head.getJSONObject("data");
        if (data == null || data.getString("name") == null) {
            return answer(1, "No file name", null);
        }
        byte[] file = Arrays.copyOfRange(request.bytes, end, request.bytes.length);
        files.put(data.getString("name"), file);
        JSONObject size = new JSONObject();
        size.put("size", file.length);
        return answer(0, "ok", size);
    }

    private Response download(Request request) {
        byte[] file = files.get(request.param("name"));
        return file == null ? Response.status(404) : Response.bytes("application/octet-stream", file);
    }

    private static Response answer(int code, String message, Object data) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        JSONObject json = new JSONObject();
        json.put("result", result);
        if (data != null) {
            json.put("data", data);
        }
        return Response.json(json);
    }

    /** The length of the JSON object the bytes start with, or -1. */
    private static int jsonEnd(byte[] bytes) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (inString) {
                if (b == '\\') {
                    i++;
                } else if (b == '"') {
                    inString = false;
                }
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }
}
