// Stand-in for the WeChat OpenSDK's SendAuth (old com.tencent.mm.sdk package; not served by any
// registry): the sign-in request the app fills in.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
