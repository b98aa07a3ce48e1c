// Stand-in for the WeChat OpenSDK's BaseResp (old com.tencent.mm.sdk package; not served by any
// registry): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
