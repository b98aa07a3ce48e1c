package collaboration.infrastructure.attachment.models;

import android.webkit.MimeTypeMap;

import collaboration.infrastructure.R;

/**
 * File names and MIME types: the type a file's extension stands for, and the icon a file of a type
 * shows with.
 */
public class AttachmentExtension {

    /** The MIME type of the file's extension (any letter case); application/octet-stream if unknown. */
    public static String getMimeType(String fileName) {
        String type = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        }
        return type == null ? "application/octet-stream" : type;
    }

    /** The icon of a file of this type, darker once the file is on the device. */
    public static int getTypeIconResourceId(String mimeType, boolean downloaded) {
        String mime = mimeType == null ? "" : mimeType.toLowerCase();
        if (mime.startsWith("image/")) {
            return downloaded ? R.drawable.file_type_image_done : R.drawable.file_type_image;
        }
        if (mime.startsWith("audio/") || mime.startsWith("video/")) {
            return downloaded ? R.drawable.file_type_media_done : R.drawable.file_type_media;
        }
        if (mime.startsWith("text/") || mime.equals("application/pdf") || mime.contains("word")
                || mime.contains("excel") || mime.contains("sheet") || mime.contains("powerpoint")
                || mime.contains("presentation")) {
            return downloaded ? R.drawable.file_type_document_done : R.drawable.file_type_document;
        }
        return downloaded ? R.drawable.file_type_other_done : R.drawable.file_type_other;
    }
}
