/*
 * Posts to the session's End path under the service's relative URL, sending an empty body. The
 * answer's Code and Description are read into a Result, which getOutput returns once the engine
 * has run the call.
 */
package mimeno.app.kpi;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** Ends a usage (KPI) session of the app on the directory service. */
public class EndSession extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public EndSession(Guid sessionId) {
        setRelativeUrl(UrlUtility.format("Sessions/{0}/End", sessionId));
        setMethod("POST");
        // The session id travels only in the path, and the body is set to an empty string.
        setRequestBody("");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
    }
}
