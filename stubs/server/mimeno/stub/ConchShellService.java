/*
 * Stub backend: stands in for the company's ConchShell service (breezes, i.e. notices, their readers and
 * marking one read).
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ConchShellService extends Service {

    public ConchShellService() {
        super("conchshell");
    }

    @Override
    protected void register() {
        route("GET", "Breezes/{breezeId}", this::detail);
        route("POST", "Users/{userId}/Breezes/{breezeId}/MarkRead", this::markRead);
    }

    private static boolean contains(JSONArray ids, String id) {
        for (int i = 0; i < ids.size(); i++) {
            if (ids.getString(i).equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /** The breeze as the signed-in user sees it (HasRead), its read and total counts; Code -10 when unknown. */
    private Response detail(Request request) {
        JSONObject breeze = find(backend.data().getJSONArray("Breezes"), request.param("breezeId"));
        if (breeze == null) {
            return Response.code(-10, "Breeze not found");
        }
        JSONArray readers = breeze.getJSONArray("ReadUserIds");
        JSONObject item = new JSONObject();
        for (String key : new String[]{"Id", "UserId", "Title", "Description", "CreatedTime"}) {
            item.put(key, breeze.get(key));
        }
        item.put("HasRead", request.user != null && contains(readers, request.user.getString("Id")));
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("Breeze", item);
        result.put("ReadUserCount", readers.size());
        result.put("TotalUserCount", breeze.getJSONArray("Recipients").size());
        if (Boolean.parseBoolean(request.query("includingReadUsers"))) {
            result.put("ReadUserIds", readers);
        }
        return Response.json(result);
    }

    /** A recipient reads the breeze; the creator's own read is not counted. */
    private Response markRead(Request request) {
        JSONObject breeze = find(backend.data().getJSONArray("Breezes"), request.param("breezeId"));
        if (breeze == null) {
            return Response.code(-10, "Breeze not found");
        }
        String userId = request.param("userId");
        JSONArray readers = breeze.getJSONArray("ReadUserIds");
        if (contains(breeze.getJSONArray("Recipients"), userId) && !contains(readers, userId)) {
            readers.add(userId);
        }
        return Response.code(0, "");
    }
}
