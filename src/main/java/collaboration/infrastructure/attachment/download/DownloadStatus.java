package collaboration.infrastructure.attachment.download;

/**
 * Whether an attachment's file is on the device, being fetched, or not fetched.
 */
public enum DownloadStatus {
    DOWNLOADED, DOWNLOADING, NOTDOWNLOAD
}
