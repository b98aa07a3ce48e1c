/*
 * Reuses the report-details screen for a bare template instead of a filled report. The template is
 * loaded from the id and timestamp extras, and the title is the report name extra. After the
 * parent has built the property rows, two more rows are appended: the counts of writers and
 * viewers, each opening its list.
 */
package mimeno.datacube.ui.activity;

import android.common.Guid;
import android.os.Bundle;
import android.view.View;

import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.enums.ReportTemplateParticipantRole;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCUIHelper;
import mimeno.datacube.ui.widget.ReportTextView;

import java.util.ArrayList;

/**
 * A template as its writers fill it, read only, with who writes and who views it (each list
 * opens on a tap).
 */
public class DCOnlyReadReportActivity extends DCReportDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The log button made by the parent reads the report, and this screen shows no report, so
        // the button is hidden.
        rightView.setVisibility(View.GONE);
        // Replaces the title the parent set during its own onCreate.
        getTitleBar().setTitleText(getIntent().getStringExtra(DCConstantUtils.Key.ReportName));
        loadTemplate((Guid) getIntent().getSerializableExtra(DCConstantUtils.Key.ReportTemplateId),
                getIntent().getStringExtra(DCConstantUtils.Key.Timestamp));
    }

    @Override
    protected void showTemplate(ReportTemplate template) {
        // The parent fills the name and the property rows first, so the two participant rows come
        // after them.
        super.showTemplate(template);
        final ArrayList<ReportTemplateParticipant> writers = new ArrayList<>();
        final ArrayList<ReportTemplateParticipant> viewers = new ArrayList<>();
        // The two role checks are separate, so a participant who is both writer and viewer is
        // counted in both lists.
        for (ReportTemplateParticipant participant : template.getParticipants()) {
            if (ReportTemplateParticipantRole.isWriter(participant.getRole())) {
                writers.add(participant);
            }
            if (ReportTemplateParticipantRole.isViewer(participant.getRole())) {
                viewers.add(participant);
            }
        }
        // addRow first writes its placeholder; the next line replaces it with the count, so this
        // row never shows "not filled".
        ReportTextView writerRow = addRow(null, getString(R.string.dc_template_writers));
        writerRow.setContentShowText(getString(R.string.dc_user_count, writers.size()));
        writerRow.setArrowVisibility(View.VISIBLE);
        writerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list was built once when the template was shown; a tap passes that same list
                // on.
                DCUIHelper.showWriterList(mContext, writers);
            }
        });
        ReportTextView viewerRow = addRow(null, getString(R.string.dc_template_viewers));
        viewerRow.setContentShowText(getString(R.string.dc_user_count, viewers.size()));
        viewerRow.setArrowVisibility(View.VISIBLE);
        viewerRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DCUIHelper.showViewerList(mContext, viewers);
            }
        });
    }
}
