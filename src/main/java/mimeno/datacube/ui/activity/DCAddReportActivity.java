/*
 * Builds an entry form from a template's property list and turns what the user enters into a
 * Report sent through SaveReportInvokeItem. Each add*TypeToContent callback adds one row and one
 * ReportPropertyValue, and submit pairs values.get(i) with properties.get(i), so rows, values and
 * properties must share indexes. The notes row is added after the property rows and has no value.
 * Typed rows are read only at submit. Chooser rows write their value as soon as a choice is made,
 * and date and time picks return through onActivityResult, with pickingIndex naming the row.
 */
package mimeno.datacube.ui.activity;

import android.app.AlertDialog;
import android.common.DateTimeUtility;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.datacube.entity.Report;
import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportPropertyValue;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.UserReportTemplate;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.invokeitem.SaveReportInvokeItem;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.interfaces.TemplatedToContentLayoutImpl;
import mimeno.datacube.ui.interfaces.TemplatedToFormItem;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCSaveUtils;
import mimeno.datacube.ui.utils.DCUIHelper;
import mimeno.datacube.ui.widget.ReportEditView;
import mimeno.datacube.ui.widget.ReportTextView;
import mimeno.datacube.ui.widget.ReportTimeAndDateView;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes a report on a template: one row per property (typed, chosen from the options, or picked
 * as a date and time) and the notes. Opened with a template (UserReportTemplate under
 * ReportTemplate) for a new report, or with a report to copy its values into a new one.
 * Required properties must be filled before it is submitted.
 */
public class DCAddReportActivity extends DCBaseActivity implements TemplatedToFormItem {
    private LinearLayout contentLayout;
    private TextView reportNameTv;
    private ReportTextView notesView;
    protected Report report;
    private ReportTemplate template;
    /**
     * Replaced by the template's property list in showTemplate; index i here matches
     * values.get(i).
     */
    private List<ReportMetadataProperties> properties = new ArrayList<>();
    /**
     * One entry per property row, added by addValue in row order. It is final so the listeners'
     * captured indexes keep pointing into the same list.
     */
    private final List<ReportPropertyValue> values = new ArrayList<>();
    /**
     * The notes text. It starts empty, comes from a copied report or from the edit screen, and is
     * sent as Content.
     */
    private String content = "";
    /**
     * Set by a date or time row when its picker opens, and read back in onActivityResult to know
     * which value the result belongs to.
     */
    private int pickingIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before showTemplate can run, because showing copied values goes through
        // templatedToContentLayout.
        templatedToContentLayout = new TemplatedToContentLayoutImpl(this);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        reportNameTv = (TextView) findViewById(R.id.tvReportName);
        initActionBar();
        // A template extra wins over a report extra. With neither, no form is built and submit
        // stays disabled.
        UserReportTemplate userReportTemplate = getIntent().getParcelableExtra(DCConstantUtils.Key.ReportTemplate);
        report = getIntent().getParcelableExtra(DCConstantUtils.Key.Report);
        if (userReportTemplate != null) {
            showTemplate(userReportTemplate.getReportTemplate());
        } else if (report != null) {
            // The template of the report being copied or changed.
            loadTemplate(report.getTemplateId(), report.getTemplateTimestamp());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dc_activity_add_report;
    }

    @Override
    protected void initTemplatedSet() {
        // Clearing values together with the rows restarts both at index 0, so rebuilt rows and
        // values stay aligned.
        contentLayout.removeAllViews();
        values.clear();
    }

    /** Whether the report keeps its id, i.e. is changed rather than written anew. */
    protected boolean isEditReport() {
        // Returning false leaves the id unset, so SaveReportInvokeItem POSTs a new report even
        // when the screen was opened with an existing one. A subclass returning true keeps the id
        // and gets a PUT.
        return false;
    }

    private void initActionBar() {
        DCTitleBarUtils.init(this, isEditReport() ? R.string.dc_edit_report : R.string.dc_add_report);
        DCTitleBarUtils.setRightText(this, R.string.dc_add_report_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until showTemplate has run, template is null and the button does nothing. A fast
                // second tap is ignored, so one tap sends one save.
                if (!Utils.isFastDoubleClick() && template != null) {
                    submit();
                }
            }
        });
    }

    @Override
    protected void showTemplate(ReportTemplate template) {
        this.template = template;
        reportNameTv.setText(template.getName());
        // Property rows and their values are built here, before the notes row is added, so the
        // notes row stays the last child.
        properties = initTemplated(template.getMetadata());
        notesView = new ReportTextView(this);
        notesView.setTitleText(getString(R.string.dc_fragment_notes));
        notesView.showBottomLine(true);
        notesView.showTopLine(false);
        notesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DCUIHelper.showEditContent(mContext, DCConstantUtils.RequestCode.EDIT_CONTENT, content);
            }
        });
        contentLayout.addView(notesView);
        if (report != null) {
            // Copies a report's values by matching property ids. Properties the report lacks stay
            // empty, and saved values whose property is no longer in the template are ignored.
            for (int i = 0; i < properties.size(); i++) {
                for (ReportPropertyValue saved : report.getPropertyValues()) {
                    if (saved.getPropertyId().equals(properties.get(i).getId())) {
                        values.get(i).setL0(saved.getL0());
                        values.get(i).setMS0(saved.getMS0());
                        values.get(i).setHaveInputData(true);
                        templatedToContentLayout.showReportPropertyValue(properties.get(i), values.get(i));
                    }
                }
            }
            content = report.getContent();
            notesView.setContentShowText(content);
        }
    }

    /** Reads the typed values, refuses when a required property is empty, then saves. */
    private void submit() {
        // A fresh Report is built each time, with the template's own id and timestamp rather than
        // the copied report's.
        Report saving = new Report();
        if (isEditReport()) {
            saving.setId(report.getId());
        }
        saving.setTemplateId(template.getId());
        saving.setTemplateTimestamp(template.getTimestamp());
        saving.setContent(content);
        for (int i = 0; i < properties.size(); i++) {
            ReportMetadataProperties property = properties.get(i);
            ReportPropertyValue value = values.get(i);
            ReportPropertyType type = ReportPropertyType.stringToValue(property.getType());
            // Only typed rows are read here. Chooser values were already filled by their pickers,
            // and their HaveInputData says whether anything was chosen.
            if (value.getView() instanceof ReportEditView) {
                String text = ((ReportEditView) value.getView()).getEdit().getText().toString().trim();
                // Text is trimmed first, so a row holding only spaces counts as empty.
                value.setHaveInputData(!text.isEmpty());
                try {
                    if (text.isEmpty()) {
                        // nothing entered
                    } else if (type == ReportPropertyType.String) {
                        value.setMS0(text);
                    } else if (type == ReportPropertyType.Integer) {
                        value.setL0(Long.parseLong(text));
                    } else {
                        // Percentage, Decimal6Places and Currency are scaled by E6 and rounded:
                        // with the 1,000,000 scale, "12.5" becomes 12,500,000 and "0.0000004"
                        // becomes 0.
                        value.setL0(Math.round(Double.parseDouble(text) * DCConstantUtils.E6));
                    }
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as a lone "-", stops the submit at this
                    // property and nothing is saved.
                    Toast.makeText(this, getString(R.string.dc_add_report_invalid, property.getDisplayName()), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The first required property without a value stops the submit with its name in the
            // message.
            if (!value.isHaveInputData() && !property.isOptional()) {
                Toast.makeText(this, getString(R.string.dc_add_report_required, property.getDisplayName()), Toast.LENGTH_SHORT).show();
                return;
            }
            // Empty optional properties are left out of the request entirely.
            if (value.isHaveInputData()) {
                value.setPropertyId(property.getId());
                saving.getPropertyValues().add(value);
            }
        }
        DCSaveUtils.save(this, new SaveReportInvokeItem(saving));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == DCConstantUtils.RequestCode.EDIT_CONTENT) {
            // A result without the CONTENT extra clears the notes.
            content = data.hasExtra(DCConstantUtils.Key.CONTENT) ? data.getStringExtra(DCConstantUtils.Key.CONTENT) : "";
            notesView.setContentShowText(content);
        } else if (requestCode == DCConstantUtils.RequestCode.SELECT_DATE || requestCode == DCConstantUtils.RequestCode.SELECT_TIME) {
            // The picker returns local time, and it is stored as UTC milliseconds, the form that
            // ReportPropertyType.getNumUTCToLocal turns back into local text. A missing extra
            // falls back to now.
            Date local = new Date(data.getLongExtra(DCConstantUtils.Key.Date, System.currentTimeMillis()));
            ReportPropertyValue value = values.get(pickingIndex);
            value.setL0(DateTimeUtility.convertLocalToUtc(local).getTime());
            value.setHaveInputData(true);
            templatedToContentLayout.showReportPropertyValue(properties.get(pickingIndex), value);
        }
    }

    // ---- rows by property type ----

    private ReportPropertyValue addValue(View view) {
        // The only place values grows, and each row-building path calls it exactly once after
        // adding its view.
        ReportPropertyValue value = new ReportPropertyValue();
        value.setView(view);
        values.add(value);
        return value;
    }

    private String hint(ReportMetadataProperties property, int text) {
        // Optional properties show their hint wrapped in the optional-field format; required ones
        // show it plain.
        return property.isOptional() ? getString(R.string.dc_select_type_optional, getString(text)) : getString(text);
    }

    private void addEditRow(LinearLayout.LayoutParams lp, ReportMetadataProperties property, int hint, int inputType, String unit) {
        ReportEditView view = new ReportEditView(this);
        view.setTitleText(property.getDisplayName());
        view.getEdit().setHint(hint(property, hint));
        view.getEdit().setInputType(inputType);
        if (unit != null) {
            view.setContentPromptText(unit);
        }
        // Only the first row of the form draws a top line.
        view.showTopLine(contentLayout.getChildCount() == 0);
        contentLayout.addView(view, lp);
        addValue(view);
    }

    /** A row opening a chooser; clicking it picks the value of this row. */
    private void addChooserRow(LinearLayout.LayoutParams lp, ReportMetadataProperties property, int hint, View.OnClickListener chooser) {
        ReportTextView view = new ReportTextView(this);
        view.setTitleText(property.getDisplayName());
        view.setContentShowText(hint(property, hint));
        view.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        view.showTopLine(contentLayout.getChildCount() == 0);
        view.showBottomLine(true);
        view.setOnClickListener(chooser);
        contentLayout.addView(view, lp);
        addValue(view);
    }

    private View.OnClickListener pickDateTime(final boolean isTime) {
        // Taken before the row's own addValue runs, so index equals the position that value will
        // get.
        final int index = values.size();
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickingIndex = index;
                ReportPropertyValue value = values.get(index);
                // The picker opens at the stored value shown in local time, or at now when nothing
                // is set yet.
                long local = value.isHaveInputData() ? value.getL0TimeUTCToLocal() : System.currentTimeMillis();
                DCUIHelper.selectDateTime(mContext, isTime, isTime ? DCConstantUtils.RequestCode.SELECT_TIME : DCConstantUtils.RequestCode.SELECT_DATE, local);
            }
        };
    }

    @Override
    public void addTextTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addEditRow(lp, item, R.string.dc_select_text, InputType.TYPE_CLASS_TEXT, null);
    }

    @Override
    public void addPercentageTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        // The percent sign shows as the unit. The number is typed as shown, for example 12.5, and
        // scaled at submit.
        addEditRow(lp, item, R.string.dc_select_percentage_no_prompt, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, getString(R.string.dc_add_report_percent));
    }

    @Override
    public void addNumberTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        // Without the decimal flag the keyboard offers no decimal point, which suits the
        // Long.parseLong at submit.
        addEditRow(lp, item, R.string.dc_select_number, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, null);
    }

    @Override
    public void addDecimalTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addEditRow(lp, item, R.string.dc_select_number, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, null);
    }

    @Override
    public void addCurrencyTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addEditRow(lp, item, R.string.dc_select_currency, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED, getString(R.string.dc_add_report_yuan));
    }

    @Override
    public void addOptionsTypeToContent(LinearLayout.LayoutParams lp, final ReportMetadataProperties item) {
        // Captured before addChooserRow adds the value, so it names this row's entry.
        final int index = values.size();
        addChooserRow(lp, item, R.string.dc_select_option, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A property with no options gets an empty list to choose from.
                final String[] options = item.getOptions() == null ? new String[0] : item.getOptions().toArray(new String[0]);
                new AlertDialog.Builder(mContext).setTitle(item.getDisplayName()).setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReportPropertyValue value = values.get(index);
                        // The chosen option's text is stored in MS0.
                        value.setMS0(options[which]);
                        value.setHaveInputData(true);
                        templatedToContentLayout.showReportPropertyValue(item, value);
                    }
                }).show();
            }
        });
    }

    @Override
    public void addDateTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addChooserRow(lp, item, R.string.dc_select_date, pickDateTime(false));
    }

    @Override
    public void addTimeSpanTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addChooserRow(lp, item, R.string.dc_select_timespan, pickDateTime(true));
    }

    @Override
    public void addDateTimeTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        ReportTimeAndDateView view = new ReportTimeAndDateView(this);
        view.setTitleText(item.getDisplayName());
        view.setTimeText(hint(item, R.string.dc_select_dateandtime));
        view.getDate().setHint(R.string.dc_select_date);
        // Both pickers run before addValue, so they capture the same index and write into the same
        // value. Each opens at that value's current time, so a second pick starts from the first.
        view.getDate().setOnClickListener(pickDateTime(false));
        view.getTime().setOnClickListener(pickDateTime(true));
        view.showTopLine(contentLayout.getChildCount() == 0);
        view.showBottomLine(true);
        contentLayout.addView(view, lp);
        addValue(view);
    }
}
