/*
 * Runs HTTP calls for HttpInvokeItem objects against one root URL. invoke calls on the caller's
 * thread; invokeAsync runs on a shared thread pool, may answer first from HttpCacheDb, then calls
 * the network through call and hands results to the callback on the main looper. call fills in the
 * item's status and body and deserializes 2xx answers, so the item is state shared between the
 * worker thread and the callbacks; the cache step waits for its callback to run before the network
 * call changes the item.
 */
package android.common.http;

import android.common.PageNotFoundListener;
import android.common.UrlUtility;
import android.common.log.Logger;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Calls one service over HTTP: each item goes to the root URL joined with its relative URL, with
 * the access token put on by the engine's authentication.
 * <p>
 * invokeAsync's mode: {@link #CACHE_THEN_NETWORK} first answers from the cache (a miss is reported
 * as a failure from the cache), then from the network; any other mode answers from the network
 * only. With saveToCache a successful network answer is kept under the item's cache key.
 * Callbacks run on the main thread. A 404 answer goes to pageNotFound instead of the callback
 * when that listener is set (it is used once).
 */
public class HttpEngine {
    /**
     * The only mode value this class tests; invoke ignores its mode, and invokeAsync treats every
     * other value as network only.
     */
    public static final int CACHE_THEN_NETWORK = 4;

    /**
     * Threads are created on demand and reused when idle; all of them are daemon threads named
     * HttpEngine, shared by every engine.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpEngine");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Read and cleared under the engine's lock on a 404, so one listener gets at most one 404.
     */
    public PageNotFoundListener pageNotFound;

    private final String rootUrl;
    private String accessToken;
    private final HttpAuthentication authentication;

    public HttpEngine(String rootUrl, String accessToken, HttpAuthentication authentication) {
        this.rootUrl = rootUrl;
        this.accessToken = accessToken;
        this.authentication = authentication;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Calls the item on this thread; its status code and result tell how it went. */
    public HttpInvokeItem invoke(HttpInvokeItem item, int mode) {
        call(item);
        return item;
    }

    public void invokeAsync(final HttpInvokeItem item, final int mode, final boolean saveToCache,
                            final HttpEngineCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String cacheKey = item.getCacheKey(rootUrl);
                if (mode == CACHE_THEN_NETWORK) {
                    String cached = HttpCacheDb.get(cacheKey);
                    // A miss, or a body that does not deserialize, is reported as a failure from
                    // the cache; a hit sets status 200 so the callback sees it like a network
                    // answer.
                    boolean ok = cached != null && item.deserialize(cached);
                    if (ok) {
                        item.setAnswer(200, cached);
                    }
                    report(item, callback, ok, true);
                    // The main looper runs posted messages in order, so when this empty message
                    // runs, the cache report posted just before has run too; waiting for it keeps
                    // the network call from overwriting the item while the cache callback reads
                    // it.
                    final CountDownLatch cacheReported = new CountDownLatch(1);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            cacheReported.countDown();
                        }
                    });
                    try {
                        cacheReported.await();
                    } catch (InterruptedException e) {
                        // An interrupt restores the flag and goes on to the network call.
                        Thread.currentThread().interrupt();
                    }
                }
                int status = call(item);
                if (status == 404) {
                    final PageNotFoundListener listener;
                    synchronized (HttpEngine.this) {
                        listener = pageNotFound;
                        // Clearing the field makes the listener one-shot; when a listener is set,
                        // the callback hears nothing about this call.
                        pageNotFound = null;
                    }
                    if (listener != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPageNotFound();
                            }
                        });
                        return;
                    }
                }
                // A 2xx answer whose result object stays null is reported as a failure and is not
                // cached.
                boolean ok = isSuccess(status) && item.getResultObject() != null;
                if (ok && saveToCache) {
                    // The raw body is stored, so a later cache read deserializes it again.
                    HttpCacheDb.put(cacheKey, item.getResponseBody());
                }
                report(item, callback, ok, false);
            }
        });
    }

    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }

    private void report(final HttpInvokeItem item, final HttpEngineCallback callback, final boolean ok,
                        final boolean fromCache) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.handleSuccess(item, fromCache);
                } else {
                    callback.handleFailure(item, fromCache);
                }
            }
        });
    }

    /** Sends the item and reads its answer; returns the HTTP status, 0 when none came. */
    private int call(HttpInvokeItem item) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(UrlUtility.combine(rootUrl, item.getRelativeUrl()));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(item.getTimeout());
            connection.setReadTimeout(item.getTimeout());
            connection.setRequestMethod(item.getMethod());
            connection.setRequestProperty("Accept", "application/json");
            // Headers, including the authentication's, must be set before the body stream is
            // opened.
            if (authentication != null) {
                authentication.authenticate(connection, accessToken);
            }
            String body = item.getRequestBody();
            // GET never sends a body; other methods send one only when the item has one.
            if (body != null && !"GET".equals(item.getMethod())) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length mode sends Content-Length and streams the bytes without buffering
                // the whole request again.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = connection.getResponseCode();
            // Error answers are read from the error stream, which can be null; the body is then
            // empty.
            InputStream in = isSuccess(status) ? connection.getInputStream() : connection.getErrorStream();
            String responseBody = in == null ? "" : read(in);
            item.setAnswer(status, responseBody);
            if (isSuccess(status)) {
                item.deserialize(responseBody);
            }
            return status;
        } catch (IOException e) {
            Logger.warning("HttpEngine", "No answer from " + rootUrl + item.getRelativeUrl() + ": " + e);
            // Also covers a malformed URL, since MalformedURLException is an IOException; status 0
            // with a null body marks that no answer came.
            item.setAnswer(0, null);
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
