/*
 * Shows one image full-screen with pinch zoom, taking its source from the intent as a local file
 * path, a preview URL and a full-image URL. onCreate runs initView, initIntent and initImage in
 * that order. initImage picks a source: an existing local file, then the preview URL through
 * BOImageLoader, then either BOImageLoader or the inner AsyncDownloadTask for the full image. The
 * download task writes to a "_tmp" file beside _imagePath, copies it over _imagePath and reports
 * back through AsyncDownloadTaskListner on the UI thread. The "original" button re-downloads the
 * full image when its known size is well above the local file's size.
 */
package collaboration.infrastructure.ui;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.StorageUtility;
import android.common.threads.BOAsyncTask;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import collaboration.infrastructure.ui.images.BOImageLoader;
import collaboration.infrastructure.ui.images.OnLoadImageCompleted;
import collaboration.infrastructure.ui.util.ImageUtils;
import collaboration.infrastructure.ui.view.LoadingView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Byte size of the original image from the "originSize" extra, 0 when absent; compared with
     * the local file length to decide whether the original button is shown.
     */
    private int _originSize;
    private String _imageUrl;
    /**
     * Local destination of the image; sibling files named with "_preview" and "_tmp" suffixes are
     * derived from it.
     */
    private String _imagePath;
    private String _previewUrl;
    private boolean _useImageLoader;
    private TextView originBtn;
    private ImageView saveBtn;
    private View gestureGroup;

    private ImageViewTouch gestureImageView;
    /**
     * Screen size in pixels, passed as bounds when large local files are decoded for display.
     */
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView adds content, so this comes
        // before super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_image_detail);

        // initImage reads both the views and the intent fields, so it has to run after initView
        // and initIntent.
        initView();
        initIntent();
        initImage();
    }

    private void initView() {
        gestureImageView = ((ImageViewTouch) findViewById(R.id.image));
        // FIT_IF_BIGGER scales down only images larger than the view; small images keep their
        // natural size.
        gestureImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        gestureImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {

            @Override
            public void onSingleTapConfirmed() {
                // A single tap anywhere on the image closes the viewer.
                finish();
            }
        });
        gestureGroup = findViewById(R.id.gesture_group);
        width = DensityUtils.getScreenWidth(this);
        height = DensityUtils.getScreenHeight(this);
        saveBtn = (ImageView) findViewById(R.id.gesture_image_down);
        saveBtn.setOnClickListener(this);
        originBtn = (TextView) findViewById(R.id.gesture_image_is_origin);
        originBtn.setOnClickListener(this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        _previewUrl = intent.getStringExtra("previewUrl");
        _imageUrl = intent.getStringExtra("imageUrl");
        _imagePath = intent.getStringExtra("imagePath");
        _originSize = intent.getIntExtra("originSize", 0);
        _useImageLoader = intent.getBooleanExtra("useImageLoader", false);
    }


    /**
     * Returns early when the full local file exists. Otherwise it shows a "_preview" file, if one
     * exists, as a placeholder and then starts a network load.
     */
    private void initImage() {
        if (!TextUtils.isEmpty(_imagePath)) {
            File f = new File(_imagePath);
            if (f.exists()) {
                BOImageLoader.getInstance().DisplayLocalLargeFile(_imagePath, gestureImageView, width, height);
                // Example: originSize 500000 and a local file of 300000 bytes gives 200000 >
                // 102400, so the button shows. With originSize 0 the difference is negative and
                // the button stays hidden.
                long originRquestSize = f.length();
                // Offer the original only when it is more than 100 KB larger than the local copy
                if (_originSize - originRquestSize > 100 * 1024) {
                    originBtn.setVisibility(View.VISIBLE);
                } else {
                    originBtn.setVisibility(View.GONE);
                }
                saveBtn.setVisibility(View.VISIBLE);
                showProgressBar(false);
                return;
            }

            // The preview is only a placeholder; control still falls through to the network load
            // below.
            f = new File(_imagePath + "_preview");
            if (f.exists()) {
                BOImageLoader.getInstance().DisplayLocalFile(_imagePath + "_preview", gestureImageView);
            }
        }

        // The preview-URL path needs all three values, because its callback saves the bitmap to
        // _imagePath. Otherwise the full URL is loaded directly.
        if (!TextUtils.isEmpty(_previewUrl) && !TextUtils.isEmpty(_imageUrl) && !TextUtils.isEmpty(_imagePath)) {
            displayBigPic();
        } else {
            if (_useImageLoader) {
                loadImageByImageLoader(_imageUrl);
            } else {
                loadImageByTask();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a second tap that arrives too soon after the first, so a double tap cannot start
        // two saves or two downloads.
        if (Utils.isFastDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.gesture_image_down) {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ImageUtils.downImageToLocation(this, _imageUrl, _imagePath, gestureImageView);
                } else {
                    Toast.makeText(this, R.string.no_external_storage_cannot_save, Toast.LENGTH_SHORT).show();
                }
                // Re-enables the save button on both branches, but not when the save throws.
                v.setEnabled(true);
            } catch (Exception e) {
                Toast.makeText(this, R.string.save_picture_failure, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.gesture_image_is_origin) {
            showProgressBar(true);

            // refresh=true makes the task download again even though _imagePath already exists,
            // replacing the local copy with the original.
            AsyncDownloadTask download = new AsyncDownloadTask(ImageDetailActivity.this, DirectoryConfiguration.getAccessToken(ImageDetailActivity.this), true,
                    new AsyncDownloadTaskListner() {
                        @Override
                        public void completed() {
                            showProgressBar(false);
                            // Shows the file just copied to _imagePath. The button is hidden
                            // because the original is now local.
                            DisplayLocalImage(_imagePath);
                            originBtn.setVisibility(View.GONE);
                        }

                        @Override
                        public void failed() {
                            showProgressBar(false);
                            Toast.makeText(ImageDetailActivity.this, getResources().getString(R.string.network_image_loading_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
            download.execute();
        }
    }

    /**
     * Loads the preview URL, writes the decoded bitmap to _imagePath, then applies the same 100 KB
     * size rule as initImage to the file just written.
     */
    private void displayBigPic() {
        showProgressBar(true);
        BOImageLoader.getInstance().DisplayImage(_previewUrl, gestureImageView, new OnLoadImageCompleted() {
            @Override
            public void OnLoadImageCompleted(View view, Bitmap bitmap) {
                showProgressBar(false);
                gestureImageView.setImageBitmap(bitmap);
                saveBtn.setVisibility(View.VISIBLE);

                // Overwrites _imagePath with a JPEG of the preview, so the size check below
                // measures that re-encoded file rather than anything downloaded earlier.
                saveImage(bitmap);
                File f = new File(_imagePath);
                if (f.exists()) {
                    long originRquestSize = f.length();
                    if (_originSize - originRquestSize > 100 * 1024) {
                        originBtn.setVisibility(View.VISIBLE);
                    } else {
                        originBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void OnLoadImageFailed() {
                showProgressBar(false);
                saveBtn.setVisibility(View.GONE);
                gestureImageView.setImageResource(R.drawable.image_load_fail);
            }
        });
    }

    /**
     * Loads the URL through BOImageLoader without writing it to _imagePath; failure shows the fail
     * drawable and hides the save button.
     */
    private void loadImageByImageLoader(String imageUrl) {
        showProgressBar(true);
        gestureGroup.setVisibility(View.VISIBLE);
        BOImageLoader.getInstance().DisplayImage(imageUrl, gestureImageView, new OnLoadImageCompleted() {
            @Override
            public void OnLoadImageCompleted(View view, Bitmap bitmap) {
                showProgressBar(false);
                gestureImageView.setImageBitmap(bitmap);
                saveBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnLoadImageFailed() {
                showProgressBar(false);
                gestureImageView.setImageResource(R.drawable.image_load_fail);
                saveBtn.setVisibility(View.GONE);
            }
        });
    }

    private void loadImageByTask() {
        showProgressBar(true);
        // refresh=false lets the task report success at once, without network access, when
        // _imagePath already exists.
        AsyncDownloadTask download = new AsyncDownloadTask(ImageDetailActivity.this, DirectoryConfiguration.getAccessToken(ImageDetailActivity.this), false,
                new AsyncDownloadTaskListner() {
                    @Override
                    public void completed() {
                        showProgressBar(false);
                        DisplayLocalImage(_imagePath);
                        saveBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void failed() {
                        showProgressBar(false);
                        Toast.makeText(ImageDetailActivity.this, getResources().getString(R.string.network_image_loading_failed), Toast.LENGTH_SHORT).show();

                        gestureImageView.setImageResource(R.drawable.image_load_fail);
                        saveBtn.setVisibility(View.GONE);
                    }
                });
        download.execute();
    }

    /**
     * Writes the bitmap to _imagePath as JPEG at quality 100, replacing any existing file. A
     * missing directory only prints a stack trace, and the stream is closed in finally.
     */
    private void saveImage(Bitmap bitmap) {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(_imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes the gesture area visible and decodes the file bounded by the screen size; each step is
     * skipped if its view was not found.
     */
    private void DisplayLocalImage(String path) {
        if (gestureGroup != null)
            gestureGroup.setVisibility(View.VISIBLE);
        if (gestureImageView != null)
            BOImageLoader.getInstance().DisplayLocalLargeFile(path, gestureImageView, width, height);
    }

    class ImageLoadedListener implements OnLoadImageListener {

        @Override
        public void didFinishedLoadingImage() {
            showProgressBar(false);
            originBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the shared LoadingView overlay. Each load path pairs a show with a hide in
     * both of its callbacks.
     */
    final void showProgressBar(boolean isshow) {
        if (isshow) {
            LoadingView.showEmpty(this, this);
        } else {
            LoadingView.dismiss();
        }
    }

    interface OnLoadImageListener {
        void didFinishedLoadingImage();
    }

    @Override
    protected void onDestroy() {
        // Replaces the layout with an empty one before destruction, which detaches the image view
        // from the window.
        setContentView(R.layout.view_null);
        super.onDestroy();
    }

    public interface AsyncDownloadTaskListner {
        void completed();

        void failed();
    }

    /**
     * Downloads _imageUrl in the background, sending the AccessToken header, and stores it at
     * _imagePath. URL and path are copied from the activity at construction, so later changes to
     * those fields do not affect a running task.
     */
    public class AsyncDownloadTask extends BOAsyncTask<Object, Integer, Void> {

        private String _imageUrl;
        private String _imagePath;
        private String _accessToken;
        private ImageDetailActivity _activity;
        /**
         * The only result flag. doInBackground sets it, and onPostExecute reads it on the UI
         * thread to choose completed() or failed().
         */
        private boolean _success;
        AsyncDownloadTaskListner _listner;
        private boolean _refresh;

        public AsyncDownloadTask(
                ImageDetailActivity activity, String accessToken, boolean refresh, AsyncDownloadTaskListner listner) {
            _activity = activity;
            _imageUrl = _activity._imageUrl;
            _imagePath = _activity._imagePath;
            _accessToken = accessToken;
            _listner = listner;
            _success = false;
            _refresh = refresh;
        }

        @Override
        protected Void doInBackground(Object... params) {
            try {
                // Without a destination path there is nowhere to save, so the listener receives failed().
                if (_imagePath == null) {
                    return null;
                }

                // Without refresh, an existing destination file counts as success and nothing is
                // downloaded.
                if (!_refresh) {
                    File f = new File(_imagePath);
                    if (f.exists()) {
                        _success = true;
                        return null;
                    }
                }

                String tmpDownloadFilePath = _imagePath + "_tmp";
                File tmpDownloadFileHandler = new File(tmpDownloadFilePath);

                // Deletes any leftover temporary file from an earlier attempt before writing a new
                // one.
                if (tmpDownloadFileHandler.exists()) {
                    tmpDownloadFileHandler.delete();
                }

                downloadByHttpGet(_imageUrl, tmpDownloadFilePath, _accessToken);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Any path that did not set _success reports failure: a null path, an empty URL, a
            // non-200 response or an exception.
            if (_success) {
                if (_listner != null) _listner.completed();
            } else {
                if (_listner != null) _listner.failed();
            }
        }

        /**
         * Streams the response body into filePath. Only after the whole body is written is it
         * copied over _imagePath, so a broken transfer leaves the destination file untouched.
         */
        private void downloadByHttpGet(String url, String filePath, String accessToken) throws IOException {
            // An empty URL returns without setting _success, so the listener receives failed().
            if (TextUtils.isEmpty(url)) return;

            HttpURLConnection connection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                URL httpUrl = new URL(url);
                connection = (HttpURLConnection) httpUrl.openConnection();
                connection.addRequestProperty("AccessToken", accessToken);
                // Asks the server for an uncompressed body, so the bytes read are written to the
                // file as they arrive.
                connection.addRequestProperty("Accept-Encoding", "identity");
                connection.setConnectTimeout(20 * 1000);
                // Only status 200 is handled; any other code leaves _success false.
                if (connection.getResponseCode() == 200) {
                    is = new BufferedInputStream(connection.getInputStream());
                    os = new FileOutputStream(filePath);
                    byte[] buffer = new byte[1024];
                    int len;

                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();

                    // Copies from the temporary file to the destination and then removes the
                    // temporary file.
                    File tmpFile = new File(filePath);
                    File destFile = new File(_imagePath);
                    StorageUtility.copyFile(tmpFile, destFile);
                    tmpFile.delete();

                    _success = true;
                }
            } catch (Exception e) {
            } finally {
                // Closes streams and the connection on every path; an IOException from close
                // propagates to doInBackground, which catches it.
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
                if (connection != null)
                    connection.disconnect();
            }
        }
    }
}
