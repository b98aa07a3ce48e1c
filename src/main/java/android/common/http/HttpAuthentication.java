package android.common.http;

import java.net.HttpURLConnection;

/** Puts an engine's access token on each of its requests. */
public interface HttpAuthentication {
    void authenticate(HttpURLConnection connection, String accessToken);
}
