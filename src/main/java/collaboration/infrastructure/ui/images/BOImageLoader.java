/*
 * A single instance, made by init, keeps a byte-bounded LruCache of bitmaps keyed by URL or file
 * path, a pool of three worker threads and a main-thread handler. Each display call records which
 * key the view wants, then serves a cached bitmap at once or reads it on a worker, caches it and
 * posts back to the main thread. There, show sets the bitmap only if the view still wants that
 * key. Listeners hear of success only when a bitmap is actually set, and of failure when the key
 * is null or nothing could be read.
 */
package collaboration.infrastructure.ui.images;

import android.common.ImageUtility;
import android.common.log.Logger;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import collaboration.infrastructure.utilities.DirectoryConfiguration;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views: from the image service (with the signed-in user's access token) or from
 * files, off the main thread, keeping the bitmaps in a memory cache. A view shows the image last
 * asked for it.
 */
public class BOImageLoader {
    /**
     * Null until init is called; getInstance returns whatever init last made, so init must run
     * first, and calling it again starts a new cache and pool.
     */
    private static BOImageLoader instance;

    private final Context context;
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The image each view was last asked to show (touched on the main thread only). */
    private final Map<ImageView, String> viewKeys = new WeakHashMap<ImageView, String>();

    private BOImageLoader(Context context) {
        this.context = context.getApplicationContext();
        // The limit is one eighth of the heap limit, counted in bytes because sizeOf counts bytes.
        // A 256 MB limit gives a 32 MB cache, room for about 80 images of 500 x 200 pixels at 4
        // bytes per pixel (400,000 bytes each).
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static void init(Context context) {
        instance = new BOImageLoader(context);
    }

    public static BOImageLoader getInstance() {
        return instance;
    }

    public void DisplayImage(String url, ImageView imageView) {
        DisplayImage(url, imageView, null);
    }

    public void DisplayImage(final String url, ImageView imageView, OnLoadImageCompleted listener) {
        load(url, imageView, listener, new Source() {
            @Override
            public Bitmap read() throws Exception {
                return download(url);
            }
        });
    }

    public void DisplayLocalFile(final String path, ImageView imageView) {
        load(path, imageView, null, new Source() {
            @Override
            public Bitmap read() {
                return BitmapFactory.decodeFile(path);
            }
        });
    }

    public void DisplayLocalFile(final String path, ImageView imageView, final int width, final int height) {
        // The size is part of the key, so "a.jpg#200x100" and "a.jpg#400x300" are cached
        // separately, and neither collides with the full-size decode stored under "a.jpg".
        load(path + "#" + width + "x" + height, imageView, null, new Source() {
            @Override
            public Bitmap read() {
                return ImageUtility.getImageWithFilePathAndSize(path, width, height);
            }
        });
    }

    /** A large picture, decoded no larger than about width x height. */
    public void DisplayLocalLargeFile(String path, ImageView imageView, int width, int height) {
        DisplayLocalFile(path, imageView, width, height);
    }

    private interface Source {
        Bitmap read() throws Exception;
    }

    private void load(final String key, final ImageView imageView, final OnLoadImageCompleted listener, final Source source) {
        if (key == null) {
            if (listener != null) listener.OnLoadImageFailed();
            return;
        }
        // Recorded before the cache lookup, so a later request for the same view always overrides
        // an earlier one that is still loading.
        viewKeys.put(imageView, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            // A cache hit is shown synchronously on the calling thread, before load returns.
            show(key, imageView, cached, listener);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // This runs on a pool thread. A thrown exception is only logged and, like a
                    // null result, ends in OnLoadImageFailed.
                    bitmap = source.read();
                } catch (Exception e) {
                    Logger.warning("BOImageLoader", "Could not load " + key + ": " + e);
                }
                if (bitmap != null) {
                    // The bitmap is cached even if the view has moved on, so the next request for
                    // this key is a hit.
                    memoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                // Views and viewKeys may only be touched on the main thread, so the outcome is
                // handed to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            show(key, imageView, result, listener);
                        } else if (listener != null) {
                            listener.OnLoadImageFailed();
                        }
                    }
                });
            }
        });
    }

    private void show(String key, ImageView imageView, Bitmap bitmap, OnLoadImageCompleted listener) {
        // The view may meanwhile be showing another image (a reused list row).
        if (!key.equals(viewKeys.get(imageView))) {
            // When the view has moved on, nothing is set and the listener is not called at all.
            return;
        }
        imageView.setImageBitmap(bitmap);
        if (listener != null) {
            listener.OnLoadImageCompleted(imageView, bitmap);
        }
    }

    private Bitmap download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(20 * 1000);
            // Every download carries the signed-in user's access token in an AccessToken header.
            connection.addRequestProperty("AccessToken", DirectoryConfiguration.getAccessToken(context));
            // Any status other than 200 yields null, which load reports as a failure without
            // logging it.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            // The connection is disconnected in every case, after the inner finally has closed the
            // stream.
            connection.disconnect();
        }
    }
}
