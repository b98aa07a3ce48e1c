/*
 * Fetches a corporation's version settings with a GET on
 * Apps/{app}/Clients/{client}/Corporations/{corp}/Settings and turns the JSON reply into an
 * AppCorporationSettingsResult. The engine running the item calls deserializeResult with the body,
 * and callers then read getOutput, which casts whatever result the engine stored.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** The app versions a corporation asks for: the latest, the lowest still allowed, and where to upgrade. */
public class AppCorporationSettings extends HttpInvokeItem {
    /**
     * The cast holds only after deserializeResult has run on a reply, because that is where the
     * result object is built.
     */
    public AppCorporationSettingsResult getOutput() {
        return (AppCorporationSettingsResult) getResultObject();
    }

    public AppCorporationSettings(Guid appId, Guid appClientId, Guid corporationId) {
        setRelativeUrl(UrlUtility.format("Apps/{0}/Clients/{1}/Corporations/{2}/Settings", appId, appClientId, corporationId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        AppCorporationSettingsResult result = new AppCorporationSettingsResult();
        // optInt and optString do not throw on a missing key. An absent Code reads as 0 and an
        // absent text field as an empty string, so a partial reply still gives a full result
        // object.
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        result.latestVersion = json.optString("LatestVersion");
        result.allowedVersion = json.optString("AllowedVersion");
        result.androidNewFeature = json.optString("AndroidNewFeature");
        result.upgradeUrl = json.optString("UpgradeUrl");
        return result;
    }

    public class AppCorporationSettingsResult extends HttpInvokeItemStandardOutput {
        public String latestVersion;
        public String allowedVersion;
        public String androidNewFeature;
        public String upgradeUrl;
    }
}
