/*
 * Lists the templates the user writes on: the template name, its report count filled into the
 * dc_analysis_report_count string, and a dot shown only while the item is new. Tapping a row
 * starts a new report on that template through DCUIHelper.addReport.
 */
package mimeno.datacube.ui.adapter;

import android.content.Context;
import android.view.View;

import mimeno.datacube.entity.UserReportTemplate;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCUIHelper;

import com.handmark.pulltorefresh.library.internal.Utils;

/** The templates the user writes on: name, report count and a dot while new; a row opens a new report. */
public class UserReportTemplateAdapter extends DCAdapter<UserReportTemplate> {
    public UserReportTemplateAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(BaseViewHolder holder, final UserReportTemplate item, int position) {
        holder.setViewText(R.id.tvTemplateName, item.getReportTemplate().getName());
        holder.setViewText(R.id.tvTemplateCount, getContext().getString(R.string.dc_analysis_report_count, item.getReportCount()));
        holder.getView(R.id.unReadCount).setVisibility(item.getIsNew() ? View.VISIBLE : View.GONE);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps too close together are ignored, so one row tap opens one report screen.
                if (!Utils.isFastDoubleClick()) {
                    DCUIHelper.addReport(getContext(), item);
                }
            }
        });
    }
}
