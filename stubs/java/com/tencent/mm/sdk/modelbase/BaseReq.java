// Stand-in for the WeChat OpenSDK's BaseReq (old com.tencent.mm.sdk package; not served by any
// registry): what IWXAPI.sendReq takes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
