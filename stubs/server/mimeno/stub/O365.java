/*
 * Stub backend: stands in for Microsoft's Office 365 service behind the company's servers: the
 * tenants (the data's "O365Tenants": Domain, Region Global/China, Created: whether a corporation was
 * created for it) and the authorization codes of the app's stand-in O365 sign-in page
 * ("o365-code:" + account, see mimeno.app.O365WebLoginActivity), which the servers trade for the account.
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class O365 {
    private static final String CODE_PREFIX = "o365-code:";

    private O365() {
    }

    /** The tenant of a mail domain, or null. */
    static JSONObject tenant(Backend backend, String domain) {
        JSONArray tenants = backend.data().getJSONArray("O365Tenants");
        for (int i = 0; tenants != null && i < tenants.size(); i++) {
            if (tenants.getJSONObject(i).getString("Domain").equalsIgnoreCase(domain)) {
                return tenants.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The account an authorization code names, when its tenant is of the account type's region (365
     * Global, 366 China) and, with created set, has its corporation; else null.
     */
    static String account(Backend backend, int accountType, String code, boolean created) {
        if (code == null || !code.startsWith(CODE_PREFIX)) {
            return null;
        }
        String account = code.substring(CODE_PREFIX.length());
        JSONObject tenant = tenant(backend, account.substring(account.indexOf('@') + 1));
        if (tenant == null || !tenant.getString("Region").equals(accountType == 365 ? "Global" : "China")
                || (created && !tenant.getBooleanValue("Created"))) {
            return null;
        }
        return account;
    }
}
