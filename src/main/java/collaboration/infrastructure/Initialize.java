/*
 * Both sign-in paths build a Login request from the account details plus the stored corporation
 * and client installation IDs, and send it asynchronously on the shared directory engine. A result
 * code of 0 goes to onSignSuccess with the user ID and token, any other code goes to onSignFailed,
 * and a transport failure goes to onSignNetWorkFailed with the HTTP status. The O365 path differs:
 * it takes the account type from LoginConfiguration, adds the global/China flag, and saves the
 * token and token kind before reporting success. The auth object is the header hook given to
 * engines; it writes whatever token they pass it.
 */
package collaboration.infrastructure;

import android.common.http.HttpAuthentication;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;

import java.net.HttpURLConnection;

import collaboration.infrastructure.callbacks.OnSignInCompleted;
import collaboration.infrastructure.invokeitems.Login;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import collaboration.infrastructure.utilities.LoginConfiguration;

/**
 * Signs the account in to its corporation's directory, and puts the access token on the requests
 * of the engines built with {@link #auth}.
 */
public class Initialize {
    /** Sends the engine's access token in the AccessToken header. */
    public static final HttpAuthentication auth = new HttpAuthentication() {
        @Override
        public void authenticate(HttpURLConnection connection, String accessToken) {
            // A null or empty token adds no header, so such requests go out without AccessToken.
            if (accessToken != null && accessToken.length() > 0) {
                connection.setRequestProperty("AccessToken", accessToken);
            }
        }
    };

    public static void signIn(int accountType, Context context, String accountName, String password,
                              OnSignInCompleted callback) {
        // The caller's accountType is used as given here, unlike in signInO365, which reads it
        // from LoginConfiguration.
        Login login = new Login(accountType, accountName, password,
                DirectoryConfiguration.getCorporationId(context), DirectoryConfiguration.getClientInstallationId(context));
        invoke(login, callback);
    }

    /**
     * Office 365 sign-in (account type 365 global, 366 China) with the authorization code of
     * Microsoft's sign-in. The access token and the kind of O365 tokens are stored here, as the O365
     * handler goes on with the engines that read them.
     */
    public static void signInO365(final Context context, String accountName, String authCode, boolean isAutoLogin,
                                  final OnSignInCompleted callback) {
        Login login = new Login(LoginConfiguration.getAccountType(context), accountName, authCode,
                DirectoryConfiguration.getCorporationId(context), DirectoryConfiguration.getClientInstallationId(context),
                LoginConfiguration.isO365Global(context));
        // Uses the same engine call as invoke; the callback differs only in saving values on
        // success.
        CollaborationHeart.getDirectoryEngineInstance().invokeAsync(login, 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCacheResult) {
                Login.Result result = ((Login) item).getOutput();
                if (result.code == 0) {
                    // Saved before onSignSuccess runs, so the callback already finds the new token
                    // and token kind stored.
                    DirectoryConfiguration.setAccessToken(context, result.accessToken);
                    DirectoryConfiguration.setO365IsGraphOrFiles(context, result.isGraphOrFiles);
                    callback.onSignSuccess(result.userId, result.accessToken);
                } else {
                    // The second argument is true when the result came from the network rather
                    // than from the cache.
                    callback.onSignFailed(item, !isCacheResult);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCacheResult) {
                // Only the HTTP status reaches the caller; the item's output is not read on this
                // path.
                callback.onSignNetWorkFailed(item.getStatusCode());
            }
        });
    }

    /**
     * Used only by signIn. Each call starts a new asynchronous request, with no check for one
     * already pending.
     */
    private static void invoke(Login login, final OnSignInCompleted callback) {
        HttpEngine engine = CollaborationHeart.getDirectoryEngineInstance();
        engine.invokeAsync(login, 3, false, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCacheResult) {
                Login.Result result = ((Login) item).getOutput();
                if (result.code == 0) {
                    callback.onSignSuccess(result.userId, result.accessToken);
                } else {
                    callback.onSignFailed(item, !isCacheResult);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCacheResult) {
                callback.onSignNetWorkFailed(item.getStatusCode());
            }
        });
    }
}
