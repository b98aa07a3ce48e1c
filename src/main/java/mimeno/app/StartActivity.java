package mimeno.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * The splash screen the app starts on. The application holds it while it shows, and finishes it
 * when it ends.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        MainApplication.getInstance().setStartActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (MainApplication.getInstance() != null) {
            MainApplication.getInstance().setStartActivity(null);
        }
        super.onDestroy();
    }
}
