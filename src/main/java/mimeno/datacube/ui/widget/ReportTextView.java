/*
 * Inflates the text-row layout into itself and keeps its parts in fields, which the setters below
 * change one at a time. The value can be read or replaced directly, and a long press on it can
 * copy it to the clipboard.
 */
package mimeno.datacube.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.datacube.ui.R;

/**
 * One row of a report form: the property's name, its value (or a hint), a unit after the value
 * and an arrow when the row opens a chooser, between optional top and bottom lines.
 */
public class ReportTextView extends LinearLayout {
    private final View topLine;
    private final View bottomLine;
    private final TextView title;
    private final TextView content;
    private final TextView prompt;
    private final ImageView arrow;

    public ReportTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Inflating with this row as the root attaches the layout, so the fields point at its
        // children.
        View view = inflate(context, R.layout.dc_report_text_view, this);
        topLine = view.findViewById(R.id.topLine);
        bottomLine = view.findViewById(R.id.bottomLine);
        title = (TextView) view.findViewById(R.id.tvTitle);
        content = (TextView) view.findViewById(R.id.tvContent);
        prompt = (TextView) view.findViewById(R.id.tvPrompt);
        arrow = (ImageView) view.findViewById(R.id.ivArrow);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setContentShowText(String text) {
        content.setText(text);
    }

    /**
     * Exposes the value view itself, for example so callers can attach click handling.
     */
    public TextView getContent() {
        return content;
    }

    /**
     * Showing a prompt is one-way here, because no method hides it again.
     */
    public void setContentPromptText(String text) {
        prompt.setText(text);
        prompt.setVisibility(VISIBLE);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE as it stands.
     */
    public void setArrowVisibility(int visibility) {
        arrow.setVisibility(visibility);
    }

    public void showTopLine(boolean show) {
        topLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBottomLine(boolean show) {
        bottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    /** A long press on the value copies it. */
    public void setCanLongClickCopy(boolean canCopy) {
        // When canCopy is false, a null listener is set, which removes any copy handler installed
        // earlier.
        content.setOnLongClickListener(canCopy ? new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is labelled with the row's title, and it holds the value exactly as
                // displayed.
                clipboard.setPrimaryClip(ClipData.newPlainText(title.getText(), content.getText()));
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        } : null);
    }
}
