/*
 * Shows one short toast on the given activity, the same for every failure; the request item and
 * the cache flag are not looked at.
 */
package collaboration.infrastructure.ui.externaluser;

import android.app.Activity;
import android.common.http.HttpInvokeItem;
import android.widget.Toast;

import collaboration.infrastructure.ui.R;

/** Tells the user an account search got no answer. */
public class SearchExternalAccountUserHandleFailure implements HandleFailure {
    private final Activity activity;

    public SearchExternalAccountUserHandleFailure(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleFailure(HttpInvokeItem item, boolean isCache) {
        Toast.makeText(activity, R.string.network_disable, Toast.LENGTH_SHORT).show();
    }
}
