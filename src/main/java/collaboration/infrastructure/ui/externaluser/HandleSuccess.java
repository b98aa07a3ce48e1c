package collaboration.infrastructure.ui.externaluser;

import android.common.http.HttpInvokeItem;

/** What to do with the answer of an account search. */
public interface HandleSuccess {
    void handleSuccess(HttpInvokeItem item, boolean isCache, String accountName);
}
