/*
 * Issues a GET for one corporation by id and turns the answer into a GetRegisterCorporationResult.
 * The result holds the standard Code and Description and, when present, the Corporation object
 * parsed by DirectoryCorporation.deserialize.
 */
package mimeno.app.login;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import collaboration.infrastructure.directory.models.DirectoryCorporation;

import org.json.JSONObject;

/** A corporation as the register site shows it to people who may join it. Code -1 / -2: no such corporation. */
public class GetRegisterCorporation extends HttpInvokeItem {
    public GetRegisterCorporationResult getOutput() {
        return (GetRegisterCorporationResult) getResultObject();
    }

    public GetRegisterCorporation(Guid corporationId) {
        setRelativeUrl(UrlUtility.format("Corporations/{0}", corporationId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        GetRegisterCorporationResult result = new GetRegisterCorporationResult();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        JSONObject corporation = json.optJSONObject("Corporation");
        // optJSONObject returns null when Corporation is absent or is not an object. In that case
        // the result's corporation stays null, so callers should check it before use.
        if (corporation != null) {
            result.corporation = DirectoryCorporation.deserialize(corporation);
        }
        return result;
    }

    public class GetRegisterCorporationResult extends HttpInvokeItemStandardOutput {
        /**
         * Null unless the answer carried a Corporation object.
         */
        public DirectoryCorporation corporation;
    }
}
