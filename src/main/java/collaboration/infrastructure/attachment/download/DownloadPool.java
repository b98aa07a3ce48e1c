package collaboration.infrastructure.attachment.download;

import android.app.Activity;
import android.common.log.Logger;

import collaboration.infrastructure.attachment.models.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads attachments' files for a screen, at most maxCount at a time; a file already being
 * downloaded is not asked for again. The attachment's listener hears the progress (percent) and the
 * end on the screen's main thread; a file appears at its path only once it is complete.
 */
public class DownloadPool {
    private final Activity activity;
    private final ExecutorService executor;
    private final Set<String> running = new HashSet<String>();

    public DownloadPool(Activity activity, int maxCount) {
        this.activity = activity;
        this.executor = Executors.newFixedThreadPool(maxCount);
    }

    public void addTask(final Attachment attachment, final String url, final String path) {
        synchronized (running) {
            if (!running.add(path)) {
                return;
            }
        }
        attachment.status = DownloadStatus.DOWNLOADING;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean succeeded = download(attachment, url, path);
                synchronized (running) {
                    running.remove(path);
                }
                attachment.status = succeeded ? DownloadStatus.DOWNLOADED : DownloadStatus.NOTDOWNLOAD;
                report(attachment, succeeded);
            }
        });
    }

    private boolean download(final Attachment attachment, String url, String path) {
        File file = new File(path);
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        progress(attachment, (int) (done * 100 / length));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(file);
        } catch (Exception e) {
            Logger.warning("DownloadPool", "Failed to download " + url + ": " + e);
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(final Attachment attachment, final int progress) {
        if (attachment.listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    attachment.listener.onPublishProgress(progress, attachment);
                }
            });
        }
    }

    private void report(final Attachment attachment, final boolean succeeded) {
        if (attachment.listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    attachment.listener.completed(attachment, succeeded);
                }
            });
        }
    }
}
