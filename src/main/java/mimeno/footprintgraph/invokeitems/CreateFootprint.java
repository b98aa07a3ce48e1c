/*
 * A POST to "Footprints" whose body is the given footprint's serialized JSON; the reply is read as
 * a plain code and description.
 */
package mimeno.footprintgraph.invokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.footprintgraph.entity.Footprint;

import org.json.JSONObject;

/** Creates a footprint of the signed-in user. */
public class CreateFootprint extends HttpInvokeItem {

    public CreateFootprint(Footprint footprint) {
        setRelativeUrl("Footprints");
        setMethod("POST");
        // The body is built once here, so changes made to the footprint after construction are not
        // sent.
        setRequestBody(footprint.serialize());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        HttpInvokeItemStandardOutput result = new HttpInvokeItemStandardOutput();
        result.code = json.optLong("Code");
        result.description = json.optString("Description");
        return result;
    }
}
