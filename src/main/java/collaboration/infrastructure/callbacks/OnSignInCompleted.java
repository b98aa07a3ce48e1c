package collaboration.infrastructure.callbacks;

import android.common.Guid;
import android.common.http.HttpInvokeItem;

/** How a sign-in ended: signed in, refused by the service (with its answer), or no answer. */
public interface OnSignInCompleted {
    void onSignSuccess(Guid userId, String accessToken);

    void onSignNetWorkFailed(int statusCode);

    void onSignFailed(HttpInvokeItem item, boolean isForLatest);
}
