/*
 * Stub backend: stands in for the company's global service, for what sign-in asks of it beside the
 * corporation lookup (GlobalService): what kind of account an e-mail address is, and the app
 * versions the corporation asks for.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONObject;

public class GlobalAccountService extends Service {

    public GlobalAccountService() {
        super("global");
    }

    @Override
    protected void register() {
        route("GET", "Accounts/Detect", this::detect);
        route("GET", "Apps/{appId}/Clients/{appClientId}/Corporations/{corporationId}/Settings", this::settings);
    }

    /**
     * By the address's domain: the domain of one of the data's "O365Tenants" is an O365 account of
     * its Region (Global / China), "...OrCorporationDomainMail" when it is also the corporation's
     * mail domain, with the script that fills the account in on the sign-in page; the corporation's
     * domain alone is "CorporationDomainMail"; any other is "Mail".
     */
    private Response detect(Request request) {
        String accountName = String.valueOf(request.query("accountName"));
        String domain = accountName.substring(accountName.indexOf('@') + 1);
        boolean corporationDomain = domain.equalsIgnoreCase(backend.data().getJSONObject("Corporation").getString("EmailDomain"));
        JSONObject tenant = O365.tenant(backend, domain);
        JSONObject result = new JSONObject();
        result.put("Code", 0);
        if (tenant != null) {
            result.put("AccountDetectionResult", tenant.getString("Region") + "O365" + (corporationDomain ? "OrCorporationDomainMail" : ""));
            // The script the O365 sign-in page runs to fill the account in.
            result.put("JS", "fillUserName(" + JSONObject.toJSONString(accountName) + ");");
        } else {
            result.put("AccountDetectionResult", corporationDomain ? "CorporationDomainMail" : "Mail");
        }
        return Response.json(result);
    }

    /** The data's "AppSettings" of the corporation. */
    private Response settings(Request request) {
        if (!backend.data().getJSONObject("Corporation").getString("Id").equalsIgnoreCase(request.param("corporationId"))) {
            return Response.code(-1, "No such corporation");
        }
        JSONObject result = backend.data().getJSONObject("AppSettings").clone();
        result.put("Code", 0);
        return Response.json(result);
    }
}
