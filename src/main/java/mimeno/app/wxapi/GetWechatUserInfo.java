/*
 * Builds a GET on userinfo, putting in the query the access token and open id that
 * GetWechatAccessToken produced. It reads nickname and headimgurl into a plain Result.
 */
package mimeno.app.wxapi;

import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** A WeChat account's nickname and head image (WeChat's API). */
public class GetWechatUserInfo extends HttpInvokeItem {
    public Result getOutput() {
        return (Result) getResultObject();
    }

    public GetWechatUserInfo(String accessToken, String openId) {
        setRelativeUrl(UrlUtility.format("userinfo?access_token={0}&openid={1}", accessToken, openId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        Result result = new Result();
        // Absent keys read as empty strings, not null, so an answer without them still yields a
        // Result.
        result.nickName = json.optString("nickname");
        result.headImageUrl = json.optString("headimgurl");
        return result;
    }

    public static class Result {
        public String nickName;
        public String headImageUrl;
    }
}
