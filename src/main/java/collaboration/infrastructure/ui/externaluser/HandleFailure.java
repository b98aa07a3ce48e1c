package collaboration.infrastructure.ui.externaluser;

import android.common.http.HttpInvokeItem;

/** What to do when an account search got no answer. */
public interface HandleFailure {
    void handleFailure(HttpInvokeItem item, boolean isCache);
}
