package cn.meldetro.mix;

import android.os.Build;

import java.util.TimeZone;

/** The device the client runs on, as every request describes it. */
public final class DeviceInfo {
    public final String zone = TimeZone.getDefault().getID();
    public final String os = "Android";
    public final String osno = Build.VERSION.RELEASE;
    public final String model = Build.MODEL;
    public final String brand = Build.BRAND;
    public String mid;

    DeviceInfo(ClientContext context, byte unused) {
    }
}
