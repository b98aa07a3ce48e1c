/*
 * Posts the account type, the name and the Verify flag to SignUpAccounts/Status, adding the WeChat
 * open id and app id when they are given. The answer fills a CheckAccountStatusResult: the
 * standard Code and Description, the status as a SignUpAccountStatus, the sign-up account id, the
 * shared-domain flag and the corporation name. The three-argument constructor passes nulls to the
 * five-argument one.
 */
package mimeno.app.login;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/**
 * Asks the register site where an account stands: unknown, being verified, verified, waiting for a
 * corporation's approval, or a member of a corporation. Code -10 / -20: no e-mail / mobile format;
 * -403: expired.
 */
public class CheckAccountStatus extends HttpInvokeItem {
    public CheckAccountStatusResult getOutput() {
        return (CheckAccountStatusResult) getResultObject();
    }

    public CheckAccountStatus(int accountType, String accountName, boolean verify) {
        // Passing null for openId keeps OpenId and AppId out of the body.
        this(accountType, accountName, verify, null, null);
    }

    /** WeChat form: the open id and the WeChat app id go with the union id. */
    public CheckAccountStatus(int accountType, String accountName, boolean verify, String openId, String appId) {
        setRelativeUrl("SignUpAccounts/Status");
        setMethod("POST");
        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("AccountType").value(accountType);
        json.name("AccountName").value(accountName);
        json.name("Verify").value(verify);
        // Only openId decides whether the pair is written. An appId given with a null openId is
        // dropped, and a set openId writes AppId whatever its value.
        if (openId != null) {
            json.name("OpenId").value(openId);
            json.name("AppId").value(appId);
        }
        json.endObject();
        setRequestBody(json.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        CheckAccountStatusResult result = new CheckAccountStatusResult();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        String status = json.optString("SignUpAccountStatus");
        // optString returns an empty string for an absent status, which leaves SignUpAccountStatus
        // null.
        if (status.length() > 0) {
            // The server's short name gets the enum prefix, so "Verified" becomes
            // SignUpAccountStatusVerified. A name that matches no constant makes valueOf throw
            // IllegalArgumentException, which fails the deserialization.
            result.SignUpAccountStatus = mimeno.app.login.SignUpAccountStatus.valueOf("SignUpAccountStatus" + status);
        }
        result.SignUpAccountId = json.optString("SignUpAccountId");
        result.IsSharedDomain = json.optBoolean("IsSharedDomain");
        // The JSON key is CorporationName, while the field keeps its own spelling.
        result.CoporationName = json.optString("CorporationName");
        return result;
    }

    public class CheckAccountStatusResult extends HttpInvokeItemStandardOutput {
        public SignUpAccountStatus SignUpAccountStatus;
        public String SignUpAccountId;
        public boolean IsSharedDomain;
        public String CoporationName;
    }
}
