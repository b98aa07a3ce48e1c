/*
 * Mirrors three saved notification preferences in three switches and writes each change straight
 * back to DirectoryConfiguration, so there is no save step and leaving the screen keeps whatever
 * was toggled.
 */
package mimeno.app;

import android.os.Bundle;
import android.widget.CompoundButton;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

/** Whether new messages are notified, with sound, with vibration. */
public class NotificationSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_notification_setting);
        getTitleBar().setTitleText(R.string.notification_setting_title);
        CompoundButton center = (CompoundButton) findViewById(R.id.notification_center);
        CompoundButton sound = (CompoundButton) findViewById(R.id.notification_sound);
        CompoundButton vibrate = (CompoundButton) findViewById(R.id.notification_vibrate);
        // The checked states are set before the listeners are attached, so loading them does not
        // write them back.
        center.setChecked(DirectoryConfiguration.getSettingNotificationCenter(this));
        sound.setChecked(DirectoryConfiguration.getSettingNotificationSound(this));
        vibrate.setChecked(DirectoryConfiguration.getSettingNotificationVibrate(this));
        // The switches are independent: turning notifications off neither changes nor disables the
        // sound and vibration switches.
        center.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Written on every toggle; toggling twice leaves the saved value as it began.
                DirectoryConfiguration.setSettingNotificationCenter(NotificationSettingActivity.this, checked);
            }
        });
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                DirectoryConfiguration.setSettingNotificationSound(NotificationSettingActivity.this, checked);
            }
        });
        vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                DirectoryConfiguration.setSettingNotificationVibrate(NotificationSettingActivity.this, checked);
            }
        });
    }
}
