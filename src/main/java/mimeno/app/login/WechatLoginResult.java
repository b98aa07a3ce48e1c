package mimeno.app.login;

import java.io.Serializable;

/** What the WeChat sign-in gave back, as the "wechat_login_result" broadcast carries it. */
public class WechatLoginResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum ResultCode {
        SUCCESS, CANCEL, ERROR, MAYBE_NETWORD_DISABLE
    }

    public ResultCode code;
    public String openId;
    public String unionId;
    public String accessToken;
    public String nickName;
    public String headImageUrl;
    public String errorStr;
}
