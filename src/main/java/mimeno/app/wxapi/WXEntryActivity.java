/*
 * Receives WeChat's callbacks through handleIntent. A request, or any response that is not a
 * sign-in, closes the screen at once. A cancelled or failed sign-in is delivered right away. A
 * successful one runs two chained calls on the WeChat engine, first trading the code for the token
 * and ids and then fetching the nickname and head image, and both write into one shared
 * WechatLoginResult. Every sign-in path ends in deliver, which broadcasts the result and finishes
 * the activity.
 */
package mimeno.app.wxapi;

import android.app.Activity;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.os.Bundle;

import mimeno.app.LookupFragment;
import mimeno.app.login.WechatLoginResult;

import collaboration.infrastructure.CollaborationHeart;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers the app. The answer to a sign-in the lookup screen asked for (while
 * LOOKUP_OR_CAPTURE is set) is completed with the account's ids, name and head image from WeChat's
 * API and sent to that screen as the "wechat_login_result" broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";

    /** Set while the lookup screen shows: WeChat's sign-in answers belong to it. */
    public static boolean LOOKUP_OR_CAPTURE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APPID, true);
        // When handleIntent returns false the screen closes here. Otherwise it stays open until
        // onReq or onResp finishes it.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses to shares or other requests, and sign-ins that arrive while LOOKUP_OR_CAPTURE
        // is false, are dropped without a broadcast.
        if (!(resp instanceof SendAuth.Resp) || !LOOKUP_OR_CAPTURE) {
            finish();
            return;
        }
        final WechatLoginResult result = new WechatLoginResult();
        // A cancelled sign-in is reported as CANCEL without any network call.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            result.code = WechatLoginResult.ResultCode.CANCEL;
            deliver(result);
        } else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            result.code = WechatLoginResult.ResultCode.ERROR;
            // String.valueOf turns a null errStr into the text "null" rather than leaving the
            // field null.
            result.errorStr = String.valueOf(resp.errStr);
            deliver(result);
        } else {
            // Only ERR_OK reaches this point. The activity stays open until the chained calls
            // deliver a result.
            fetchAccount(((SendAuth.Resp) resp).code, result);
        }
    }

    /**
     * The result object is shared by both callbacks and filled in place. Its code is set only when
     * the chain ends, either on a failure or after the user info arrives.
     */
    private void fetchAccount(String code, final WechatLoginResult result) {
        CollaborationHeart.getWechatEngineInstance().invokeAsync(new GetWechatAccessToken(WECHAT_APPID, WECHAT_SECRET, code), 3, false,
                new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        GetWechatAccessToken.Result token = ((GetWechatAccessToken) item).getOutput();
                        result.accessToken = token.accessToken;
                        result.openId = token.openId;
                        result.unionId = token.unionId;
                        // The user-info call needs the token and open id just stored, so it starts
                        // only after this call succeeds.
                        fetchUserInfo(result);
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        // Any failure of the token call is reported as MAYBE_NETWORD_DISABLE, with
                        // the ids left unset.
                        result.code = WechatLoginResult.ResultCode.MAYBE_NETWORD_DISABLE;
                        deliver(result);
                    }
                });
    }

    private void fetchUserInfo(final WechatLoginResult result) {
        CollaborationHeart.getWechatEngineInstance().invokeAsync(new GetWechatUserInfo(result.accessToken, result.openId), 3, false,
                new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        GetWechatUserInfo.Result info = ((GetWechatUserInfo) item).getOutput();
                        // SUCCESS is set only here, after both calls have succeeded.
                        result.code = WechatLoginResult.ResultCode.SUCCESS;
                        result.nickName = info.nickName;
                        result.headImageUrl = info.headImageUrl;
                        deliver(result);
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        // The token and ids from the first call stay in the result even though the
                        // code reports a failure.
                        result.code = WechatLoginResult.ResultCode.MAYBE_NETWORD_DISABLE;
                        deliver(result);
                    }
                });
    }

    private void deliver(WechatLoginResult result) {
        // The action string comes from LookupFragment. The result travels as a Serializable extra
        // named "WechatLoginResult".
        Intent intent = new Intent(LookupFragment.WETCHAT_LOGIN_TAG);
        intent.putExtra("WechatLoginResult", result);
        sendBroadcast(intent);
        finish();
    }
}
