/*
 * Reads the output of the request item the engine returned and starts one activity from the given
 * activity. That is either a detail page keyed by the "UserId" extra, or the invitation screen
 * with the typed account in "Email".
 */
package collaboration.infrastructure.ui.externaluser;

import android.app.Activity;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.widget.Toast;

import collaboration.infrastructure.invokeitems.ExternalUser.GetExternalAccountUserItem;
import collaboration.infrastructure.ui.R;
import collaboration.infrastructure.ui.UserDetailActivity;

/**
 * Opens what an account search found: the colleague's or the external contact's page; an account
 * no one has gets the invitation screen for it.
 */
public class SearchExternalAccountUserHandleSuccess implements HandleSuccess {
    private final Activity activity;

    public SearchExternalAccountUserHandleSuccess(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleSuccess(HttpInvokeItem item, boolean isCache, String accountName) {
        GetExternalAccountUserItem.Output output = ((GetExternalAccountUserItem) item).getOutput();
        Intent intent;
        // Only code 0 with a non-null user counts as found, and isExternal then chooses the
        // external contact page over the colleague page. Any other code, or a null user, falls
        // through to the invitation.
        if (output.code == 0 && output.user != null) {
            intent = new Intent(activity, output.isExternal ? ExternalUserDetailActivity.class : UserDetailActivity.class);
            intent.putExtra("UserId", output.user.id);
        } else {
            Toast.makeText(activity, R.string.external_user_not_found, Toast.LENGTH_SHORT).show();
            intent = new Intent(activity, ExternalUserInviteExternalUserActivity.class);
            // The typed account goes in as "Email" even when it is a mobile number.
            intent.putExtra("Email", accountName);
        }
        activity.startActivity(intent);
    }
}
