/*
 * Sends a save request for a report or template. When the server answers with code 0, it posts the
 * 8260 and 8256 notices, sets RESULT_OK and finishes the screen. Any other code shows a short
 * error toast and leaves the screen open for another try.
 */
package mimeno.datacube.ui.utils;

import android.app.Activity;
import android.common.Utils.NotificationCenter;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.widget.Toast;

import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;

import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

/** Saving a report or a template from its screen. */
public class DCSaveUtils {

    /** Sends the item; once saved, the lists reload and the screen closes with RESULT_OK. */
    public static void save(final Activity activity, BaseHttpInvokeItem saveItem) {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        // With no engine nothing is sent, and the screen stays open with no message.
        if (engine == null) {
            return;
        }
        engine.invokeAsync(saveItem, 3, false,
                new HttpEngineHandleStatusCallBack(activity, HttpEngineHandleStatusCallBack.RequestType.Operation, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        BaseHttpInvokeItem.RequestResult result = ((BaseHttpInvokeItem) item).getResult();
                        if (result.code == 0) {
                            // The notices are posted before finish, so listeners such as the user
                            // report tab, which observes 8260, reload while the screen is closing.
                            NotificationCenter.getInstance().postNottification(8260, null);
                            NotificationCenter.getInstance().postNottification(8256, null);
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            Toast.makeText(activity, R.string.loadingdata_http_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }
}
