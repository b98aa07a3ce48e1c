/*
 * Asks the server to create a corporation for an O365 account. It POSTs the authorization code
 * with the account type and name in the query, then reads a code, a description and a corporation
 * id.
 */
package collaboration.infrastructure.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class O365CreateCorporation extends HttpInvokeItem {

    public O365CreateCorporation(int accountType, String accountName, String O365AuthCode) {
        String pattern = "/O365Corporations/Create?accountType={0}&accountName={1}";
        // accountType fills {0} and accountName fills {1}.
        String url = UrlUtility.format(pattern, accountType, accountName);

        setRelativeUrl(url);
        setMethod("POST");

        JsonWriter json = new JsonWriter();
        json.beginObject();

        json.name("O365AuthCode").value(O365AuthCode);
        json.endObject();

        setRequestBody(json.close());
    }


    public class Result {
        public String corporationId;
        public String description;
        public int code;
    }


    public Result getOutput() {
        return (Result) getResultObject();
    }


    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject jsonObject = new JSONObject(responseBody);
        Result result = new Result();
        result.code = jsonObject.optInt("Code");
        result.description = jsonObject.optString("Description");
        // The corporation id is kept as a plain string, not parsed to a Guid as in the other
        // requests here; a missing key gives an empty string.
        result.corporationId = jsonObject.optString("CorporationId");
        return result;
    }
}
