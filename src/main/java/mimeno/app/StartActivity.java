package mimeno.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import collaboration.infrastructure.utilities.LoginConfiguration;

/**
 * The splash screen the app starts on. The application holds it while it shows, and finishes it
 * when it ends. After a moment it goes on to the main screen when a user is signed in, else to the
 * sign-in screen.
 */
public class StartActivity extends Activity {
    private static final long SPLASH_MILLIS = 1000;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        MainApplication.getInstance().setStartActivity(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean signedIn = LoginConfiguration.getLoginStatus(StartActivity.this) == LoginConfiguration.LoginStatus.LOGIN_SUCCESS;
                startActivity(new Intent(StartActivity.this, signedIn ? MainActivity.class : LoginActivity.class));
                finish();
            }
        }, SPLASH_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (MainApplication.getInstance() != null) {
            MainApplication.getInstance().setStartActivity(null);
        }
        super.onDestroy();
    }
}
