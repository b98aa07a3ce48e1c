/*
 * Shows a GIF attachment from a wish log entry inside a chat cell. setMessageObject resets the
 * view to a placeholder, records the attachment id and asks AttachmentManager to fetch the file,
 * with this cell as the delegate. When the load callback arrives, the file is shown only if its id
 * still matches the recorded one, so a cell rebound to another entry ignores late results. A
 * failed load puts the placeholder back, and the upload and progress callbacks are left empty.
 */
package mimeno.wishingwell.ui.cells;

import android.common.Guid;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import collaboration.infrastructure.attachment.models.Attachment;
import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.ui.R;
import mimeno.wishingwell.ui.utils.AttachmentManager;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class ChatGifCell extends BaseCell implements AttachmentManager.FileLoaderDelegate {

    private GifImageView gifImageView;
    /**
     * Id of the attachment last bound. fileDidLoaded compares against it to drop results meant for
     * an earlier binding.
     */
    private Guid attachmentId;

    public ChatGifCell(Context context) {
        super(context);
    }

    @Override
    public View onCreateCellView(Context context, View parent) {
        View rootView = View.inflate(context, R.layout.layout_chat_gif_cell,null);
        return rootView;
    }

    @Override
    public void onCellViewCreated(Context context,View rootView) {
        gifImageView = (GifImageView)rootView.findViewById(R.id.chat_cell_gif_view);
    }

    @Override
    public void setMessageObject(Guid wishId, final WishLog wishLog) {
        super.setMessageObject(wishId, wishLog);
        if (!Guid.isNullOrEmpty(wishId) && wishLog != null)
        {
            // The placeholder is set first so a reused cell does not keep showing the previous GIF
            // while the new file loads.
            gifImageView.setImageResource(R.drawable.default_image);
            Attachment attachment = WishLog.deserializeAttachment(wishLog);
            attachmentId = attachment.id;
            AttachmentManager.getInstance().loadFile(getContext(), wishId, attachment, true, false, this);
        }
    }

    @Override
    public void fileUploadProgressChanged(String filePath, float progress) {

    }

    @Override
    public void fileDidUploaded(String filePath, Guid attachmentId) {

    }

    @Override
    public void fileDidFailedUpload(String filePath) {

    }

    @Override
    public void fileDidLoaded(final Guid id, String filePath, final File finalFile, int requestId) {
        // Runs through the view's message queue after a 50 ms delay, so the image is set on the UI
        // thread. The id check happens at run time, after any rebinding in between.
        gifImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (id.equals(attachmentId)) {
                    gifImageView.setImageURI(Uri.fromFile(finalFile));
                }
            }
        },50);
    }

    @Override
    public void fileDidFailedLoad(Guid id, String filePath, int canceled) {
        gifImageView.post(new Runnable() {
            @Override
            public void run() {
                // No id check here, so a failure for any request puts the placeholder back.
                gifImageView.setImageResource(R.drawable.default_image);
            }
        });
    }

    @Override
    public void fileLoadProgressChanged(String filePath, float progress) {

    }
}
