package mimeno.datacube.ui.adapter;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.content.Context;
import android.view.View;

import mimeno.datacube.entity.MarkReadUpdate;
import mimeno.datacube.entity.ReportTemplateSummary;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCListUtils;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.time.TimeFormatCenter;

import java.util.Date;

/**
 * Shows one report template per row with its report counts, unread badge, and the time and author
 * of its latest report.
 */
public class ReceiveSummaryListAdapter extends DCAdapter<ReportTemplateSummary> {

    public ReceiveSummaryListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(final BaseViewHolder holder,
                        final ReportTemplateSummary item, int position) {
        holder.setViewText(R.id.tvTemplateName, item.getName());

        String templateCount = "";
        // With no reports only the total is shown; otherwise the row shows this month's count and
        // the total.
        if (item.getReportCount() == 0) {
            templateCount = getContext().getString(R.string.dc_analysis_report_count, item.getReportCount());
        } else {
            templateCount = getContext().getString(R.string.dc_fragment_report_count, item.getMonthReportCount(), item.getReportCount());
        }
        holder.setViewText(R.id.tvTemplateCount, templateCount);

        if (item.getUnreadReportCount() > 0) {
            holder.getView(R.id.unReadCount).setVisibility(View.VISIBLE);
            holder.setViewText(R.id.unReadCount, "" + item.getUnreadReportCount());
        } else {
            holder.getView(R.id.unReadCount).setVisibility(View.GONE);
        }

        // Cleared first so a row with no latest report shows no text, and the text stays empty
        // until the user lookup answers.
        holder.setViewText(R.id.tvTimeAndCreator, "");
        holder.getConvertView().setTag(R.id.tvTimeAndCreator, item);


        if (item.getLatestReport() != null) {
            CollaborationHeart.getDirectoryRepository().getUser(item
                    .getLatestReport().getCreatorUserId(), new DirectoryRepository.OnUserData() {

                @Override
                public void onSuccess(DirectoryUser user, boolean fromNetwork) {

                    Date time = DateTimeUtility.convertUtcToLocal(item.getLatestReport().getLastModifiedTime());
                    String _time = TimeFormatCenter.timeFormat(TimeFormatCenter.TimeFormatType.Mail, time);

                    // Shown as time and creator name, for example "09:30 / name"; without a user
                    // only the time is shown.
                    if (holder.getConvertView().getTag(R.id.tvTimeAndCreator) == item) {
                        holder.setViewText(R.id.tvTimeAndCreator, _time + " / " + user.name);
                    }
                }

                @Override
                public void onFailure() {

                    Date time = DateTimeUtility.convertUtcToLocal(item.getLatestReport().getLastModifiedTime());
                    String _time = TimeFormatCenter.timeFormat(TimeFormatCenter.TimeFormatType.Mail, time);
                    if (holder.getConvertView().getTag(R.id.tvTimeAndCreator) == item) {
                        holder.setViewText(R.id.tvTimeAndCreator, _time);
                    }
                }
            });

        }

    }


    /**
     * Updates the unread count of the first template whose id matches. A null reportId sets the
     * count to 0; otherwise it drops by one and never goes below 0, so 3 becomes 2 and 0 stays 0.
     */
    public void setReportItemMarkRead(MarkReadUpdate markReadUpdate) {

        if (Guid.isNullOrEmpty(markReadUpdate.templateId) || DCListUtils.isEmpty(dataList))
            return;

        long unreadCount = 0;
        for (ReportTemplateSummary item : dataList) {


            if (item.getId().equals(markReadUpdate.templateId)) {

                if (markReadUpdate.reportId != null) {
                    unreadCount = item.getUnreadReportCount() - 1;
                    if (unreadCount < 0)
                        unreadCount = 0;
                }
                item.setUnreadReportCount(unreadCount);
                break;
            }
        }

        // Runs even when no template matched.
        ReceiveSummaryListAdapter.this.notifyDataSetChanged();
    }
}
