package mimeno.wishingwell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import collaboration.common.view.ui.AudioRecordingView;
import collaboration.common.view.ui.OnRecordCompletedListener;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.attachment.models.AttachmentType;
import collaboration.infrastructure.ui.view.LocationView;
import collaboration.infrastructure.utilities.DirectoryConfiguration;
import mimeno.stub.Backend;
import mimeno.testing.TestSupport;
import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.ui.R;
import mimeno.wishingwell.ui.WWLogActivity;
import mimeno.wishingwell.ui.adapter.WWLogAdapter;
import mimeno.wishingwell.ui.cells.BaseCell;
import mimeno.wishingwell.ui.utils.MessagesController;

@RunWith(RobolectricTestRunner.class)
public class WWLogPostTest {
    @After
    public void settle() {
        WishingWellTesting.settle();
    }


    private static WishLog last(WWLogAdapter adapter) {
        return adapter.getItem(adapter.getCount() - 1);
    }

    /** Waits until the newest row is a log the service took, of the attachment type (null: a text). */
    private static Attachment waitSent(WWLogAdapter adapter, AttachmentType type) {
        TestSupport.waitFor(() -> last(adapter).getSendStatus() == WishLog.SEND_STATUS_SENT
                && (type == null ? WishLog.deserializeAttachment(last(adapter)) == null
                : WishLog.deserializeAttachment(last(adapter)) != null && WishLog.deserializeAttachment(last(adapter)).type == type));
        return WishLog.deserializeAttachment(last(adapter));
    }

    /** The cell of the adapter's row, as the list shows it. */
    private static View cellView(WWLogActivity activity, WWLogAdapter adapter, int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ViewGroup row = (ViewGroup) adapter.getView(position, null, list);
        BaseCell cell = (BaseCell) ((ViewGroup) row.findViewById(R.id.ww_log_item_content)).getChildAt(0);
        return cell.getChildAt(0);
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * The applicant posts a text, an image (uploaded), a location and a voice record; the cells
     * show them: the image opens the viewer and its long press adds it to the wish's materials, the
     * location opens the map.
     */
    @Test
    public void postsLogsAndCellsShowThem() throws Exception {
        TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        WWLogActivity activity = WishingWellTesting.openLog(WishingWellTesting.LEAVE);
        WWLogAdapter adapter = WWLogActivityTest.adapter(activity);
        TestSupport.waitFor(() -> adapter.getCount() == 2);

        ((EditText) activity.findViewById(collaboration.infrastructure.R.id.input_text)).setText("Back on Monday");
        activity.findViewById(collaboration.infrastructure.R.id.input_send).performClick();
        waitSent(adapter, null);
        assertEquals("Back on Monday", last(adapter).getText());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WishingWellTesting.result(activity, 1004, Activity.RESULT_OK, new Intent().putExtra("ImagePath", photo.getPath()));
        Attachment image = waitSent(adapter, AttachmentType.IMAGE);
        Intent place = new Intent().putExtra("Lat", 31.23).putExtra("Lon", 121.47).putExtra("Address", "1 Bund Road");
        WishingWellTesting.result(activity, 85, Activity.RESULT_OK, place);
        assertEquals("1 Bund Road", waitSent(adapter, AttachmentType.LOCATION).address);
        ((LocationView) cellView(activity, adapter, 4)).performClick();
        assertEquals("1 Bund Road", shadowOf(activity).getNextStartedActivity().getStringExtra("Address"));

        Field listener = AudioRecordingView.class.getDeclaredField("recordCompletedListener");
        listener.setAccessible(true);
        File record = file("voice.amr", new byte[]{1, 2, 3, 4});
        ((OnRecordCompletedListener) listener.get(activity.findViewById(R.id.input_view))).sendRecord(record.getPath(), 3f);
        Attachment voice = waitSent(adapter, AttachmentType.RECORD);
        assertEquals(3f, voice.duration, 0);
        assertEquals(6, adapter.getCount());

        View imageView = cellView(activity, adapter, 3);
        TestSupport.waitFor(() -> imageView.performClick() && shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertTrue(viewer.getComponent().getClassName().endsWith("ImageDetailActivity"));
        assertTrue(viewer.getStringExtra("imageUrl").endsWith("/Attachments/" + image.id));
        imageView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView menu = (ListView) dialog.findViewById(R.id.list_menu);
        menu.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> WishingWellTesting.wish(WishingWellTesting.LEAVE).getMaterialsJson().contains(image.id.toString()));
    }

    /** A log the service can't be reached for stays marked failed, shows again with the log, and a tap sends it. */
    @Test
    public void failedLogIsKeptAndSentAgain() {
        Backend backend = TestSupport.backend();
        TestSupport.signIn("alice@acme.example", "alice123");
        Context context = RuntimeEnvironment.getApplication();
        DirectoryConfiguration.setDefaultWishingWellService(context, "http://127.0.0.1:1/wishingwell/");
        MessagesController.getInstance().sendMessageTextOnly(context, WishingWellTesting.LEAVE, "Sent later");
        TestSupport.waitFor(() -> MessagesController.getInstance().getWishLogsFromDb(context, WishingWellTesting.LEAVE).size() == 1);
        DirectoryConfiguration.setDefaultWishingWellService(context, backend.url("wishingwell"));

        WWLogActivity activity = WishingWellTesting.openLog(WishingWellTesting.LEAVE);
        WWLogAdapter adapter = WWLogActivityTest.adapter(activity);
        TestSupport.waitFor(() -> adapter.getCount() == 3);
        assertEquals(WishLog.SEND_STATUS_SEND_FAILED, last(adapter).getSendStatus());
        View row = adapter.getView(2, null, (ListView) activity.findViewById(android.R.id.list));
        row.findViewById(R.id.ww_log_item_failed).performClick();
        waitSent(adapter, null);
        assertEquals("Sent later", last(adapter).getText());
        assertEquals(0, MessagesController.getInstance().getWishLogsFromDb(context, WishingWellTesting.LEAVE).size());
    }
}
