package collaboration.infrastructure.attachment.models;

/**
 * A file sent with a message, task log or wish: its name, MIME type and size in bytes. (The
 * members OfficeUtil reads; TalkTime's attachment work owns this class.)
 */
public class Attachment {
    public String name;
    public String mimeType;
    public long size;
}
