// Stand-in for MobTech ShareSDK's e-mail platform (not served by any registry): hands the
// subject, text and image to the system's e-mail app.
package cn.sharesdk.system.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

    public static final String NAME = "Email";

    public Email(Context context) {
        super(context);
    }

    @Override
    public void share(Platform.ShareParams params) {
        Intent intent;
        if (!TextUtils.isEmpty(params.imagePath) && new File(params.imagePath).exists()) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        } else {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        intent.putExtra(Intent.EXTRA_TEXT, params.text);
        start(intent);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
