/*
 * Callback for the end of a download: success with its result, or failure.
 */
package mimeno.datacube.ui.download;

public interface DownloadListener {
    void onSuccess(Object result);

    void onFailed();
}
