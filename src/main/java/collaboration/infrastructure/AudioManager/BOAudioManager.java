package collaboration.infrastructure.AudioManager;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

/**
 * While its sensor listener is registered, a voice message plays through the earpiece when the
 * phone is held to the ear (the proximity sensor is near) and through the speaker otherwise.
 */
public class BOAudioManager implements SensorEventListener {
    private final AudioManager audioManager;
    private final SensorManager sensorManager;
    private final Sensor proximitySensor;

    public BOAudioManager(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void registerSensorListener() {
        if (proximitySensor != null) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Stops listening and puts the sound back on the speaker. */
    public void unregisterSensorListener() {
        sensorManager.unregisterListener(this);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean near = event.values[0] < proximitySensor.getMaximumRange();
        audioManager.setMode(near ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(!near);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
