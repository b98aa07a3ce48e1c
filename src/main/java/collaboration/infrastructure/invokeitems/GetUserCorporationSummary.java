/*
 * Asks for an account's standing in a corporation with a GET on
 * Corporations/{corp}/UserCorporationSummary. It builds a GetUserCorporationSummaryResult holding
 * the standard code and description and, when the reply carries one, a UserCorporationSummary with
 * the admin flag.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** The signed-in account's standing in a corporation, e.g. whether it is an administrator. */
public class GetUserCorporationSummary extends HttpInvokeItem {
    public GetUserCorporationSummaryResult getOutput() {
        return (GetUserCorporationSummaryResult) getResultObject();
    }

    public GetUserCorporationSummary(Guid corporationId, int accountType, String accountName) {
        // The corporation id fills the path, and the account is named by its type and name in the
        // query.
        String pattern = "Corporations/{0}/UserCorporationSummary?accountType={1}&accountName={2}";
        setRelativeUrl(UrlUtility.format(pattern, corporationId, accountType, accountName));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        GetUserCorporationSummaryResult result = new GetUserCorporationSummaryResult();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        // A reply without UserCorporationSummary leaves userCorporationSummary null rather than
        // giving a summary with IsAdmin false. Callers can therefore tell a missing answer apart
        // from a non-admin account.
        JSONObject summary = json.optJSONObject("UserCorporationSummary");
        if (summary != null) {
            result.userCorporationSummary = new UserCorporationSummary();
            result.userCorporationSummary.IsAdmin = summary.optBoolean("IsAdmin");
        }
        return result;
    }

    public class GetUserCorporationSummaryResult extends HttpInvokeItemStandardOutput {
        public UserCorporationSummary userCorporationSummary;
    }

    /**
     * Static, so it is created without an enclosing GetUserCorporationSummary, unlike the
     * non-static result class above.
     */
    public static class UserCorporationSummary {
        public boolean IsAdmin;
    }
}
