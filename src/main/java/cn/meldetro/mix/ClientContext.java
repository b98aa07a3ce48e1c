/*
 * Holds per-client user, device, version and queue state, and picks free temporary file names.
 */
package cn.meldetro.mix;

import java.io.File;

public final class ClientContext {
    public UserInfo userInfo= new UserInfo((byte)0);
    public RequestQueue queue= new RequestQueue(2);
	public int version= 0;
	public DeviceInfo deviceInfo= new DeviceInfo(this, (byte)0);

    // 返回第一个尚不存在的临时文件（原路径后加 ".tmp" 和序号），参数为null时返回null。
    static File nextTempFile(File file) {
        File tempFile = null;
        if (file != null) {
            int i = 0;
            while (true) {
                // For "a.apk" it tries "a.apk.tmp0", then "a.apk.tmp1", and so on until one is
                // absent.
                tempFile = new File(file.getPath() + ".tmp" + i);
                if (!tempFile.exists()) {
                    return tempFile;
                }
                i++;
            }
        }
        return tempFile;
    }
}
