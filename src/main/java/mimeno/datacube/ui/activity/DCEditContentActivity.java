/*
 * Edits one block of free text passed in under Key.CONTENT and returns it under the same key when
 * OK is tapped. Going back without OK sets no result.
 */
package mimeno.datacube.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.util.KeyboardManager;

/** Edits a report's notes (content); gives the text back under content. */
public class DCEditContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_edit_content);
        final EditText contentEt = (EditText) findViewById(R.id.etContent);
        contentEt.setText(getIntent().getStringExtra(DCConstantUtils.Key.CONTENT));
        DCTitleBarUtils.init(this, R.string.dc_fragment_notes);
        DCTitleBarUtils.setRightText(this, R.string.dc_select_attributes_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is closed before finishing, since the text field may still
                // have focus.
                KeyboardManager.hideKeyboard(mContext);
                Intent intent = new Intent();
                // The text goes back exactly as typed: it is not trimmed, and an empty string is a
                // valid result.
                intent.putExtra(DCConstantUtils.Key.CONTENT, contentEt.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
