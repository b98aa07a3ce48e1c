/*
 * The text field starts with the given text, and the picture, if any, is decoded and shown as a
 * preview. Pressing send builds an ACTION_SEND intent from the field's current text and the
 * picture file, opens the system chooser and closes this screen.
 */
package collaboration.infrastructure.ui.share;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.R;

import java.io.File;

/**
 * Shares a text ("shareText", editable here) and, unless "type" asks for text only, a picture
 * ("imagePath") with an app the user picks (Weibo, LinkedIn...).
 */
public class ShareContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_share_content);
        getTitleBar().setTitleText(R.string.share_content_title);
        final EditText text = (EditText) findViewById(R.id.share_content_text);
        text.setText(getIntent().getStringExtra("shareText"));
        // A true "type" extra drops the picture even when a path is given; the preview and the
        // send step both test this one value.
        final String imagePath = getIntent().getBooleanExtra("type", false) ? null : getIntent().getStringExtra("imagePath");
        if (!TextUtils.isEmpty(imagePath)) {
            ((ImageView) findViewById(R.id.share_content_image)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
        findViewById(R.id.share_content_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                // The text is read when send is pressed, so any edits the user made are what gets
                // shared.
                send.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                if (!TextUtils.isEmpty(imagePath)) {
                    send.setType("image/jpeg");
                    // The picture is passed to the picked app as a file URI and is always typed
                    // image/jpeg, whatever the file holds.
                    send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                } else {
                    send.setType("text/plain");
                }
                startActivity(Intent.createChooser(send, getString(R.string.share_content_title)));
                // finish runs right after the chooser is handed over, so this screen is gone
                // whether or not the user completes the share.
                finish();
            }
        });
    }
}
