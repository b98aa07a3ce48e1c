/*
 * Shows one report read-only. Rows are built from its template's metadata, then the report's
 * values are shown in them. TemplatedToFormItem is implemented so that each property type adds a
 * row to contentLayout. showTemplate then pairs property i with child i, so the order of the
 * property rows must match the order of the properties. The notes row is appended last, and the
 * copy, edit and log actions all act on the report taken from the intent.
 */
package mimeno.datacube.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.datacube.entity.Report;
import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportPropertyValue;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.interfaces.DetailTemplatedToContentLayoutImpl;
import mimeno.datacube.ui.interfaces.TemplatedToFormItem;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCDateTimeUtils;
import mimeno.datacube.ui.utils.DCUIHelper;
import mimeno.datacube.ui.widget.ReportTextView;
import mimeno.datacube.ui.widget.ReportTimeAndDateView;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.utilities.DirectoryConfiguration;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.List;

/**
 * One report, read only: its writer and time, each property of its template with the report's
 * value ("not filled" where it has none) and the notes. Its log opens from the title bar; it can
 * be copied into a new report, and its writer can change it.
 */
public class DCReportDetailsActivity extends DCBaseActivity implements TemplatedToFormItem {
    /**
     * Holds the property rows, then the notes row and any rows added by subclasses, in order.
     */
    protected LinearLayout contentLayout;
    protected TextView reportNameTv;
    /**
     * Kept so a subclass can hide the log button.
     */
    protected View rightView;
    /**
     * May be null, in which case only the title bar and the template rows are set up.
     */
    private Report report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any template is shown, because showTemplate calls it for each value.
        templatedToContentLayout = new DetailTemplatedToContentLayoutImpl(this);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        reportNameTv = (TextView) findViewById(R.id.tvReportName);
        report = getIntent().getParcelableExtra(DCConstantUtils.Key.Report);
        // The log button is created even without a report; that case is handled by the subclass
        // that hides it.
        initActionBar();
        if (report != null) {
            initReport();
            // Loads the template the report was written against, by its id and timestamp.
            loadTemplate(report.getTemplateId(), report.getTemplateTimestamp());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dc_activity_report_details;
    }

    @Override
    protected void initTemplatedSet() {
        // Removes every row, including the notes and subclass rows, so the next template starts
        // from an empty layout.
        contentLayout.removeAllViews();
    }

    private void initActionBar() {
        DCTitleBarUtils.init(this, R.string.dc_report_details);
        rightView = DCTitleBarUtils.setRightText(this, R.string.dc_report_log, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    // Reads the report's ids when tapped.
                    DCUIHelper.showReportLog(mContext, report.getTemplateId(), report.getId(), report.getTemplateTimestamp());
                }
            }
        });
    }

    /** Writer, time and the copy and change buttons (change for the writer only). */
    private void initReport() {
        final TextView creatorTv = (TextView) findViewById(R.id.tvCreator);
        final String time = DCDateTimeUtils.getShowTimeString(report.getCreatedTime());
        // The time is shown at once. The writer's name is prepended when the directory lookup
        // succeeds; on failure the time stays alone.
        creatorTv.setText(time);
        CollaborationHeart.getDirectoryRepository().getUser(report.getCreatorUserId(), new DirectoryRepository.OnUserData() {
            @Override
            public void onSuccess(DirectoryUser user, boolean isCache) {
                creatorTv.setText(user.name + " " + time);
            }

            @Override
            public void onFailure() {
            }
        });
        findViewById(R.id.btCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DCUIHelper.copyReport(mContext, DCConstantUtils.RequestCode.COPY_REPORT, report);
            }
        });
        View editButton = findViewById(R.id.btEdit);
        // Edit is offered only when the report's creator id equals the signed-in user's id.
        editButton.setVisibility(report.getCreatorUserId().equals(DirectoryConfiguration.getUserId(this)) ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DCUIHelper.editReport(mContext, report, DCConstantUtils.RequestCode.EDIT_REPORT);
            }
        });
        // The bar holding copy and edit is made visible only here, so it stays hidden when there
        // is no report.
        findViewById(R.id.reportBar).setVisibility(View.VISIBLE);
    }

    @Override
    protected void showTemplate(ReportTemplate template) {
        reportNameTv.setText(template.getName());
        // The rows are built first, so the name and empty rows still show when there is no report.
        List<ReportMetadataProperties> properties = initTemplated(template.getMetadata());
        if (report == null) {
            return;
        }
        // Relies on child i of contentLayout being the row for property i, so nothing may be added
        // to the layout before the property rows. A property with no matching value keeps "not
        // filled", and a value whose property id is not in the template is skipped.
        for (int i = 0; i < properties.size(); i++) {
            for (ReportPropertyValue value : report.getPropertyValues()) {
                if (value.getPropertyId().equals(properties.get(i).getId())) {
                    // The value is attached to its row before it is shown, which tells
                    // showReportPropertyValue where to draw it.
                    value.setView(contentLayout.getChildAt(i));
                    value.setHaveInputData(true);
                    templatedToContentLayout.showReportPropertyValue(properties.get(i), value);
                }
            }
        }
        // Comes after the property rows so it cannot shift their indices.
        ReportTextView notes = addRow(null, getString(R.string.dc_fragment_notes));
        // Empty notes keep the "not filled" placeholder.
        if (!report.getContent().isEmpty()) {
            notes.setContentShowText(report.getContent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A changed report is shown again from the refreshed list.
        if (requestCode == DCConstantUtils.RequestCode.EDIT_REPORT && resultCode == RESULT_OK) {
            finish();
        }
    }

    /** A read-only row saying "not filled" until a value is shown in it. */
    protected ReportTextView addRow(LinearLayout.LayoutParams lp, String title) {
        // Each row starts with a placeholder in the hint colour. Showing a value later replaces
        // the text only, not the colour.
        ReportTextView view = new ReportTextView(this);
        view.setTitleText(title);
        view.setContentShowText(getString(R.string.dc_fragment_not_filled));
        view.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        view.setArrowVisibility(View.GONE);
        view.setCanLongClickCopy(true);
        // Only the first row gets a top line; every row gets a bottom line, so adjacent rows share
        // one divider.
        view.showTopLine(contentLayout.getChildCount() == 0);
        view.showBottomLine(true);
        // A null lp means the layout's default parameters, which is how the notes and participant
        // rows are added.
        if (lp == null) {
            contentLayout.addView(view);
        } else {
            contentLayout.addView(view, lp);
        }
        return view;
    }

    @Override
    public void addTextTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addRow(lp, item.getDisplayName());
    }

    @Override
    public void addPercentageTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        // Besides the row, a percent prompt from a string resource is added.
        addRow(lp, item.getDisplayName()).setContentPromptText(getString(R.string.dc_add_report_percent));
    }

    @Override
    public void addNumberTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addRow(lp, item.getDisplayName());
    }

    @Override
    public void addDecimalTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addRow(lp, item.getDisplayName());
    }

    @Override
    public void addCurrencyTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        // Besides the row, a currency prompt from a string resource is added.
        addRow(lp, item.getDisplayName()).setContentPromptText(getString(R.string.dc_add_report_yuan));
    }

    @Override
    public void addOptionsTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addRow(lp, item.getDisplayName());
    }

    @Override
    public void addDateTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addRow(lp, item.getDisplayName());
    }

    @Override
    public void addTimeSpanTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        addRow(lp, item.getDisplayName());
    }

    @Override
    public void addDateTimeTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        // Date-time values need their own view type, so addRow is not used here. It is styled the
        // same way: placeholder text, hint colour and the same divider rule.
        ReportTimeAndDateView view = new ReportTimeAndDateView(this);
        view.setTitleText(item.getDisplayName());
        view.setTimeText(getString(R.string.dc_fragment_not_filled));
        view.showPrompt(true);
        view.getTime().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        view.setCanLongClickCopy(true);
        view.showTopLine(contentLayout.getChildCount() == 0);
        view.showBottomLine(true);
        // lp is passed through as given, unlike addRow, which checks it for null.
        contentLayout.addView(view, lp);
    }
}
