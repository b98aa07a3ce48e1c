package collaboration.infrastructure.attachment.models;

/**
 * What an attachment holds, as its MIME type tells (see Attachment.getType).
 */
public enum AttachmentType {
    IMAGE, GIF, RECORD, LOCATION, AUDIO, FILE, VIDEO, SKYPE, UNKNOWN
}
