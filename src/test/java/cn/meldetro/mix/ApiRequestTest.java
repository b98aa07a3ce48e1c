package cn.meldetro.mix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.meldetro.ctrl.module.RpBase;
import mimeno.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    public static class Echo extends RpBase {
        public Map<String, Object> data;
    }

    private final ClientContext client = new ClientContext();
    private final HttpConfig config = new HttpConfig(new AppEnv(RuntimeEnvironment.getApplication(), client), client);

    private Object[] send(String action, Object data) throws InterruptedException {
        BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(1);
        new ApiRequest(config, action, data, 0, Echo.class, (response, status, log) -> results.add(new Object[]{response, status}));
        return results.poll(10, TimeUnit.SECONDS);
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Test
    public void statusFollowsTheAnswer() throws Exception {
        TestSupport.backend();
        Object[] ok = send("echo", Map.of("text", "hi"));
        assertEquals(0, ok[1]);
        assertEquals("hi", ((Echo) ok[0]).data.get("text"));
        assertEquals(1, send("shout", null)[1]);

        try (ServerSocket failing = new ServerSocket(0)) {
            proxyTo(failing.getLocalPort());
            new Thread(() -> {
                try (Socket s = failing.accept(); OutputStream out = s.getOutputStream()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    int length = 0;
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    in.skip(length);
                    out.write("HTTP/1.1 503 Busy\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }).start();
            assertEquals(3, send("echo", null)[1]);
        }
        try (ServerSocket silent = new ServerSocket(0)) {
            proxyTo(silent.getLocalPort());
            RequestQueue.timeout = 300;
            assertEquals(4, send("echo", null)[1]);
        } finally {
            RequestQueue.timeout = 20000;
        }
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        proxyTo(closedPort);
        assertEquals(5, send("echo", null)[1]);
    }

    @Test
    public void uploadedFileDownloadsUnderItsFinalName() throws Exception {
        TestSupport.backend();
        File source = File.createTempFile("source", ".txt");
        Files.write(source.toPath(), "report".getBytes(StandardCharsets.UTF_8));
        BlockingQueue<Integer> uploaded = new ArrayBlockingQueue<>(1);
        new ApiRequest(config, "upload", Map.of("name", "report.txt"), source, 1, Echo.class,
                (response, status, log) -> uploaded.add(status));
        assertEquals(Integer.valueOf(0), uploaded.poll(10, TimeUnit.SECONDS));

        File target = new File(source.getParentFile(), "downloaded-" + System.nanoTime() + ".txt");
        DownloadTask task = new DownloadTask("http://mix.example/files/report.txt", target);
        Object done = client.queue.execute(task.url, null, null, new FileDownloadHandler(client, task));
        assertEquals(Boolean.TRUE, done);
        assertArrayEquals("report".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(target.toPath()));
    }
}
