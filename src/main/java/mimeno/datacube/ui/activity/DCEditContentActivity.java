package mimeno.datacube.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.KeyboardManager;

/** Edits a report's notes (content); gives the text back under content. */
public class DCEditContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_edit_content);
        final EditText contentEt = (EditText) findViewById(R.id.etContent);
        contentEt.setText(getIntent().getStringExtra(DCConstantUtils.Key.CONTENT));
        AbTitleBar abTitleBar = getTitleBar();
        abTitleBar.setLogo(R.drawable.dc_menu_back_icon);
        abTitleBar.setTitleText(R.string.dc_fragment_notes);
        abTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_datacube_backbg));
        abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View rightView = LayoutInflater.from(this).inflate(R.layout.actionbar_right_view_layout, null);
        TextView rightTextView = (TextView) rightView.findViewById(R.id.tvRight);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.dc_select_attributes_ok);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardManager.hideKeyboard(mContext);
                Intent intent = new Intent();
                intent.putExtra(DCConstantUtils.Key.CONTENT, contentEt.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        abTitleBar.clearRightView();
        abTitleBar.addRightView(rightView);
    }
}
