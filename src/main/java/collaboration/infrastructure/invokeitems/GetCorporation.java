/*
 * Fetches one corporation with a GET on Corporations/{id}. The whole reply object goes to
 * DirectoryCorporation.deserialize, and getOutput returns the result once the engine has stored
 * it.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import collaboration.infrastructure.directory.models.DirectoryCorporation;

/** A corporation's name, readable id and posters. */
public class GetCorporation extends HttpInvokeItem {
    public DirectoryCorporation getOutput() {
        return (DirectoryCorporation) getResultObject();
    }

    public GetCorporation(Guid corporationId) {
        setRelativeUrl(UrlUtility.format("Corporations/{0}", corporationId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        // The reply body is itself the corporation object, with no wrapping key around it.
        return DirectoryCorporation.deserialize(JsonUtility.parseJsonObject(responseBody));
    }
}
