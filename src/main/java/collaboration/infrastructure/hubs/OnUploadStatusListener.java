package collaboration.infrastructure.hubs;

import android.common.Guid;

/** Progress and end of an UploadFile; called on the main thread. */
public interface OnUploadStatusListener {
    void uploadProgress(int progress);

    /** id is the file's id on the hub when succedded. */
    void uploadCompleted(boolean succedded, Guid id);
}
