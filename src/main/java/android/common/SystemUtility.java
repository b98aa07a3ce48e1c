/*
 * Builds intents for other apps: open a web address, dial a number, and compose an e-mail with or
 * without an attached file; the caller starts them.
 */
package android.common;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class SystemUtility {
    public static Intent createOpenWebIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent createDialIntent(String number) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    }

    public static Intent createSendEmailIntent(String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }

    /** An e-mail with the file attached. */
    public static Intent createSendEmailIntent(String address, String subject, String filePath) {
        // ACTION_SEND with the message/rfc822 type offers mail apps, and the file goes as a file
        // URI in EXTRA_STREAM; a null or empty address leaves the recipient for the user to fill
        // in.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (address != null && address.length() > 0) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        return intent;
    }
}
