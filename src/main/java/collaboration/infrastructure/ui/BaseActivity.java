package collaboration.infrastructure.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import collaboration.infrastructure.ui.andbase.AbActivity;

/** The base of the app's screens: a title-bar activity with its context and one reusable toast. */
public class BaseActivity extends AbActivity {
    protected Context mContext = this;
    protected Toast mtoast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mtoast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }
}
