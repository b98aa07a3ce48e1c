package android.common.http;

/** Told on the main thread how an item's call ended; isCacheResult when the answer came from the cache. */
public interface HttpEngineCallback {
    void handleSuccess(HttpInvokeItem item, boolean isCacheResult);

    void handleFailure(HttpInvokeItem item, boolean isCacheResult);
}
