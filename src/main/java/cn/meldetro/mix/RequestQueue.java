/*
 * Keeps a fixed pool of daemon threads that run enqueued Runnables. execute() sends one request on
 * the calling thread and returns whatever the handler returns. The handler gets the code and body
 * when an answer came, or code 0 with the exception when the connection or I/O failed. The static
 * timeout applies to connect and to read, for every queue.
 */
package cn.meldetro.mix;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on a few threads, and sends one: a POST of the body (a GET without one), the answer
 * given to the handler with its HTTP code, or code 0 and the exception when none came.
 */
public final class RequestQueue {
    /**
     * Static, so one value in milliseconds serves all queues: 20000 is 20 s to connect and 20 s
     * more to read.
     */
    static int timeout = 20000;

    private final ExecutorService executor;

    public RequestQueue(int threads) {
        executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "RequestQueue");
                // Daemon threads do not keep the process alive for queued requests.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    void enqueue(Runnable request) {
        executor.execute(request);
    }

    public Object execute(String url, Map<String, String> headers, HttpEntity body, ResponseHandler handler) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The method is set only when there is a body; without one the connection keeps its
            // default of GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 200 reads the normal stream; any other code, 201 included, reads the error
            // stream. That stream can be null when the server sent no body, so the handler must
            // accept null input.
            InputStream input = code == 200 ? connection.getInputStream() : connection.getErrorStream();
            try {
                return handler.onResponse(url, code, input, null);
            } finally {
                // The stream is closed after the handler returns, so the handler must finish
                // reading before it returns.
                if (input != null) {
                    input.close();
                }
            }
        } catch (ConnectException e) {
            // A refused connection is passed on as Apache's HttpHostConnectException naming the
            // host and port. The port is -1 when the URL names none.
            URL target = toUrl(url);
            return handler.onResponse(url, 0, null,
                    new HttpHostConnectException(e, new HttpHost(target.getHost(), target.getPort())));
        } catch (IOException e) {
            // Other I/O failures, timeouts among them, reach the handler unchanged with code 0.
            return handler.onResponse(url, 0, null, e);
        } finally {
            if (connection != null) {
                // Runs on every path, after the handler has returned or failed.
                connection.disconnect();
            }
        }
    }

    private static URL toUrl(String url) {
        try {
            return new URL(url);
        } catch (IOException e) {
            // Reached only after the same text was parsed as a URL at the top of execute().
            throw new IllegalArgumentException(url, e);
        }
    }
}
