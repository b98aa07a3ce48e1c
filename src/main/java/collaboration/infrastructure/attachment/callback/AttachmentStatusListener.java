package collaboration.infrastructure.attachment.callback;

import collaboration.infrastructure.attachment.models.Attachment;

import java.util.Date;

/**
 * Hears how an attachment's download or upload goes: its progress in percent, then its end.
 */
public interface AttachmentStatusListener {
    void onPublishProgress(int progress, Attachment attachment);

    void completed(Attachment attachment, boolean isSucceeded);

    void completed(Attachment attachment, boolean isSucceeded, Date uploadDate);
}
