// Stand-in for MobTech ShareSDK's SMS platform (not served by any registry): hands the text to
// the system's SMS app.
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public ShortMessage(Context context) {
        super(context);
    }

    @Override
    public void share(Platform.ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", params.text);
        start(intent);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
