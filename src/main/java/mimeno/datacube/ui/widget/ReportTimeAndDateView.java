/*
 * Inflates a date-and-time row and exposes both text views so callers can fill them and attach tap
 * handling to each. Prompt mode hides only the date, leaving the time view to carry the prompt
 * text. An optional long press on the whole row copies the title-labelled date and time.
 */
package mimeno.datacube.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.datacube.ui.R;

/**
 * A report form row for a date and a time, each tapped on its own. While it shows a prompt only
 * the time field shows, holding the prompt text.
 */
public class ReportTimeAndDateView extends LinearLayout {
    private final View topLine;
    private final View bottomLine;
    private final TextView title;
    private final TextView date;
    private final TextView time;

    public ReportTimeAndDateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        View view = inflate(context, R.layout.dc_report_time_and_date_view, this);
        topLine = view.findViewById(R.id.topLine);
        bottomLine = view.findViewById(R.id.bottomLine);
        title = (TextView) view.findViewById(R.id.tvTitle);
        date = (TextView) view.findViewById(R.id.tvDate);
        time = (TextView) view.findViewById(R.id.tvTime);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    /**
     * The same setter writes either a real time or, in prompt mode, the prompt text.
     */
    public void setTimeText(String text) {
        time.setText(text);
    }

    public TextView getDate() {
        return date;
    }

    public TextView getTime() {
        return time;
    }

    /**
     * Only the date view is toggled; the time view stays visible in both modes.
     */
    public void showPrompt(boolean show) {
        date.setVisibility(show ? GONE : VISIBLE);
    }

    public void showTopLine(boolean show) {
        topLine.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBottomLine(boolean show) {
        bottomLine.setVisibility(show ? VISIBLE : GONE);
    }

    /** A long press copies the date and time. */
    public void setCanLongClickCopy(boolean canCopy) {
        // The listener sits on the whole row, not on one field, so a long press anywhere on the
        // row copies.
        setOnLongClickListener(canCopy ? new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the date text, one space and the time text. The date text is included
                // even while it is hidden in prompt mode.
                clipboard.setPrimaryClip(ClipData.newPlainText(title.getText(), date.getText() + " " + time.getText()));
                return true;
            }
        } : null);
    }
}
