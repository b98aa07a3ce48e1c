package collaboration.infrastructure.messagecallback;

import android.common.Guid;

import java.util.Date;

/**
 * Hears how sending a message (or task log) goes: shown before it is sent, then sent or failed.
 */
public interface OnSendingCompleted {
    void onPreview(Object message);

    void onSendSuccessful(Guid id, Date timestamp, Object message);

    void onSendFailed(Guid id, Object message);
}
