package mimeno.common.invokeitems;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/**
 * What kind of account an e-mail address is: an O365 account (global or China), a mail of a
 * corporation's domain, or either. JS is the script the O365 sign-in page runs to fill the name in.
 */
public class DetectAccount extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public DetectAccount(String accountName) {
        setRelativeUrl(UrlUtility.format("Accounts/Detect?accountName={0}", accountName));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        result.code = json.optInt("Code");
        result.description = json.optString("Description");
        result.AccountDetectionResult = json.optString("AccountDetectionResult");
        result.JS = json.optString("JS");
        return result;
    }

    public class Result extends HttpInvokeItemStandardOutput {
        public String AccountDetectionResult;
        public String JS;
    }
}
