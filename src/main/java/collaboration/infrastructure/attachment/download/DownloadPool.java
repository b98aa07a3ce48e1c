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
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads attachments' files for a screen, at most maxCount at a time; a file already being
 * downloaded is not asked for again. The attachment's listener hears the progress (percent) and the
 * end on the screen's main thread; a file appears at its path only once it is complete.
 */
public class DownloadPool {

    /** Hears how far a download has come, in percent. */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    private final Activity activity;
    private final ExecutorService executor;
    private final Set<String> running = new HashSet<String>();

    public DownloadPool(Activity activity, int maxCount) {
        this.activity = activity;
        // Idle threads end, so a closed screen's pool leaves none behind.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(maxCount, maxCount, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;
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
                boolean succeeded = download(url, new File(path), new ProgressListener() {
                    @Override
                    public void onProgress(int percent) {
                        progress(attachment, percent);
                    }
                });
                synchronized (running) {
                    running.remove(path);
                }
                attachment.status = succeeded ? DownloadStatus.DOWNLOADED : DownloadStatus.NOTDOWNLOAD;
                report(attachment, succeeded);
            }
        });
    }

    /**
     * Downloads url to file: the bytes go to a part file beside it, which takes the file's place
     * once complete. The listener, when not null, hears the percent done on the downloading thread.
     */
    public static boolean download(String url, File file, ProgressListener listener) {
        File part = new File(file.getPath() + ".part");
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
                    if (length > 0 && listener != null) {
                        listener.onProgress((int) (done * 100 / length));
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
