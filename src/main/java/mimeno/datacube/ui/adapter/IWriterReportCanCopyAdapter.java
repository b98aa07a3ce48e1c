/*
 * Lists the user's own reports with the subject, a formatted creation time, and an unread dot
 * shown while the unread log count is above zero. Each row has two click targets, the copy button
 * and the whole row, and both are forwarded to the listener with the row position. The mark-read
 * methods zero the unread count for one report, for every report of a template, or for all rows,
 * then redraw so the dots disappear. setDataList, addDataList and getDataList only delegate to the
 * base adapter.
 */
package mimeno.datacube.ui.adapter;

import android.common.Guid;
import android.content.Context;
import android.view.View;

import mimeno.datacube.entity.Report;
import mimeno.datacube.entity.UserReport;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCDateTimeUtils;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.List;

/** The user's own reports: subject, time and an unread dot, with a copy button on each row. */
public class IWriterReportCanCopyAdapter extends DCAdapter<UserReport> {
    private OnSwipeLayoutListener listener;

    public IWriterReportCanCopyAdapter(Context context) {
        super(context, R.layout.dc_fragment_i_write_report_item);
    }

    public void setListener(OnSwipeLayoutListener listener) {
        this.listener = listener;
    }

    public void setDataList(List<UserReport> list) {
        setData(list);
    }

    public void addDataList(List<UserReport> list) {
        addAll(list);
    }

    public List<UserReport> getDataList() {
        return getData();
    }

    @Override
    public void convert(BaseViewHolder holder, final UserReport item, final int position) {
        holder.setViewText(R.id.tvFormTypeName, item.getReport().getSubject());
        holder.setViewText(R.id.tvCreateTime, DCDateTimeUtils.getShowTimeString(item.getReport().getCreatedTime()));
        holder.getView(R.id.unReadDot).setVisibility(item.getUnreadLogCount() > 0 ? View.VISIBLE : View.GONE);
        holder.getView(R.id.tvCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come too fast after the previous one, or arrive with no listener
                // set, are dropped, so a double tap fires the listener once.
                if (!Utils.isFastDoubleClick() && listener != null) {
                    listener.onCopyReportClicked(position, item.getReport());
                }
            }
        });
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick() && listener != null) {
                    listener.onShowReportClicked(position, item);
                }
            }
        });
    }

    public void setItemMarkRead(Guid reportId) {
        for (UserReport userReport : dataList) {
            // Every row with this report id is cleared, not just the first; getReportId must not
            // return null for this equals call.
            if (userReport.getReportId().equals(reportId)) {
                userReport.setUnreadLogCount(0);
            }
        }
        notifyDataSetChanged();
    }

    public void setAllTemplateItemMarkRead(Guid templateId) {
        for (UserReport userReport : dataList) {
            // templateId is the receiver here, so a report without a template id simply fails to
            // match, but templateId itself must not be null.
            if (templateId.equals(userReport.getReport().getTemplateId())) {
                userReport.setUnreadLogCount(0);
            }
        }
        notifyDataSetChanged();
    }

    public void setAllItemMarkRead() {
        for (UserReport userReport : dataList) {
            userReport.setUnreadLogCount(0);
        }
        notifyDataSetChanged();
    }

    public interface OnSwipeLayoutListener {
        void onCopyReportClicked(int position, Report report);

        void onShowReportClicked(int position, UserReport userReport);
    }
}
