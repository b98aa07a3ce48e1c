// Stand-in for the WeChat OpenSDK's IWXAPIEventHandler (old com.tencent.mm.sdk package; not served
// by any registry): what receives WeChat's requests and responses.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
