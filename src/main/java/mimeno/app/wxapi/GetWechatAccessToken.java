/*
 * Builds a GET whose query carries the WeChat app id, the secret and the sign-in code with
 * grant_type authorization_code. It reads access_token, openid and unionid into a plain Result.
 * Result does not extend the standard output, so no Code or Description is read.
 */
package mimeno.app.wxapi;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** Trades the code of a WeChat sign-in for the access token and the account's open and union ids (WeChat's API). */
public class GetWechatAccessToken extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public GetWechatAccessToken(String appId, String secret, String code) {
        setRelativeUrl(UrlUtility.format("oauth2/access_token?appid={0}&secret={1}&code={2}&grant_type=authorization_code",
                appId, secret, code));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        // Missing keys become empty strings, so an answer without these fields still gives a
        // Result, with empty values instead of a failure here.
        result.accessToken = json.optString("access_token");
        result.openId = json.optString("openid");
        result.unionId = json.optString("unionid");
        return result;
    }

    public static class Result {
        public String accessToken;
        public String openId;
        public String unionId;
    }
}
