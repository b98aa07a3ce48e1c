/*
 * Extends the Java-WebSocket client so that each of its four events (open, text message, close and
 * error) goes straight to one CoreClientListener. The listener is the only state it keeps.
 * Connecting and sending are left to the inherited client methods.
 */
package mimeno.app.login;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The push connection of CoreService: a WebSocket client that hands what happens on it to its
 * listener, on the connection's own thread.
 */
public class CoreClient extends WebSocketClient {

    public interface CoreClientListener {
        void onConnect();

        void onDisconnect(int code, String reason, boolean remote);

        void onError(Exception ex);

        void onMessage(String msg);
    }

    /**
     * Must not be null, because every callback calls it directly.
     */
    private final CoreClientListener listener;

    public CoreClient(URI uri, Draft draft, CoreClientListener listener) {
        super(uri, draft);
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        listener.onConnect();
    }

    @Override
    public void onMessage(String message) {
        listener.onMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // The code, reason and remote flag are passed on as the library reports them. remote tells
        // whether the other side closed the connection.
        listener.onDisconnect(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        listener.onError(ex);
    }
}
