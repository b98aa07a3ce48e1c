/*
 * Inflates the edit-row layout into itself and keeps its parts in fields, so callers can set the
 * title, reach the EditText directly, and show the unit prompt and the top divider.
 */
package mimeno.datacube.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.datacube.ui.R;

/** A report form row where the value is typed: the property's name, the field and a unit. */
public class ReportEditView extends LinearLayout {
    private final View topLine;
    private final TextView title;
    private final EditText edit;
    private final TextView prompt;

    public ReportEditView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Because this view is the root, the layout is attached to it, so the ids are looked up
        // inside this row.
        View view = inflate(context, R.layout.dc_report_edit_view, this);
        topLine = view.findViewById(R.id.topLine);
        title = (TextView) view.findViewById(R.id.tvTitle);
        edit = (EditText) view.findViewById(R.id.etContent);
        prompt = (TextView) view.findViewById(R.id.tvPrompt);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    /**
     * Callers read and watch the typed value through the field itself, since the row has no getter
     * for its text.
     */
    public EditText getEdit() {
        return edit;
    }

    /**
     * Setting a prompt also makes it visible, and nothing in this class hides it again.
     */
    public void setContentPromptText(String text) {
        prompt.setText(text);
        prompt.setVisibility(VISIBLE);
    }

    public void showTopLine(boolean show) {
        topLine.setVisibility(show ? VISIBLE : GONE);
    }
}
