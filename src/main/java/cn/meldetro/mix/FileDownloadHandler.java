/*
 * Saves an HTTP response body to a download task's target file. onResponse forwards to saveToFile,
 * which rejects any non-200 code, copies the stream into a fresh temporary file beside the target
 * and then moves it into place. The Boolean success flag is the handler result.
 */
package cn.meldetro.mix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class FileDownloadHandler implements ResponseHandler {
    private DownloadTask task;

    @Override
    public final Object onResponse(String address, int code, InputStream input, Exception exception) {
        return saveToFile(address, code, input, exception);
    }

    public FileDownloadHandler(ClientContext context, DownloadTask task) {
        this.task = task;
    }

    /**
     * Any code other than 200, including 0 for a failed connection, returns false without touching
     * disk; the body and exception only go into error text.
     */
    private Boolean saveToFile(String url, int resCode, InputStream input, Exception exception) {
        boolean bool = true;
        StringBuilder stringBuilder = new StringBuilder();
        if (resCode != 200) {
            stringBuilder.append("出错网址:");
            stringBuilder.append(url);
            stringBuilder.append("; 错误码:");
            stringBuilder.append(resCode);

            if (input != null) {
                byte[] bytes = AppEnv.readBytes(input);

                if (bytes != null) {
                    String str = new String(bytes);
                    stringBuilder.append("; 错误信息:");
                    stringBuilder.append(str);
                }
            }

            if (exception != null) {
                stringBuilder.append("; 异常:");
                stringBuilder.append(exception.getMessage());
            }
            bool = false;
        }
        if (bool) {
            // Writing under a separate temp name means no half-written download ever appears under
            // the target name.
            File file = ClientContext.nextTempFile(task.target);
            OutputStream outputStream = null;
            InputStream bis = null;
            try {
                bis = new BufferedInputStream(input);
                outputStream = new FileOutputStream(file);
                outputStream =new BufferedOutputStream(outputStream);
                byte[] buffer = new byte[8192];
                while (true) {
                    int j = bis.read(buffer);
                    if (j < 0) {
                        // At end of stream, if the target already exists the new copy is deleted
                        // and the existing file kept; otherwise the temp file is renamed to the
                        // target.
                        if (task.target.exists()) {
                            file.delete();
                        } else file.renameTo(task.target);
                        break;
                    }
                    outputStream.write(buffer, 0, j);
                }
            } catch (FileNotFoundException ex) {
                bool = false;
            } catch (IOException ex) {
                bool = false;
            } finally {
                if (bis != null)
                    try {
                        bis.close();
                    } catch (IOException ex) {
                    }
                if (outputStream != null)
                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                    }
            }
        } else {
            stringBuilder.toString();
        }
        return bool;
	}
}
