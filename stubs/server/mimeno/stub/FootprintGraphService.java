/*
 * Stub backend: stands in for the company's FootprintGraph service (check-ins). Footprints are kept
 * in the backend's data under "Footprints" (none in the seed), in the service's JSON form; times are
 * UTC text "yyyy-MM-dd'T'HH:mm:ss.SSS". A user sees the footprints they made and those that name
 * them among their Footprintats.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FootprintGraphService extends Service {

    public FootprintGraphService() {
        super("footprintgraph");
    }

    @Override
    protected void register() {
        route("POST", "Footprints", signedIn(this::create));
        route("GET", "Footprints/{footprintId}", signedIn(this::footprint));
        route("GET", "Users/{userId}/VisibleFootprints", pathUser(this::visibleFootprints));
    }

    /** The stored footprints (made on first use). */
    public JSONArray footprints() {
        JSONArray footprints = backend.data().getJSONArray("Footprints");
        if (footprints == null) {
            footprints = new JSONArray();
            backend.data().put("Footprints", footprints);
        }
        return footprints;
    }

    private static boolean visible(JSONObject footprint, String userId) {
        if (footprint.getString("UserId").equalsIgnoreCase(userId)) {
            return true;
        }
        JSONArray ats = footprint.getJSONArray("Footprintats");
        for (int i = 0; ats != null && i < ats.size(); i++) {
            if (userId.equalsIgnoreCase(ats.getJSONObject(i).getString("TargetUserId"))) {
                return true;
            }
        }
        return false;
    }

    /** Body: AddressName, Description, Created/Address Latitude/Longitude, Footprintats, ImageIds. */
    private Response create(Request request) {
        JSONObject body = request.body();
        JSONObject footprint = new JSONObject();
        footprint.put("Id", UUID.randomUUID().toString());
        footprint.put("UserId", request.user.getString("Id"));
        for (String key : new String[]{"AddressName", "Description", "CreatedLatitude", "CreatedLongitude",
                "AddressLatitude", "AddressLongitude"}) {
            footprint.put(key, body.get(key));
        }
        footprint.put("Footprintats", body.getJSONArray("Footprintats") == null ? new JSONArray() : body.getJSONArray("Footprintats"));
        footprint.put("ImageIds", body.getJSONArray("ImageIds") == null ? new JSONArray() : body.getJSONArray("ImageIds"));
        footprint.put("CreatedTime", date(System.currentTimeMillis()));
        footprints().add(footprint);
        pushFootprintats(footprint, request.user);
        return Response.ok("Id", footprint.getString("Id"));
    }

    /** Tells the users the footprint names (@) through the push server, the author excepted. */
    private void pushFootprintats(JSONObject footprint, JSONObject author) {
        JSONObject payload = new JSONObject();
        payload.put("FootprintId", footprint.getString("Id"));
        payload.put("Text", author.getString("Name") + ": " + (footprint.getString("Description") == null ? "" : footprint.getString("Description")));
        Set<String> userIds = new LinkedHashSet<>();
        JSONArray ats = footprint.getJSONArray("Footprintats");
        for (int i = 0; i < ats.size(); i++) {
            userIds.add(String.valueOf(ats.getJSONObject(i).getString("TargetUserId")).toLowerCase());
        }
        userIds.remove(author.getString("Id").toLowerCase());
        for (String userId : userIds) {
            backend.push(userId, "814C99FA-35B7-4327-804C-9DA45EA61AC7:NewFootprint:" + payload.toJSONString());
        }
    }

    private Response footprint(Request request) {
        JSONObject footprint = find(footprints(), request.param("footprintId"));
        if (footprint == null || !visible(footprint, request.user.getString("Id"))) {
            return Response.code(1, "No such footprint");
        }
        return Response.ok("Footprint", footprint);
    }

    /**
     * Query: targetUserId (empty for all users), beginTime, endTime (UTC), start, count, descending.
     * TotalUserIds are the users of all visible footprints of the period; TotalCount and MembersCount
     * count those of the target user (or all).
     */
    private Response visibleFootprints(Request request) {
        String userId = request.param("userId");
        String target = request.query("targetUserId");
        String begin = request.query("beginTime");
        String end = request.query("endTime");
        List<JSONObject> found = new ArrayList<>();
        Set<String> totalUserIds = new LinkedHashSet<>();
        Set<String> members = new LinkedHashSet<>();
        for (int i = 0; i < footprints().size(); i++) {
            JSONObject footprint = footprints().getJSONObject(i);
            String created = footprint.getString("CreatedTime");
            if (!visible(footprint, userId) || created.compareTo(begin) < 0 || created.compareTo(end) > 0) {
                continue;
            }
            totalUserIds.add(footprint.getString("UserId"));
            if (target == null || target.isEmpty() || target.equalsIgnoreCase(footprint.getString("UserId"))) {
                found.add(footprint);
                members.add(footprint.getString("UserId"));
            }
        }
        boolean descending = Boolean.parseBoolean(request.query("descending"));
        found.sort((a, b) -> descending
                ? b.getString("CreatedTime").compareTo(a.getString("CreatedTime"))
                : a.getString("CreatedTime").compareTo(b.getString("CreatedTime")));
        int start = Integer.parseInt(request.query("start"));
        int count = Integer.parseInt(request.query("count"));
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("Footprints", found.subList(Math.min(start, found.size()), Math.min(start + count, found.size())));
        result.put("TotalUserIds", totalUserIds);
        result.put("TotalCount", found.size());
        result.put("MembersCount", members.size());
        return Response.json(result);
    }
}
