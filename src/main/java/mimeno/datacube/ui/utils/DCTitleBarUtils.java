/*
 * Sets up a screen's AbTitleBar: init puts the back logo, the title and the module background on
 * it and makes the logo act as the back key. setRightText inflates a text button and installs it
 * as the bar's only right view.
 */
package mimeno.datacube.ui.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mimeno.datacube.ui.R;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.andbase.AbTitleBar;

/** The title bar of the module's screens: its colour, the title and a back logo; a text button at its right. */
public class DCTitleBarUtils {

    public static AbTitleBar init(final BaseActivity activity, int title) {
        AbTitleBar abTitleBar = activity.getTitleBar();
        abTitleBar.setLogo(R.drawable.dc_menu_back_icon);
        abTitleBar.setTitleText(title);
        abTitleBar.setTitleBarBackgroundDrawable(activity.getResources().getDrawable(R.drawable.actionbar_datacube_backbg));
        abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo goes through onBackPressed, so a screen's own back handling also runs
                // on a logo tap.
                activity.onBackPressed();
            }
        });
        return abTitleBar;
    }

    public static View setRightText(BaseActivity activity, int text, View.OnClickListener listener) {
        View rightView = LayoutInflater.from(activity).inflate(R.layout.actionbar_right_view_layout, null);
        TextView rightTextView = (TextView) rightView.findViewById(R.id.tvRight);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
        rightTextView.setOnClickListener(listener);
        // Clearing first makes each call replace the earlier right button instead of adding one
        // beside it.
        activity.getTitleBar().clearRightView();
        activity.getTitleBar().addRightView(rightView);
        return rightView;
    }
}
