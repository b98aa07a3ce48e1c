// Stand-in for MobTech ShareSDK's PlatformActionListener (not served by any registry): how a
// share ended.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);
}
