/*
 * A GET of "ServerTime" whose reply yields a code, a description and the time. The time is parsed
 * from the "Time" string and then shifted from UTC to local time.
 */
package mimeno.footprintgraph.invokeitems;

import android.common.DateTimeUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

import java.util.Date;

/** The server's current time (sent in UTC), as local time. */
public class GetServerTime extends HttpInvokeItem {

    public GetServerTime() {
        setRelativeUrl("ServerTime");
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
        // The conversion happens here, so callers receive local time directly.
        result.time = DateTimeUtility.convertUtcToLocal(DateTimeUtility.covertStringToDate(json.optString("Time", null)));
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
        public Date time;
    }
}
