/*
 * Launches the system camera capture activity once and relays its result back to the caller.
 * onCreate picks an output Uri, either the caller's "uri" extra or a new GUID-named .jpg in the
 * photo cache folder, and starts the capture with request code 1000. The isCameraStarted flag is
 * saved in onSaveInstanceState and read back in onCreate, so a recreated activity does not launch
 * the camera a second time. onActivityResult passes the camera's result straight through and
 * finishes.
 */
package collaboration.infrastructure.ui;

import android.app.Activity;
import android.common.Guid;
import android.common.log.Logger;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import collaboration.infrastructure.ui.util.PhotoUtility;

import java.io.File;

public class TakePhotoActivity extends Activity {
    private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 1000;

    private boolean isCameraStarted = false;

    private Uri imageTakenUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);

        if (savedInstanceState != null) {
            this.isCameraStarted = savedInstanceState.getBoolean("isCameraStarted", false);
        }
        // Only the first creation launches the camera; after a recreation that restored a true
        // flag, the activity just waits for onActivityResult.
        if (!this.isCameraStarted) {
            this.isCameraStarted = true;

            Intent takePhotoIntent = getIntent();
            if (takePhotoIntent.hasExtra("uri")) {
                this.imageTakenUri = (Uri) takePhotoIntent.getParcelableExtra("uri");
            } else {
                // Without a caller-supplied Uri, each capture gets a fresh GUID file name, so
                // earlier photos in the cache folder are not overwritten.
                this.imageTakenUri = Uri.fromFile(new File(
                        PhotoUtility.getPhotoUtilityCacheFolder(),
                        Guid.newGuid() + ".jpg"));
            }

            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.imageTakenUri);
            try {
                intent.putExtra("return-data", true);
                startActivityForResult(intent, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
            } catch (ActivityNotFoundException ex) {
                Logger.error(TakePhotoActivity.class.getSimpleName(),
                        "Failed to start system take photo intent.", ex);
                // If no app handles the capture intent, the caller receives RESULT_CANCELED with
                // no data.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
            Logger.error(TakePhotoActivity.class.getSimpleName(), "Start Camera");
        }
    }

    // Invoked by the default activity lifecycle if an activity needs to be destroyed mid-process,
    // e.g. if other apps need memory and this app is in the background.

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.error(TakePhotoActivity.class.getSimpleName(),
                "onSaveInstanceState(Bundle outState)");

        // This saved flag is what lets onCreate skip relaunching the camera when the activity is
        // rebuilt while the camera is in front.
        outState.putBoolean("isCameraStarted", this.isCameraStarted);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.error(TakePhotoActivity.class.getSimpleName(), "onActivityResult");

        // The camera's resultCode and data are forwarded unchanged; requestCode is not checked
        // because this activity starts only one kind of request.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), which finishes the activity, so the
        // caller sees RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }

}
