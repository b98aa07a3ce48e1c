/*
 * Sends a local file to an upload url on a background thread and reports back on the main thread.
 * The constructor reads the access token on the calling thread, then starts a worker that runs
 * upload. upload streams the file in 8 KB chunks and posts a percent after each one. It then reads
 * the JSON answer and, on success, writes the returned id into the attachment. The completion
 * callback is posted after upload returns, on the same main-thread handler, so it reaches the
 * listener after every progress post.
 */
package collaboration.infrastructure.attachment.upload;

import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import collaboration.infrastructure.Initialize;
import collaboration.infrastructure.attachment.callback.AttachmentStatusListener;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Uploads an attachment's file as it is built: the file's bytes are POSTed to the url with the
 * signed-in user's access token. The service answers {"Code": 0, "AttachmentId": id}; the
 * attachment then takes that id. The listener hears the progress (percent) and the end on the main
 * thread.
 */
public class UploadAttachment {
    /**
     * Bound to the main looper, so the listener is called on the UI thread whichever thread posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UploadAttachment(final String url, final File file, final Attachment attachment, Context context,
                            final AttachmentStatusListener listener) {
        // Read before the worker starts, so the context is touched only on the calling thread.
        final String accessToken = DirectoryConfiguration.getAccessToken(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // upload catches Exception and returns false, so a failure still ends in a
                // completion post.
                final boolean succeeded = upload(url, file, attachment, accessToken, listener);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On success the attachment already carries the id the service returned.
                        listener.completed(attachment, succeeded);
                    }
                });
            }
        }, "UploadAttachment").start();
    }

    private boolean upload(String url, File file, final Attachment attachment, String accessToken,
                           final AttachmentStatusListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            Initialize.auth.authenticate(connection, accessToken);
            connection.setRequestProperty("Content-Type", attachment.mimeType);
            connection.setDoOutput(true);
            long length = file.length();
            // Fixed-length mode streams the body without holding it all in memory, but exactly
            // length bytes must then be written; a file that changes size mid-upload makes the
            // request throw and end as a failure.
            connection.setFixedLengthStreamingMode(length);
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Long arithmetic; Math.max keeps an empty file from dividing by zero. A
                    // 20000-byte file reports 8192*100/20000 = 40 after the first chunk, then 81,
                    // then 100.
                    final int progress = (int) (done * 100 / Math.max(length, 1));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPublishProgress(progress, attachment);
                        }
                    });
                }
            } finally {
                // Closing the output ends the request body, which must happen before the response
                // code is read.
                in.close();
                out.close();
            }
            // Only 200 counts; any other status, other 2xx included, fails without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream response = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = response.read(buffer)) > 0) {
                answer.write(buffer, 0, n);
            }
            response.close();
            // A body that is not JSON throws here and is caught below as a failure.
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            // A missing Code defaults to -1, so only an explicit 0 is success.
            if (json.optInt("Code", -1) != 0) {
                return false;
            }
            attachment.id = JsonUtility.optGuid(json, "AttachmentId");
            return true;
        } catch (Exception e) {
            Logger.warning("UploadAttachment", "Failed to upload " + file + ": " + e);
            return false;
        } finally {
            // Runs on every path, success, failure status or exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
