/*
 * Starts a file upload as soon as an UploadFile is constructed. The constructor joins the image
 * service url and the area's hub name into the target url, reads the access token, and runs upload
 * on a daemon thread. upload POSTs the data from offset to its end in 8 KB slices, posting a
 * percent after each, then reads the new file's id from the hub's JSON answer. A null id stands
 * for every failure. initialize must run first, because the url is built from the stored image
 * service url.
 */
package collaboration.infrastructure.hubs;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.os.Handler;
import android.os.Looper;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.Initialize;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads files to the image and audio services whose URLs the corporation lookup gave. Creating
 * an UploadFile starts the upload of the data from offset on a background thread: a POST of the
 * bytes to "<service>/<hub of the area>" with the access token; the hub answers the new file's id.
 * The listener hears of the progress and the end on the main thread.
 */
public class UploadFile {
    /**
     * Set by initialize and shared by every UploadFile.
     */
    private static String imageServiceUrl;
    private static String audioServiceUrl;
    private static String fileServiceUrl;

    public enum UploadFileType {
        IMAGE
    }

    /** The part of the app a file belongs to; each has its own hub on the service. */
    public enum UploadArea {
        /**
         * "fg" is the path segment joined to the service url for this area.
         */
        FOOTPRINT_GRAPH("fg");

        private final String hubName;

        UploadArea(String hubName) {
            this.hubName = hubName;
        }
    }

    public static void initialize(String imageUrl, String audioUrl, String fileUrl) {
        imageServiceUrl = imageUrl;
        audioServiceUrl = audioUrl;
        fileServiceUrl = fileUrl;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public UploadFile(UploadFileType type, UploadArea area, final byte[] data, final int offset,
                      final OnUploadStatusListener listener) {
        // Built on the calling thread, from whatever initialize last stored.
        final String url = UrlUtility.combine(imageServiceUrl, area.hubName);
        final String accessToken = DirectoryConfiguration.getAccessToken(CollaborationHeart.getAppContext());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Guid id = upload(url, accessToken, data, offset, listener);
                // Success is judged by a non-null id alone.
                completed(listener, id != null, id);
            }
        }, "UploadFile");
        // As a daemon thread, a pending upload does not keep the process's JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private Guid upload(String url, String accessToken, byte[] data, int offset, OnUploadStatusListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Accept", "application/json");
            Initialize.auth.authenticate(connection, accessToken);
            // Only the bytes from offset to the end are sent: 10000 bytes with offset 2000 send
            // 8000. Offset equal to the array length sends an empty body with no progress posts. A
            // larger offset makes the length negative, which setFixedLengthStreamingMode rejects
            // with an exception that ends as a failure.
            int length = data.length - offset;
            connection.setFixedLengthStreamingMode(length);
            OutputStream out = connection.getOutputStream();
            int sent = 0;
            while (sent < length) {
                int n = Math.min(8192, length - sent);
                out.write(data, offset + sent, n);
                sent += n;
                // Multiplying by 100L keeps large arrays from overflowing int. 20000 bytes report
                // 40, 81, then 100; the loop never runs when length is 0, so there is no division
                // by zero.
                progress(listener, (int) (sent * 100L / length));
            }
            out.close();
            // Any 2xx status counts as success here.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            Guid id = JsonUtility.optGuid(JsonUtility.parseJsonObject(read(connection.getInputStream())), "Id");
            // An id that reports isEmpty is treated like no answer.
            return id.isEmpty() ? null : id;
        } catch (Exception e) {
            // Any exception, a malformed answer included, ends as a null id.
            Logger.error("UploadFile", "Failed to upload to " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * All posts go through one main-looper handler from the one worker thread, so the listener
     * sees the percents in order and completion last.
     */
    private void progress(final OnUploadStatusListener listener, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.uploadProgress(progress);
            }
        });
    }

    private void completed(final OnUploadStatusListener listener, final boolean succedded, final Guid id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.uploadCompleted(succedded, id);
            }
        });
    }
}
