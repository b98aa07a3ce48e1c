/*
 * Shows the company saved in DirectoryConfiguration at once, then asks the directory engine for it
 * and overwrites both fields with the answer. The change button only finishes with RESULT_OK, and
 * the caller decides what that means.
 */
package mimeno.app;

import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import collaboration.infrastructure.directory.models.DirectoryCorporation;
import collaboration.infrastructure.invokeitems.GetCorporation;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.DirectoryApplication;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/**
 * The user's company: its name and readable id from the directory. Changing the company answers
 * RESULT_OK, on which the settings screen signs the user out.
 */
public class MyCorporationActivity extends BaseActivity {
    private TextView name;
    private TextView readableId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_my_corporation);
        getTitleBar().setTitleText(R.string.my_corporation_title);
        name = (TextView) findViewById(R.id.my_corporation_name);
        readableId = (TextView) findViewById(R.id.my_corporation_readable_id);
        // The saved values fill the fields first, so the screen is not blank while the request
        // runs or when it fails.
        name.setText(DirectoryConfiguration.getCorporationInfoName(this));
        readableId.setText(DirectoryConfiguration.getCorporationInfoReadableId(this));
        findViewById(R.id.my_corporation_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is changed here; the result code alone informs the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
        HttpEngine engine = DirectoryApplication.getDirectoryEngineInstance();
        // Without an engine the screen shows only the saved values.
        if (engine != null) {
            engine.invokeAsync(new GetCorporation(DirectoryConfiguration.getCorporationId(this)), 4, true,
                    new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                        @Override
                        public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                            // A cached answer and a fresh one both land here and overwrite the
                            // fields in turn.
                            DirectoryCorporation corporation = ((GetCorporation) item).getOutput();
                            name.setText(corporation.name);
                            readableId.setText(corporation.readableId);
                        }

                        @Override
                        public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                        }
                    });
        }
    }
}
