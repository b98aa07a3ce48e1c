/*
 * Stub backend: stands in for the company's aggregated notification service, the WebSocket server
 * the app's CoreService keeps a connection to (ws://<host>/Users/{userId}/createConnection?p=android).
 * Java-WebSocket's server on 127.0.0.1 at a free port.
 */
package mimeno.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps each user's open connections. A frame pushed to a user goes to all of them; a ping
 * ({"action":"ping"}) is answered with "Echo:" and the ping.
 */
public class PushServer extends WebSocketServer {

    private static final Pattern PATH = Pattern.compile("^/Users/([^/?]+)/createConnection(\\?.*)?$", Pattern.CASE_INSENSITIVE);

    /** User id (lower case) to its open connections. */
    private final Map<String, Set<WebSocket>> connections = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private PushServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** A running server; its threads are daemons, as they take that from the thread that makes them. */
    static PushServer launch() {
        PushServer[] server = new PushServer[1];
        Thread starter = new Thread(() -> {
            server[0] = new PushServer();
            server[0].start();
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
            server[0].started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return server[0];
    }

    /** Sends the frame ("<appId>:<payload>") to every open connection of the user. */
    public void push(String userId, String frame) {
        for (WebSocket connection : connections.getOrDefault(userId.toLowerCase(), Set.of())) {
            if (connection.isOpen()) {
                connection.send(frame);
            }
        }
    }

    /** Closes every connection (the backend's reset). */
    void closeAll() {
        for (Set<WebSocket> userConnections : connections.values()) {
            for (WebSocket connection : userConnections) {
                connection.close();
            }
        }
        connections.clear();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        Matcher matcher = PATH.matcher(handshake.getResourceDescriptor());
        if (!matcher.matches()) {
            connection.close();
            return;
        }
        String userId = matcher.group(1).toLowerCase();
        connection.setAttachment(userId);
        connections.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet()).add(connection);
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        String userId = connection.getAttachment();
        Set<WebSocket> userConnections = userId == null ? null : connections.get(userId);
        if (userConnections != null) {
            userConnections.remove(connection);
        }
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        if (message.replace(" ", "").equals("{\"action\":\"ping\"}")) {
            connection.send("Echo:" + message);
        }
    }

    @Override
    public void onError(WebSocket connection, Exception ex) {
        if (connection == null) {
            ex.printStackTrace();
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
