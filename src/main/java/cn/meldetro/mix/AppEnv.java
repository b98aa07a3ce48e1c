package cn.meldetro.mix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** What requests are sent with: the app's context, its device and user, and small helpers. */
public final class AppEnv {
    public final Context context;
    public final DeviceInfo device;
    public final UserInfo user;

    public AppEnv(Context context, ClientContext client) {
        this.context = context;
        this.device = client.deviceInfo;
        this.user = client.userInfo;
    }

    /** All bytes of the stream, or null when it can't be read. */
    static byte[] readBytes(InputStream input) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The type of the active network (ConnectivityManager.TYPE_*), -1 when there is none. */
    static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /** The object as a JSON value (its public fields by name). */
    static Object serialize(Object object, SerializeConfig config, SerializerFeature[] features) {
        return JSON.parse(JSON.toJSONString(object, config == null ? SerializeConfig.globalInstance : config, features));
    }
}
