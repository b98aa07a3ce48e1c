/*
 * A GET of "Footprints/{id}" whose reply is parsed into a code, a description and the footprint,
 * which callers read through getOutput after the call succeeds.
 */
package mimeno.footprintgraph.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.footprintgraph.entity.Footprint;

import org.json.JSONObject;

/** One footprint the signed-in user may see. */
public class GetFootprint extends HttpInvokeItem {

    public GetFootprint(Guid footprintId) {
        setRelativeUrl(UrlUtility.format("Footprints/{0}", footprintId));
        setMethod("GET");
    }

    /**
     * The cast holds because deserializeResult always builds a Result.
     */
    public Result getOutput() {
        return (Result) getResultObject();
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        JSONObject footprint = json.optJSONObject("Footprint");
        // When the reply has no "Footprint" object the field stays null, and callers check for
        // that.
        result.footprint = footprint == null ? null : Footprint.deserialize(footprint);
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
        public Footprint footprint;
    }
}
