/*
 * Scans a QR code from the camera preview. The camera opens once the preview surface exists, and
 * each preview picture is decoded by ZXing on one background thread. That thread posts to a
 * main-thread handler either the text it read or a request for the next picture, so scanning loops
 * until handleDecode returns the text and closes the screen. onPause releases the camera,
 * onDestroy drops pending messages and stops the decoder, and a timer closes the screen after five
 * idle minutes.
 */
package collaboration.infrastructure.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The QR scanner: the camera's preview inside a frame; each preview picture is decoded with ZXing
 * until a code is read, which goes to handleDecode. The preview picture after a failed decode, or a
 * restart_preview message, tries again. Subclasses say what the text means; this one answers it to
 * the caller ("result").
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

    /** Closes the scanner when nothing happened on it for five minutes. */
    public static class InactivityTimer {
        /**
         * 5 × 60 × 1000 = 300000 ms.
         */
        private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable finish;

        InactivityTimer(final Activity activity) {
            finish = new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            };
        }

        /** Something happened: the five minutes start again. */
        public void onActivity() {
            // The pending finish is removed first so only one countdown is alive. Each call moves
            // the deadline five minutes later instead of adding a second timer.
            cancel();
            handler.postDelayed(finish, INACTIVITY_DELAY_MS);
        }

        void cancel() {
            handler.removeCallbacks(finish);
        }
    }

    protected TextView hintView;
    protected TextView hintView2;
    protected View mCropLayout;
    protected View mQrLineView;
    protected InactivityTimer inactivityTimer;
    protected Handler handler;

    /**
     * One reader is shared by all decodes. Only the single decoder thread touches it, and it is
     * reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ExecutorService decoder;
    private SurfaceView preview;
    /**
     * Records whether the preview surface exists, because the preview needs a created surface.
     * onResume opens the camera directly only when this is set; otherwise it waits for
     * surfaceCreated.
     */
    private boolean hasSurface;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_capture);
        preview = (SurfaceView) findViewById(R.id.preview_view);
        hintView = (TextView) findViewById(R.id.capture_hint);
        hintView2 = (TextView) findViewById(R.id.capture_hint2);
        mCropLayout = findViewById(R.id.capture_crop_layout);
        mQrLineView = findViewById(R.id.capture_scan_line);
        getTitleBar().getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inactivityTimer = new InactivityTimer(this);
        // A single thread runs decodes one after another, so the shared reader is never used by
        // two decodes at once.
        decoder = Executors.newSingleThreadExecutor();
        // Results come back through this main-looper handler, so handleDecode and the next picture
        // request run on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.restart_preview) {
                    requestPreviewFrame();
                } else if (message.what == R.id.decode_succeeded) {
                    handleDecode((String) message.obj);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        inactivityTimer.onActivity();
        if (hasSurface) {
            openCamera(preview.getHolder());
        } else {
            preview.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, and onResume opens it again.
        inactivityTimer.cancel();
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes surfaceCreated open the camera only when no surface was known before.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        // Returns at once while a camera is open, so onResume and surfaceCreated cannot open it
        // twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            requestPreviewFrame();
        } catch (Exception e) {
            // Any exception while opening or starting the preview releases what was opened and
            // only shows a message; no decoding starts.
            closeCamera();
            showToast(getString(R.string.capture_camera_unavailable));
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // camera is set to null at the end so openCamera can open it again and
            // requestPreviewFrame ignores late requests.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Decodes the next preview picture. */
    private void requestPreviewFrame() {
        if (camera == null) {
            return;
        }
        // The callback is one-shot, so only the next picture is delivered. A further picture is
        // decoded only when a failed decode asks again through restart_preview.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera previewCamera) {
                // The size is read while the camera is open, before the work is handed off, so the
                // decoder thread needs nothing from the camera.
                final Camera.Size size = previewCamera.getParameters().getPreviewSize();
                decoder.execute(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, size.width, size.height);
                    }
                });
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        // The luminance source covers the whole picture, from 0,0 at full width and height, not
        // only the crop frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // A code that is read goes to the main thread with its text. A ReaderException,
            // meaning no code was found, requests the next picture instead.
            handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
        } catch (ReaderException e) {
            handler.sendEmptyMessage(R.id.restart_preview);
        } finally {
            reader.reset();
        }
    }

    /** Tells the user a code was read: a short vibration. */
    public void playBeepSoundAndVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
    }

    /** A code was read: its text goes back to the caller. */
    public void handleDecode(String result) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        // Callers read the text from the "result" extra of the RESULT_OK reply.
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
