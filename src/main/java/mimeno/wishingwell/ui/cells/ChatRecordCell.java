/*
 * Shows a voice-recording attachment of a wish log entry as a play button whose width grows with
 * the clip length. setMessageObject sets the duration, width and animation state, and asks
 * AttachmentManager to download the file. onClick plays it through this cell's RecordPlayer only
 * once the file exists in the wish attachment folder. Starting playback registers the
 * BOAudioManager sensor listener and starts the animation; playCompleted undoes both, and
 * detaching from the window releases a player that is still playing.
 */
package mimeno.wishingwell.ui.cells;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.Guid;
import android.common.audio.RecordPlayer;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import mimeno.wishingwell.model.WishLog;
import mimeno.wishingwell.ui.R;
import mimeno.wishingwell.ui.utils.AttachmentManager;

import collaboration.infrastructure.AudioManager.BOAudioManager;
import collaboration.infrastructure.attachment.models.Attachment;
import collaboration.infrastructure.ui.download.AttachmentDirectory;
import collaboration.infrastructure.ui.util.TextSizeFormatUtil;
import collaboration.infrastructure.ui.view.PlayRecordView;
import collaboration.infrastructure.utilities.LoginConfiguration;

import java.io.File;

public class ChatRecordCell extends BaseCell implements View.OnClickListener, RecordPlayer.OnRecordPlayCompleted, AttachmentManager.FileLoaderDelegate {
    private Guid wishId;

    private Attachment attachment;

    private PlayRecordView playRecordView;

    private RecordPlayer _player;

    private BOAudioManager _boAudioManager;

    public ChatRecordCell(Context context) {
        super(context);
        // Casts the context, so the cell must be created with an Activity context.
        _boAudioManager = new BOAudioManager((Activity)context);
    }

    @Override
    public View onCreateCellView(Context context, View parent) {
        // The cell is its own completion listener, so playCompleted fires when this player
        // finishes.
        this._player = new RecordPlayer(this);
        playRecordView = new PlayRecordView(context);
        playRecordView.setOnClickListener(this);
        TextSizeFormatUtil.setTitleSize(LoginConfiguration.getDefaultTextSize(context),playRecordView.textView);
        return playRecordView;
    }

    @Override
    public void onCellViewCreated(Context context,View rootView) {

    }

    @Override
    public void setMessageObject(Guid wishId, WishLog wishLog) {
        super.setMessageObject(wishId, wishLog);
        if (!Guid.isNullOrEmpty(wishId) && wishLog != null)
        {
            this.wishId = wishId;
            attachment = WishLog.deserializeAttachment(wishLog);
            if (attachment != null) {
                // Restores the playing animation when the cell is bound to the clip the player is
                // currently playing; otherwise it shows the idle frame.
                if (_player.getCurrentPlayRecord() != null
                        && attachment.id.equals(_player.getCurrentPlayRecord().getId())) {
                    playRecordView.startCustomAnimation(R.drawable.ic_moment_record_animation);
                } else {
                    playRecordView.endCustomAnimation(R.drawable.moment_play_record_2);
                }
                // The attachment duration is in seconds, while the view and the width calculation
                // take milliseconds.
                playRecordView.setDuration((long) attachment.duration * 1000L);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playRecordView.getLayoutParams();
                layoutParams.width = computeRecordViewLength((long) attachment.duration * 1000L);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                playRecordView.setLayoutParams(layoutParams);
                if (attachment != null) {
                    // The download is requested so the file exists locally when onClick checks for
                    // it. The delegate callbacks here stay empty.
                    AttachmentManager.getInstance().loadFile(getContext(), wishId, attachment, true, false, this);
                }
            }
        }
    }

    /**
     * Width in pixels is 80 dp plus a share of the remaining width for each second. That share is
     * the screen width minus 180 dp, divided over 60 seconds. Seconds come from integer division,
     * so 1999 ms counts as 1. For example, on a 1080 px screen at 3 px per dp: 1080 − 150 − 240 −
     * 150 = 540, which is 9 px per second, so a 10 s clip gets 90 + 240 = 330 px.
     */
    private int computeRecordViewLength(long duration){
        int screenWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(50);
        int standardRecordWidth = DensityUtils.dp2px(80);
        return (int) ((screenWidth - standardRecordWidth - DensityUtils.dp2px(50)) * 1.0 /60 * (duration / 1000) + standardRecordWidth) ;
    }

    @Override
    public void fileUploadProgressChanged(String filePath, float progress) {

    }

    @Override
    public void fileDidUploaded(String filePath, Guid attachmentId) {

    }

    @Override
    public void fileDidFailedUpload(String filePath) {

    }

    @Override
    public void fileDidLoaded(Guid id, String filePath, File finalFile, int requestId) {

    }

    @Override
    public void fileDidFailedLoad(Guid id, String filePath, int canceled) {

    }

    @Override
    public void fileLoadProgressChanged(String filePath, float progress) {

    }

    @Override
    public void onClick(View v) {
        if (v == playRecordView && !Guid.isNullOrEmpty(wishId) && attachment != null)
        {
            String path = AttachmentDirectory.getWishingWishAttachmentPath(wishId, attachment.id.toString());
            // Plays only a file that is already downloaded; taps before the download finishes do
            // nothing.
            if (new File(path).exists())
            {
                _player.playRecord(new RecordPlayer.Record(attachment.id, path));
                _boAudioManager.registerSensorListener();
                playRecordView.startCustomAnimation(R.drawable.ic_moment_record_animation);
            }
        }
    }

    @Override
    public void playCompleted(RecordPlayer.Record record) {
        // Returns to the idle frame and stops the sensor listening registered in onClick.
        playRecordView.endCustomAnimation(R.drawable.moment_play_record_2);
        _boAudioManager.unregisterSensorListener();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A player that is still playing is released when the cell leaves the window.
        if (_player.isPlaying())
        {
            _player.release();
        }
    }
}
