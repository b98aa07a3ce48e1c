/*
 * Sends the typed text as the body of an e-mail intent built by SystemUtility, with the feedback
 * string as its second argument, and closes once the e-mail app has opened.
 */
package mimeno.app;

import android.common.SystemUtility;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import collaboration.infrastructure.ui.BaseActivity;

/** Describes a problem and sends it to the app's makers by e-mail. */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_feed_back);
        getTitleBar().setTitleText(R.string.feed_back_title);
        final EditText text = (EditText) findViewById(R.id.feed_back_text);
        findViewById(R.id.feed_back_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or space-only text does nothing, with no message.
                if (TextUtils.isEmpty(text.getText().toString().trim())) {
                    return;
                }
                // The body is the text as typed, not the trimmed one.
                Intent intent = SystemUtility.createSendEmailIntent("feedback@company.example", getString(R.string.feedback));
                intent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                // startActivity throws when no app can handle the intent; in that case the screen
                // stays open and a toast explains it, while finish runs only after the start
                // succeeded.
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(FeedBackActivity.this, R.string.feedback_no_email_application, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
