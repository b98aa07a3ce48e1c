// Stand-in for the WeChat OpenSDK's IWXAPI (old com.tencent.mm.sdk package; not served by any
// registry): the calls the sign-in screen makes.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
