package collaboration.infrastructure.ui.download;

import android.common.Guid;
import android.webkit.MimeTypeMap;

import collaboration.infrastructure.CollaborationHeart;

import java.io.File;

/**
 * Where the signed-in user's attachments are kept on the device: one folder per talk, task or
 * wish, each attachment a file named by its id (an image's preview beside it, "_preview").
 */
public class AttachmentDirectory {

    public static String getTalkTimeAttachmentDir(Guid talkId) {
        return directory("TalkTime", talkId);
    }

    public static String getTalkTimeAttachmentPath(Guid talkId, String fileName) {
        return new File(getTalkTimeAttachmentDir(talkId), fileName).getAbsolutePath();
    }

    public static String getTaskForceAttachmentPath(Guid taskId, String fileName) {
        return new File(directory("TaskForce", taskId), fileName).getAbsolutePath();
    }

    public static String getWishingWishAttachmentPath(Guid wishId, String fileName) {
        return new File(directory("WishingWell", wishId), fileName).getAbsolutePath();
    }

    /** A wish attachment saved for the user to keep, named by its id and its type's extension. */
    public static String getWWAttachmentPath(Guid attachmentId, String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String name = extension == null ? attachmentId.toString() : attachmentId + "." + extension;
        return new File(CollaborationHeart.getUserStorage().getExternalPath("WishingWell"), name).getAbsolutePath();
    }

    private static String directory(String module, Guid id) {
        File directory = new File(CollaborationHeart.getUserStorage().getInternalPath(module), id.toString());
        directory.mkdirs();
        return directory.getAbsolutePath();
    }
}
