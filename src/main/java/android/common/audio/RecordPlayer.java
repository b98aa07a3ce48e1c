/*
 * Wraps one MediaPlayer and the record it plays: playRecord releases the previous player, then
 * prepares a new one synchronously on the calling thread and starts it, and release clears both.
 * The listener is told of the record when it finishes or fails to start; release never calls the
 * listener, so a record stopped by release or by another playRecord gets no callback from this
 * class.
 */
package android.common.audio;

import android.common.Guid;
import android.common.log.Logger;
import android.media.MediaPlayer;

/**
 * Plays one voice record at a time: playing a record stops the one playing. The listener hears when
 * a record ends.
 */
public class RecordPlayer {
    public interface OnRecordPlayCompleted {
        void playCompleted(Record record);
    }

    public static class Record {
        private final Guid id;
        private final String path;

        public Record(Guid id, String path) {
            this.id = id;
            this.path = path;
        }

        public Guid getId() {
            return id;
        }
    }

    private final OnRecordPlayCompleted listener;
    private MediaPlayer player;
    private Record current;

    public RecordPlayer(OnRecordPlayCompleted listener) {
        this.listener = listener;
    }

    public Record getCurrentPlayRecord() {
        return current;
    }

    public boolean isPlaying() {
        return current != null;
    }

    public void playRecord(final Record record) {
        release();
        current = record;
        player = new MediaPlayer();
        try {
            player.setDataSource(record.path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Release comes before the listener call, so inside playCompleted isPlaying is
                    // already false and getCurrentPlayRecord is null.
                    release();
                    if (listener != null) {
                        listener.playCompleted(record);
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Logger.error("RecordPlayer", "Failed to play " + record.path, e);
            // A failed start is reported like a finished record, so the caller can reset its state
            // the same way.
            release();
            if (listener != null) {
                listener.playCompleted(record);
            }
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        current = null;
    }
}
