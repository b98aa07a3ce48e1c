/*
 * Shows the name of the DirectoryCorporation passed in the intent, and its join button opens
 * RegisterActivity in place of this screen.
 */
package mimeno.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import collaboration.infrastructure.directory.models.DirectoryCorporation;
import collaboration.infrastructure.ui.BaseActivity;

/** The company a scanned QR code named ("corporation"), with the way to register and join it. */
public class CaptureCompanyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_capture_company);
        getTitleBar().setTitleText(R.string.capture_company_title);
        // The launching intent must carry a DirectoryCorporation under "corporation"; the name is
        // read from it right away.
        DirectoryCorporation corporation = (DirectoryCorporation) getIntent().getSerializableExtra("corporation");
        ((TextView) findViewById(R.id.company_name)).setText(corporation.name);
        findViewById(R.id.company_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CaptureCompanyActivity.this, RegisterActivity.class));
                // finish removes this screen, so leaving RegisterActivity does not come back to
                // it.
                finish();
            }
        });
    }
}
