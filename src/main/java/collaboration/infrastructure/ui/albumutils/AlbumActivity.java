/*
 * Runs in one of two modes, chosen by the "camera" extra. In album mode it reads image file paths
 * from the media store, newest first, and shows their file names in a multiple-choice list; send
 * turns the checked positions into ImageItems. In camera mode it starts a capture through
 * PhotoUtility, then shows the returned path as the only, checked row. The photo Uri and the path
 * are saved across recreation, so a recreated screen keeps them. In both modes the origin checkbox
 * supplies the size flag, and the screen answers RESULT_OK only once something is chosen.
 */
package collaboration.infrastructure.ui.albumutils;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import collaboration.infrastructure.R;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.util.PhotoUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Pictures to send, with whether to send them at their original size. As the album it lists the
 * device's pictures to pick and answers "selectedImageItem" (ImageItems) and "isOrigin"; with the
 * extra "camera" it takes a photo first and answers "ImagePath" and "isSendOrigin".
 */
public class AlbumActivity extends BaseActivity {
    /**
     * Indexed like the list rows, so a checked row position maps straight to its path.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView list;
    private CheckBox origin;
    private boolean camera;
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_album);
        camera = getIntent().getBooleanExtra("camera", false);
        getTitleBar().setTitleText(camera ? R.string.album_camera_title : R.string.album_title);
        getTitleBar().setLogo(R.drawable.back_btn_ichat_selector);
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (ListView) findViewById(R.id.album_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        origin = (CheckBox) findViewById(R.id.album_origin);
        findViewById(R.id.album_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        if (camera) {
            // When the activity is recreated, the earlier capture's Uri is restored instead of
            // starting a new capture. A saved path is shown and checked again.
            if (savedInstanceState != null) {
                photoUri = savedInstanceState.getParcelable("photoUri");
                ArrayList<String> saved = savedInstanceState.getStringArrayList("paths");
                if (saved != null && !saved.isEmpty()) {
                    paths.addAll(saved);
                    showPaths();
                    list.setItemChecked(0, true);
                }
            } else {
                photoUri = PhotoUtility.takePhoto(this);
            }
        } else {
            // Only the DATA column, the file path, is read, and sorting by DATE_ADDED DESC puts
            // the newest pictures first. A null cursor leaves the list empty.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
                cursor.close();
            }
            showPaths();
        }
    }

    private void showPaths() {
        ArrayList<String> names = new ArrayList<String>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        // Row i shows the file name of paths.get(i), so positions stay aligned with paths.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved in both modes, but only camera mode reads it back.
        outState.putParcelable("photoUri", photoUri);
        if (camera) {
            outState.putStringArrayList("paths", paths);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs before the result code is checked, so it is called for cancelled captures too,
        // and for any request code.
        String path = PhotoUtility.onPhotoTaken(this, photoUri);
        // Finishing without setResult leaves the caller with RESULT_CANCELED.
        if (resultCode != RESULT_OK || TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        paths.add(path);
        showPaths();
        // send in camera mode takes paths.get(0) without looking at the check, so the check only
        // shows what will be sent.
        list.setItemChecked(0, true);
    }

    private void send() {
        Intent data = new Intent();
        if (camera) {
            // With no photo yet, the send button does nothing and the screen stays open.
            if (paths.isEmpty()) {
                return;
            }
            data.putExtra("ImagePath", paths.get(0));
            data.putExtra("isSendOrigin", origin.isChecked());
        } else {
            ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
            // A position that was never checked reads as false here.
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < paths.size(); i++) {
                if (checked.get(i)) {
                    ImageItem item = new ImageItem();
                    item.imagePath = paths.get(i);
                    selected.add(item);
                }
            }
            // If nothing is checked, the screen stays open and no result is set.
            if (selected.isEmpty()) {
                return;
            }
            data.putExtra("selectedImageItem", selected);
            data.putExtra("isOrigin", origin.isChecked());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
