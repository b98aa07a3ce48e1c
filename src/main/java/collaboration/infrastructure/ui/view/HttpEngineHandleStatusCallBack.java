package collaboration.infrastructure.ui.view;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.content.Context;
import android.widget.Toast;

import collaboration.infrastructure.ui.R;

import java.util.Arrays;
import java.util.List;

/**
 * An engine callback that tells the user when a request fails: a failed network answer shows a
 * toast (the given message, or the one for the kind of request) unless showFailure is false or its
 * HTTP status is one of the ignored ones. Both answers then go on to handleStatusSuccess and
 * handleStatusFailure.
 */
public abstract class HttpEngineHandleStatusCallBack implements HttpEngineCallback {

    public enum RequestType {
        LoadingData, Operation
    }

    private final Context context;
    private final int failureMessageId;
    private final boolean showFailure;
    private final List<Integer> ignoredStatusCodes;

    public HttpEngineHandleStatusCallBack(Context context, int failureMessageId, boolean showFailure,
                                          Integer... ignoredStatusCodes) {
        this.context = context;
        this.failureMessageId = failureMessageId;
        this.showFailure = showFailure;
        this.ignoredStatusCodes = Arrays.asList(ignoredStatusCodes);
    }

    public HttpEngineHandleStatusCallBack(Context context, RequestType requestType, boolean showFailure,
                                          Integer... ignoredStatusCodes) {
        this(context, requestType == RequestType.LoadingData ? R.string.loadingdata_http_error : R.string.operation_http_error,
                showFailure, ignoredStatusCodes);
    }

    public abstract void handleStatusSuccess(HttpInvokeItem item, boolean isCache);

    public abstract void handleStatusFailure(HttpInvokeItem item, boolean isCache);

    @Override
    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
        handleStatusSuccess(item, isCache);
    }

    @Override
    public void handleFailure(HttpInvokeItem item, boolean isCache) {
        // A miss in the cache is no failure the user needs to hear of: the network answer follows.
        if (showFailure && !isCache && context != null && !ignoredStatusCodes.contains(item.getStatusCode())) {
            Toast.makeText(context, failureMessageId, Toast.LENGTH_SHORT).show();
        }
        handleStatusFailure(item, isCache);
    }
}
