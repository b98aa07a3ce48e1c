package mimeno.footprintgraph.invokeitems;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.footprintgraph.entity.Footprint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The footprints a user may see, created between two local times: all of them, or those of one
 * user (targetUserId; empty for all), a page of count from start, newest first when descending.
 * The answer also counts them, their users, and lists the users of the whole period.
 */
public class GetUserVisibleFootprints extends HttpInvokeItem {

    public GetUserVisibleFootprints(Guid userId, Guid targetUserId, Date beginTime, Date endTime,
                                    int start, int count, boolean descending) {
        String format = "Users/{0}/VisibleFootprints?targetUserId={1}&beginTime={2}&endTime={3}"
                + "&start={4}&count={5}&descending={6}";
        setRelativeUrl(UrlUtility.format(format, userId,
                Guid.isNullOrEmpty(targetUserId) ? "" : targetUserId,
                DateTimeUtility.getDateTimeString(DateTimeUtility.convertLocalToUtc(beginTime)),
                DateTimeUtility.getDateTimeString(DateTimeUtility.convertLocalToUtc(endTime)),
                start, count, descending));
        setMethod("GET");
    }

    public Result getOutput() {
        return (Result) getResultObject();
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        result.footprints = Footprint.deserializes(json.optJSONArray("Footprints"));
        result.TotalUserIds = new ArrayList<Guid>();
        JSONArray userIds = json.optJSONArray("TotalUserIds");
        for (int i = 0; userIds != null && i < userIds.length(); i++) {
            result.TotalUserIds.add(JsonUtility.optGuid(userIds.optString(i)));
        }
        result.totalCount = json.optInt("TotalCount");
        result.membersCount = json.optInt("MembersCount");
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
        public List<Footprint> footprints;
        public ArrayList<Guid> TotalUserIds;
        public int totalCount;
        public int membersCount;
    }
}
