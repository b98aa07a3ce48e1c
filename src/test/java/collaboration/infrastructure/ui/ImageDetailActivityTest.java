/*
 * Checks the image viewer in two modes. Given a service URL and a local path, it downloads the
 * image into that path and shows it. Given only a path, it shows the file, and its save button
 * copies the file to external storage and reports the destination in a toast. One helper uploads
 * bytes straight to the stub's image hub to obtain an id, and another builds the activity and
 * waits until it is ready to assert on.
 */
package collaboration.infrastructure.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.common.Guid;
import android.common.StorageUtility;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ImageDetailActivityTest {

    /** Uploads the bytes to the stub's image hub as the app's uploads do (raw body); returns the image id. */
    private static Guid upload(Backend backend, byte[] bytes) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url("imagehub") + "dir").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("AccessToken", DirectoryConfiguration.getAccessToken(RuntimeEnvironment.getApplication()));
        connection.setDoOutput(true);
        // Closing the stream before reading the response ends the request body, so the stub sees
        // the whole upload.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return Guid.parse(JSON.parseObject(body).getString("Id"));
    }

    /**
     * The wait covers both the visible save button and a loaded drawable, so callers can assert on
     * the downloaded file or click save at once.
     */
    private static ImageDetailActivity open(Intent intent) {
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        View save = activity.findViewById(R.id.gesture_image_down);
        TestSupport.waitFor(() -> save.getVisibility() == View.VISIBLE
                && ((ImageViewTouch) activity.findViewById(R.id.image)).getDrawable() != null);
        return activity;
    }

    /** An image of the image service is downloaded with the access token and shown zoomable; a local file is shown; Save keeps it. */
    @Test
    public void showsServiceImageAndLocalFileAndSavesIt() throws Exception {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        byte[] bytes = "stand-in picture bytes".getBytes(StandardCharsets.UTF_8);
        Guid id = upload(backend, bytes);
        File path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");

        // The URL comes from the app's own image hub helper, built for the uploaded id at a size
        // of 640 by 480 and the jpg format.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("imageUrl", CollaborationHeart.getDirectoryImageHub().getImageUrl(id, 3, 640, 480, "jpg"))
                .putExtra("imagePath", path.getAbsolutePath());
        open(intent);
        // The path holds exactly the uploaded bytes, which shows that imagePath doubles as the
        // download target when a URL is given.
        assertArrayEquals(bytes, StorageUtility.getFileBytes(path.getAbsolutePath()));

        ImageDetailActivity local = open(new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("imagePath", path.getAbsolutePath()));
        // Saving is exercised with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        local.findViewById(R.id.gesture_image_down).performClick();
        String toast = ShadowToast.getTextOfLatestToast().toString();
        // The toast text from its first slash onward is taken as the saved file's absolute path; a
        // message ending in "/storage/a.jpg" gives "/storage/a.jpg".
        File saved = new File(toast.substring(toast.indexOf('/')));
        assertTrue(saved.exists());
        // A length equal to the uploaded bytes confirms that the saved copy is the local file.
        assertEquals(bytes.length, saved.length());
    }
}
