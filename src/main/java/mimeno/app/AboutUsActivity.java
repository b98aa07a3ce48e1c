/*
 * Sets the title and fills the version text with the version name that DeviceUtility reads for the
 * application, formatted through the about_version string.
 */
package mimeno.app;

import android.common.DeviceUtility;
import android.os.Bundle;
import android.widget.TextView;

import collaboration.infrastructure.ui.BaseActivity;

/** The app's name and version. */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_about_us);
        getTitleBar().setTitleText(R.string.about_us_title);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, DeviceUtility.getVersionName(getApplication())));
    }
}
