/*
 * Gathers values that identify the device and the app: the Android id, the version name, the
 * maker, model and OS release, and a channel id read from a raw resource. The id, version and
 * channel lookups give an empty string where the code meets a null id, a missing package or an I/O
 * failure.
 */
package android.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceUtility {
    public static String getDeviceId(Application app) {
        String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVersionName(Application app) {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceOsInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** The channel id is the first line of the given raw resource. */
    public static String loadChannelId(Context context, int rawResId) {
        // Reads the first line as UTF-8 and trims it; an empty resource gives an empty string, and
        // the finally closes the reader whether or not reading succeeds.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(rawResId), "UTF-8"));
            try {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
