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

/**
 * Signs the account in to its corporation's directory, and puts the access token on the requests
 * of the engines built with {@link #auth}.
 */
public class Initialize {
    /** Sends the engine's access token in the AccessToken header. */
    public static final HttpAuthentication auth = new HttpAuthentication() {
        @Override
        public void authenticate(HttpURLConnection connection, String accessToken) {
            if (accessToken != null && accessToken.length() > 0) {
                connection.setRequestProperty("AccessToken", accessToken);
            }
        }
    };

    public static void signIn(int accountType, Context context, String accountName, String password,
                              OnSignInCompleted callback) {
        Login login = new Login(accountType, accountName, password,
                DirectoryConfiguration.getCorporationId(context), DirectoryConfiguration.getClientInstallationId(context));
        invoke(login, callback);
    }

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
