/*
 * Builds a request item carrying the signed-in user's id, the account type and the name, and hands
 * it with the caller's callback to the directory HTTP engine. The callback therefore gets either
 * the engine's answer or, when there is no engine, an immediate failure.
 */
package collaboration.infrastructure.ui.externaluser;

import android.app.Activity;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;

import collaboration.infrastructure.invokeitems.ExternalUser.GetExternalAccountUserItem;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/** Looks an account of the given type up on the directory service; the callback gets the answer. */
public class SearchExternalAccountUser implements Search {
    private final Activity activity;
    private final int accountType;
    private final HttpEngineCallback callback;

    public SearchExternalAccountUser(Activity activity, int accountType, HttpEngineCallback callback) {
        this.activity = activity;
        this.accountType = accountType;
        this.callback = callback;
    }

    @Override
    public void search(String accountName) {
        HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
        // The item is built before the engine check so the failure callback also receives it.
        GetExternalAccountUserItem item = new GetExternalAccountUserItem(DirectoryConfiguration.getUserId(activity), accountType, accountName);
        if (engine == null) {
            // With no engine, the failure is reported synchronously inside search(), not later.
            callback.handleFailure(item, false);
            return;
        }
        engine.invokeAsync(item, 3, false, callback);
    }
}
