/*
 * Registers the LiveVote module with the host under the fixed id voteAppId, which the constructor
 * copies into appId. onModuleCreated keeps only the host application. Availability is read from
 * the directory configuration on every call, not cached.
 */
package mimeno.livevote.ui;

import android.common.Guid;
import android.text.TextUtils;

import mimeno.common.HostApplication;
import mimeno.common.ModuleApplication;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The LiveVote module, available while the corporation gives it a service URL.
 */
public class LiveVoteApplication extends ModuleApplication {
    public static Guid voteAppId = Guid.parse("55560ff264884d89b7fd6641fba88d7f");

    public LiveVoteApplication() {
        appId = voteAppId;
    }

    @Override
    public void onModuleCreated(HostApplication application, ModuleApplication module) {
        hostApplication = application;
    }

    @Override
    public boolean isWebServerAvailable() {
        // An empty or missing LiveVote service URL reports the module unavailable.
        return !TextUtils.isEmpty(DirectoryConfiguration.getDefaultLiveVoteService(CollaborationHeart.getAppContext()));
    }
}
