// Stand-in for the WeChat OpenSDK's SendAuth (old com.tencent.mm.sdk package; not served by any
// registry): the sign-in request the app fills in and WeChat's answer to it.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
