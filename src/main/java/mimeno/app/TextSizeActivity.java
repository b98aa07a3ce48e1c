/*
 * Shows a radio group of the three sizes with the stored size checked. On the first change it
 * stores the picked button's index as the new size, returns RESULT_OK and closes the screen.
 */
package mimeno.app;

import android.os.Bundle;
import android.widget.RadioGroup;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.utilities.LoginConfiguration;

/** Chooses the default text size (0 normal, 1 large, 2 super large) that the module lists use. */
public class TextSizeActivity extends BaseActivity {
    /**
     * A button's position in this array is the size value that gets stored, so the order must
     * match the stored numbers.
     */
    private static final int[] SIZE_BUTTONS = {R.id.text_size_normal, R.id.text_size_large, R.id.text_size_super_large};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_text_size);
        getTitleBar().setTitleText(R.string.text_size_title);
        RadioGroup sizes = (RadioGroup) findViewById(R.id.text_sizes);
        int size = LoginConfiguration.getDefaultTextSize(this);
        // A stored size outside 0..2 leaves no button checked instead of indexing past the array.
        if (size >= 0 && size < SIZE_BUTTONS.length) {
            sizes.check(SIZE_BUTTONS[size]);
        }
        sizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id back to its index. An id not in the array stores
                // nothing, but the screen still closes below.
                for (int i = 0; i < SIZE_BUTTONS.length; i++) {
                    if (SIZE_BUTTONS[i] == checkedId) {
                        LoginConfiguration.setDefaultTextSize(TextSizeActivity.this, i);
                    }
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
