package com.garmedor.taskforce;

/**
 * The same file name and MIME type rules as the shared attachments', under the name the task and
 * wish screens use.
 */
public class AttachmentExtension extends collaboration.infrastructure.attachment.models.AttachmentExtension {
}
