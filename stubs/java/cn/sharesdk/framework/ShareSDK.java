// Stand-in for MobTech ShareSDK's ShareSDK entry class (not served by any registry). Written from
// the app's calls: initSDK and getPlatform(Context, String).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** The platforms here need no app keys or settings, so there is nothing to set up. */
    public static void initSDK(Context context) {
    }

    /** A new platform for the given name, bound to the context it shares from; null for an unknown name. */
    public static Platform getPlatform(Context context, String name) {
        if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage(context);
        } else if (Email.NAME.equals(name)) {
            return new Email(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(context);
        }
        return null;
    }
}
