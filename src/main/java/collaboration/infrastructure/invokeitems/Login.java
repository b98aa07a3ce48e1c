/*
 * Signs a user in to a corporation by POSTing credentials to the SignIn URL for the given account
 * type, then reads the user id and access tokens from the reply. One constructor sends a plain
 * account name and password. The other, chosen by its extra boolean, packs an O365 authorization
 * code into the Password field. deserializeResult fills a Result whose Office Graph fields or
 * Files fields are set, never both, and getOutput returns it.
 */
package collaboration.infrastructure.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class Login extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public Login(int accountType, String accountName, String password,
                 Guid corporationId, Guid clientInstallationId) {
        String patten = "Corporations/{0}/Accounts/{1}/SignIn";
        // accountType fills {1}, so the account type travels as a path segment, not as a body
        // field.
        String url = UrlUtility.format(patten, corporationId, accountType);

        setRelativeUrl(url);
        setMethod("POST");

        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("AccountName").value(accountName);
        json.name("Password").value(password);
        json.name("ClientInstallationId").value(clientInstallationId);
        json.endObject();

        setRequestBody(json.close());
    }

    // O365登录
    public Login(int accountType, String openId, String auth_code,
                 Guid corporationId, Guid clientInstallationId, boolean isO365Global) {
        String patten = "Corporations/{0}/Accounts/{1}/SignIn";
        String url = UrlUtility.format(patten, corporationId, accountType);

        setRelativeUrl(url);
        setMethod("POST");

        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("AccountName").value(openId);
        // The inner object is serialized on its own, and its text becomes the Password string, so
        // the server gets JSON nested inside a string value.
        JsonWriter json1 = new JsonWriter();
        json1.beginObject();
        json1.name("AuthCode").value(auth_code);
        // isO365Global picks which of two fixed ClientId literals goes into the inner object;
        // UseOfficeGraph is always true.
        if (isO365Global) {
            json1.name("ClientId").value("O365_GLOBAL_CLIENT_ID");
        } else {
            json1.name("ClientId").value("O365_LOCAL_CLIENT_ID");
        }
        json1.name("UseOfficeGraph").value(true);
        json1.endObject();
        json.name("Password").value(json1.close());
        json.name("ClientInstallationId").value(clientInstallationId);
        json.endObject();
        setRequestBody(json.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = new JSONObject(responseBody);
        Result result = new Result();

        // Keys missing from the reply give 0 for Code and empty strings for the optString fields.
        result.code = json.optLong("Code");
        result.description = json.optString("Description");
        result.userId = JsonUtility.optGuid(json, "UserId");
        result.accessToken = json.optString("AccessToken");
        result.O365RootSiteAccessToken = json.optString("O365RootSiteAccessToken");
        result.O365RootSiteServiceUrl = json.optString("O365RootSiteServiceUrl");
        // The presence of O365OfficeGraphAccessToken decides the group. A reply holding it fills
        // the three Graph fields and sets isGraphOrFiles to true, leaving the Files fields null. A
        // reply without it fills the Files fields and sets the flag to false.
        if (json.has("O365OfficeGraphAccessToken"))
        {
            result.O365OfficeGraphAccessToken = json.optString("O365OfficeGraphAccessToken");
            result.O365OfficeGraphResourceId = json.optString("O365OfficeGraphResourceId");
            result.O365OfficeGraphServiceUrl = json.optString("O365OfficeGraphServiceUrl");
            result.isGraphOrFiles = true;

        } else {
            result.O365FilesAccessToken = json.optString("O365FilesAccessToken");
            result.O365FilesResourceId = json.optString("O365FilesResourceId");
            result.O365FilesServiceUrl = json.optString("O365FilesServiceUrl");
            result.isGraphOrFiles = false;
        }
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
        public Guid userId;
        public String accessToken;
        public String O365RootSiteAccessToken;
        public String O365RootSiteServiceUrl;

        public String O365OfficeGraphAccessToken;
        public String O365OfficeGraphResourceId;
        public String O365OfficeGraphServiceUrl;

        public String O365FilesAccessToken;
        public String O365FilesResourceId;
        public String O365FilesServiceUrl;

        public boolean isGraphOrFiles;   // true : graph, false : files
    }
}
