/*
 * Covers screens opened from shared helpers, each started from a bare host activity with no
 * backend or sign-in: the in-app browser, the chooser for opening an Office file, and the photo
 * capture hop. The tests follow the intent chain. Each reads the caller's started intent from its
 * shadow, builds the next activity from it, and checks what that activity starts in turn.
 */
package collaboration.infrastructure.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import collaboration.infrastructure.ui.util.OfficeUtil;
import collaboration.infrastructure.ui.util.PhotoUtility;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SharedScreensTest {

    /**
     * A plain platform activity serves as the caller, whose started intents its shadow records.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The in-app browser loads the given page under the given title. */
    @Test
    public void insideWebLoadsUrlWithTitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InsideWebActivity.class)
                .putExtra("Url", "http://www.company.example/help").putExtra("Title", "Help").putExtra("WithDefaultTitle", true);
        InsideWebActivity activity = Robolectric.buildActivity(InsideWebActivity.class, intent).setup().get();
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so the load is
        // checked without any network.
        assertEquals("http://www.company.example/help", shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl());
        // The Title extra appears on the title bar's text button.
        assertEquals("Help", activity.getTitleBar().getTitleTextButton().getText().toString());
    }

    /** An Office file opens the three ways to open it; the online preview shows the file of the task log. */
    @Test
    public void officeFileOffersOfficeOtherAppsAndOnlinePreview() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.docx");
        // Created empty, so a real file exists at the path handed to openFile.
        new FileOutputStream(file).close();
        Activity host = host();
        Guid taskId = Guid.newGuid();
        Guid logId = Guid.newGuid();
        // The task id, the log id and IdType.Task travel through the chooser into the preview
        // intent checked below.
        OfficeUtil.openFile(host, file.getAbsolutePath(), "report.docx", OfficeUtil.DOCX_FILE_TYPE, true, taskId, logId, OfficeUtil.IdType.Task);

        OpenFileStyleActivity choices = Robolectric.buildActivity(OpenFileStyleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // For the DOCX type the recommended button carries the matching app label, and the
        // other-apps choice is visible.
        assertEquals(choices.getString(R.string.open_by_microsoft_word), ((Button) choices.findViewById(R.id.open_with_recommend)).getText().toString());
        assertEquals(View.VISIBLE, choices.findViewById(R.id.other_apps).getVisibility());
        choices.findViewById(R.id.online_preview).performClick();

        // Online preview starts the preview screen with the task id as id, the log id as logId and
        // the display name as name.
        Intent preview = shadowOf(choices).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(taskId, preview.getSerializableExtra("id"));
        assertEquals(logId, preview.getSerializableExtra("logId"));
        assertEquals("report.docx", preview.getStringExtra("name"));
    }

    /** Taking a photo opens the camera with the file the photo goes to. */
    @Test
    public void takePhotoStartsCameraWithOutputUri() {
        Activity host = host();
        // takePhoto returns the output URI up front and starts the capture screen for a result.
        // That screen forwards the same URI to the system camera as EXTRA_OUTPUT, which is where
        // the camera writes the photo.
        Uri uri = PhotoUtility.takePhoto(host);
        Intent take = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(TakePhotoActivity.class.getName(), take.getComponent().getClassName());

        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class, take).setup().get();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(uri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
