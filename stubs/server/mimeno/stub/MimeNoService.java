/*
 * Stub backend: stands in for the company's MimeNo service, for the app profile (the corporation's
 * modules and notices for an installation) and the service's clock.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MimeNoService extends Service {

    public MimeNoService() {
        super("mimeno");
    }

    @Override
    protected void register() {
        route("GET", "ClientInstallations/{clientInstallationId}/Corporations/{corporationId}/AppProfile", signedIn(this::appProfile));
        route("GET", "ServerTime", this::serverTime);
    }

    /**
     * The corporation's modules from the data's "AppModules", each with AllowCreating as the data has
     * it (false: not entitled; only tests set it true).
     */
    private Response appProfile(Request request) {
        JSONObject corporation = backend.data().getJSONObject("Corporation");
        if (!corporation.getString("Id").equalsIgnoreCase(request.param("corporationId"))) {
            return Response.code(-1, "No such corporation");
        }
        JSONArray modules = new JSONArray();
        JSONArray appModules = backend.data().getJSONArray("AppModules");
        for (int i = 0; i < appModules.size(); i++) {
            JSONObject module = appModules.getJSONObject(i).clone();
            module.put("AllowCreating", module.getBooleanValue("AllowCreating"));
            modules.add(module);
        }
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        result.put("VersionName", corporation.getString("VersionName"));
        result.put("IsAdmin", request.user.getBooleanValue("IsAdmin"));
        boolean hasAdministrators = false;
        for (int i = 0; i < backend.users().size(); i++) {
            hasAdministrators |= backend.users().getJSONObject(i).getBooleanValue("IsAdmin");
        }
        result.put("HasAdministrators", hasAdministrators);
        result.put("AppModules", modules);
        return Response.json(result);
    }

    /** The service's clock: {Code, Time} (UTC). */
    private Response serverTime(Request request) {
        return Response.ok("Time", date(System.currentTimeMillis()));
    }
}
