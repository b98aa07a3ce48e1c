/*
 * A compound chat input inflated from view_audio_recording. The constructor wires its buttons,
 * panels and touch handling to a little shared state (systemPhoto, sending, keyboardOpened and the
 * recorder), which the public setters also change. The host sets listeners and actions, passes
 * onActivityResult data to gotFilePath and the gotLocation methods, and brackets each send with
 * sendMessageStart and sendMessageCompleted. Once a size listener has been given, opening or
 * closing a panel re-reports the space left. Holding the record button records AMR audio to a temp
 * file.
 */
package collaboration.common.view.ui;

import android.common.StorageUtility;
import android.Manifest;
import android.app.Activity;
import android.common.ActionBarStyle;
import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import collaboration.common.emoji.Emoji;
import collaboration.common.emoji.OnEmojiSelectedListener;
import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.R;
import collaboration.infrastructure.ui.albumutils.AlbumActivity;
import collaboration.infrastructure.ui.util.PhotoUtility;

import java.io.File;

/**
 * The input of a chat (talk, task log, wish log): a text box with its send button, a hold-to-talk
 * button for voice messages, a panel of animated emoji and a panel of actions. The actions start
 * screens whose answers come to the hosting activity's onActivityResult: the in-app album (1003)
 * and camera (1004), or with system photos the camera (1000, its file told to the photo-taken
 * listener) and the gallery (1001); a file (80) and a location (85), read back with gotFilePath,
 * gotLocationLat and gotLocationAddress. Skype asks the skype listener.
 */
public class AudioRecordingView extends LinearLayout {
    /** The largest file (bytes) that may be sent; 0 for no limit. */
    public long allowedFileMaxSize;
    /** Whether the emoji or action panel is open. */
    public boolean isOpen;

    public interface OnClickSkypeListener {
        void onSkypeType();
    }

    private final EditText input;
    private final Button sendButton;
    private final Button recordButton;
    private final ImageView voiceButton;
    private final View inputPart;
    private final GridView emojiPanel;
    private final View actionPanel;
    private final View locationAction;
    private final View skypeAction;

    /**
     * False until setActions says otherwise, so album and camera open the app's own screens by
     * default.
     */
    private boolean systemPhoto;
    /**
     * True between sendMessageStart and sendMessageCompleted or onActivityResumed; while true,
     * send clicks are ignored.
     */
    private boolean sending;
    /**
     * The last keyboard state the layout listener saw; resize() passes it on to the size listener.
     */
    private boolean keyboardOpened;

    private OnKeyboardOpenedListener keyboardOpenedListener;
    private OnPhotoTakenListener photoTakenListener;
    private OnSendButtonClickedListener sendButtonClickedListener;
    private OnEmojiSelectedListener gifSelectedListener;
    private OnRecordCompletedListener recordCompletedListener;
    private OnClickSkypeListener clickSkypeListener;
    /**
     * Stored by resizeInputViewHeight; while it is null, resize() does nothing.
     */
    private OnInputViewSizeChangedListener sizeChangedListener;

    /**
     * Non-null only while a recording runs; stopRecording uses it to tell whether there is
     * anything to stop.
     */
    private MediaRecorder recorder;
    private String recordPath;
    private long recordStart;

    public AudioRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true makes the layout's views children of this one, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_audio_recording, this, true);
        inputPart = findViewById(R.id.input_part);
        input = (EditText) findViewById(R.id.input_text);
        sendButton = (Button) findViewById(R.id.input_send);
        recordButton = (Button) findViewById(R.id.input_record);
        voiceButton = (ImageView) findViewById(R.id.input_voice);
        emojiPanel = (GridView) findViewById(R.id.input_emoji_panel);
        actionPanel = findViewById(R.id.input_action_panel);
        locationAction = findViewById(R.id.action_location);
        skypeAction = findViewById(R.id.action_skype);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sending && sendButtonClickedListener != null) {
                    sendButtonClickedListener.onClicked(v, input.getText().toString());
                }
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between the text box and the hold-to-talk button. If the record button
                // is hidden, this shows it and hides the text box, or the other way round, and
                // close() shuts any open panel.
                boolean toVoice = recordButton.getVisibility() != VISIBLE;
                recordButton.setVisibility(toVoice ? VISIBLE : GONE);
                input.setVisibility(toVoice ? GONE : VISIBLE);
                close();
            }
        });
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopRecording(true);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled gesture, e.g. one taken over by a parent, discards the
                    // recording.
                    stopRecording(false);
                }
                // Returning true for the down event is what makes the button get the up or cancel
                // that follows.
                return true;
            }
        });
        findViewById(R.id.input_emoji).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(emojiPanel);
            }
        });
        findViewById(R.id.input_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(actionPanel);
            }
        });

        emojiPanel.setAdapter(new EmojiAdapter());
        emojiPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (gifSelectedListener != null) {
                    // The adapter shows the same list, so the grid position is the list index.
                    gifSelectedListener.onEmojiSelected(Emoji.getGifEmojis().get(position));
                }
            }
        });

        findViewById(R.id.action_album).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (systemPhoto) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    activity().startActivityForResult(intent, 1001);
                } else {
                    activity().startActivityForResult(new Intent(getContext(), AlbumActivity.class), 1003);
                }
            }
        });
        findViewById(R.id.action_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (systemPhoto) {
                    // The photo-taken listener gets the Uri that takePhoto returned.
                    Uri uri = PhotoUtility.takePhoto(activity());
                    if (photoTakenListener != null) {
                        photoTakenListener.takePhoto(uri);
                    }
                } else {
                    Intent intent = new Intent(getContext(), AlbumActivity.class);
                    // Opens the same album screen with the camera extra set, answered under 1004
                    // instead of 1003.
                    intent.putExtra("camera", true);
                    activity().startActivityForResult(intent, 1004);
                }
            }
        });
        findViewById(R.id.action_file).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream,
                // which gotFilePath needs to copy it.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                activity().startActivityForResult(intent, 80);
            }
        });
        locationAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity().startActivityForResult(new Intent(getContext(), LocationActivity.class), 85);
            }
        });
        skypeAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickSkypeListener != null) {
                    clickSkypeListener.onSkypeType();
                }
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View root = getRootView();
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // Counts the keyboard as open when more than a quarter of the root is hidden.
                // Example: root 1920 with visible bottom 1000 hides 920, more than 480, so it is
                // open; a bar of 100 alone is not.
                boolean opened = root.getHeight() - visible.bottom > root.getHeight() / 4;
                // Global layout fires on every layout pass, so only changes reach the listener.
                if (opened != keyboardOpened) {
                    keyboardOpened = opened;
                    if (keyboardOpenedListener != null) {
                        if (opened) {
                            keyboardOpenedListener.open(getHeight());
                        } else {
                            keyboardOpenedListener.close(getHeight());
                        }
                    }
                }
            }
        });
    }

    private Activity activity() {
        // The view must be created with an Activity as its context, or every action and the
        // permission request fail on this cast.
        return (Activity) getContext();
    }

    /**
     * Which actions are offered: the system camera and gallery (else the app's album and camera),
     * the location, and Skype.
     */
    public void setActions(boolean systemPhoto, boolean showLocation, boolean showSkype) {
        this.systemPhoto = systemPhoto;
        // GONE also frees the action's space in the panel.
        locationAction.setVisibility(showLocation ? VISIBLE : GONE);
        skypeAction.setVisibility(showSkype ? VISIBLE : GONE);
    }

    public void setOnKeyboardOpenedListener(OnKeyboardOpenedListener listener) {
        keyboardOpenedListener = listener;
    }

    public void setOnPhotoTakenListener(OnPhotoTakenListener listener) {
        photoTakenListener = listener;
    }

    public void setOnSendButtonClickedListener(OnSendButtonClickedListener listener) {
        sendButtonClickedListener = listener;
    }

    public void setOnGifSelectedListener(OnEmojiSelectedListener listener) {
        gifSelectedListener = listener;
    }

    public void setOnRecordCompletedListener(OnRecordCompletedListener listener) {
        recordCompletedListener = listener;
    }

    public void setOnClickSkypeListener(OnClickSkypeListener listener) {
        clickSkypeListener = listener;
    }

    public void setInputPartBackground(int resId) {
        inputPart.setBackgroundResource(resId);
    }

    public void setInputPartBackgroundColor(int color) {
        inputPart.setBackgroundColor(color);
    }

    public void setInputAudioButtonTextColor(int color) {
        recordButton.setTextColor(color);
    }

    /** The send button takes the colour of the module the chat belongs to. */
    public void setActionBarStyle(ActionBarStyle style) {
        // Any style other than iChat gets the itask colour.
        sendButton.setBackgroundResource(style == ActionBarStyle.iChat ? R.color.input_send_ichat : R.color.input_send_itask);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public void setText(CharSequence text) {
        input.setText(text);
    }

    public void setSelection(int index) {
        input.setSelection(index);
    }

    public void clearText() {
        input.setText("");
    }

    /**
     * Tells the listener the height left above this input in its parent (MATCH_PARENT until laid
     * out), now and whenever a panel opens or closes.
     */
    public void resizeInputViewHeight(final boolean keyboardOpened, OnInputViewSizeChangedListener listener) {
        sizeChangedListener = listener;
        // Posting runs the measure after the pending layout pass, so the heights include the panel
        // just shown or hidden.
        post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) getParent();
                // Example: parent 1600 and this view 500 give 1100. A parent that is missing or
                // not laid out (height 0) gives MATCH_PARENT, which is -1.
                int height = parent == null || parent.getHeight() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                        : parent.getHeight() - getHeight();
                // Reads the field, so the listener set last before the run is the one told.
                sizeChangedListener.onChanged(keyboardOpened, height);
            }
        });
    }

    public void onActivityResumed() {
        // Sending is allowed again on resume, whatever state sendMessageStart left.
        sending = false;
        sendButton.setEnabled(true);
    }

    /** While a message is being handed on, the send button does nothing. */
    public void sendMessageStart() {
        sending = true;
        sendButton.setEnabled(false);
    }

    public void sendMessageCompleted() {
        sending = false;
        sendButton.setEnabled(true);
    }

    /** Closes the open panel. */
    public void close() {
        emojiPanel.setVisibility(GONE);
        actionPanel.setVisibility(GONE);
        isOpen = false;
        resize();
    }

    private void togglePanel(View panel) {
        // Trace: the emoji panel is open and "more" is tapped, so the emoji panel is hidden and
        // the action panel shown; tapping "more" again hides it and isOpen becomes false.
        boolean show = panel.getVisibility() != VISIBLE;
        emojiPanel.setVisibility(GONE);
        actionPanel.setVisibility(GONE);
        panel.setVisibility(show ? VISIBLE : GONE);
        isOpen = show;
        resize();
    }

    private void resize() {
        if (sizeChangedListener != null) {
            resizeInputViewHeight(keyboardOpened, sizeChangedListener);
        }
    }

    /**
     * The file picked for request 80, copied into the temp folder when it is no plain file; "" when
     * it can't be read or is larger than allowedFileMaxSize (a toast says so).
     */
    public String gotFilePath(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return "";
        }
        File file;
        // A file Uri is used where it is, without a copy; the size limit below still applies.
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            file = new File(CollaborationHeart.getUserStorage().getInteranlTempPath(), displayName(uri));
            try {
                StorageUtility.copyStream(getContext().getContentResolver().openInputStream(uri), file);
            } catch (Exception e) {
                // Any failure to open or copy the content ends in "".
                return "";
            }
        }
        // The limit is checked after the copy, so large content is copied before it is refused.
        if (allowedFileMaxSize > 0 && file.length() > allowedFileMaxSize) {
            Toast.makeText(getContext(), R.string.input_file_too_large, Toast.LENGTH_SHORT).show();
            return "";
        }
        return file.getAbsolutePath();
    }

    private String displayName(Uri uri) {
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // getName keeps only the last path segment, so a display name with slashes still lands in
        // the temp folder. An empty name, ".", ".." or no name gets a new Guid instead.
        String base = name == null ? null : new File(name).getName();
        return base == null || base.isEmpty() || base.equals(".") || base.equals("..") ? Guid.newGuid().toString() : base;
    }

    /** The place picked for request 85: latitude and longitude. */
    public double[] gotLocationLat(Intent data) {
        // Missing extras read as 0, so an answer without a place gives 0, 0.
        return new double[]{data.getDoubleExtra("Lat", 0), data.getDoubleExtra("Lon", 0)};
    }

    public String gotLocationAddress(Intent data) {
        // Null when the answer has no Address extra.
        return data.getStringExtra("Address");
    }

    private void startRecording() {
        // Without permission, the view asks for it and returns; the user must press again once it
        // is granted.
        if (getContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            activity().requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            return;
        }
        // A new Guid gives each recording its own file; .amr matches the AMR_NB format set below.
        recordPath = new File(CollaborationHeart.getUserStorage().getInteranlTempPath(), Guid.newGuid() + ".amr").getAbsolutePath();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // MediaRecorder needs this order: source, then format, encoder, output file, prepare
            // and start. Another order makes it throw.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
            recordButton.setText(R.string.input_record_release);
        } catch (Exception e) {
            // Releases a half-set-up recorder and leaves the field null, so the coming release of
            // the button returns early in stopRecording.
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            Toast.makeText(getContext(), R.string.input_record_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** A record of a second or more is handed to the listener; a shorter or cancelled one is dropped. */
    private void stopRecording(boolean keep) {
        if (recorder == null) {
            // Reached on release after the permission request or a failed start, when no recording
            // runs.
            return;
        }
        // Measured before stop(); for example 1500 ms gives 1.5 s.
        float seconds = (System.currentTimeMillis() - recordStart) / 1000f;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A failed stop leaves no usable file, so the recording is dropped as if cancelled.
            keep = false;
        }
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.input_record_hold);
        // Trace: releasing after 0.6 s deletes the file and shows the too-short toast; a cancel
        // deletes it with no toast; 1.5 s hands the path and 1.5 to the listener.
        if (keep && seconds >= 1) {
            if (recordCompletedListener != null) {
                recordCompletedListener.sendRecord(recordPath, seconds);
            }
        } else {
            new File(recordPath).delete();
            if (keep) {
                Toast.makeText(getContext(), R.string.input_record_too_short, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class EmojiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Both count and item read the list at call time, so the grid shows whatever
            // Emoji.initialize last filled.
            return Emoji.getGifEmojis().size();
        }

        @Override
        public Emoji getItem(int position) {
            return Emoji.getGifEmojis().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused and gets the new emoji's file; a new ImageView is made
            // only when there is none to reuse.
            ImageView view = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
            view.setImageURI(Uri.fromFile(new File(getItem(position).sourcePath)));
            return view;
        }
    }
}
