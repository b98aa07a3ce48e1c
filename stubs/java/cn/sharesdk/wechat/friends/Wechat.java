// Stand-in for MobTech ShareSDK's WeChat (friends) platform (not served by any registry). Sharing
// needs the WeChat app, which is not on this device, so every share reports an error.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context);
    }

    @Override
    public void share(Platform.ShareParams params) {
        error(new IllegalStateException("WeChat is not installed"));
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
