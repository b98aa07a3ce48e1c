/*
 * Fetches a report's log entries with GetReportLogsInvokeItem and shows one row per entry as "name
 * action time". Each row is drawn first without the name. An asynchronous directory lookup then
 * adds the name, and the row's tag makes sure the name lands only on the row that asked for it. A
 * failed lookup leaves the row without a name.
 */
package mimeno.datacube.ui.activity;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.widget.ListView;

import mimeno.datacube.entity.ReportLog;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetReportLogsInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.adapter.BaseViewHolder;
import mimeno.datacube.ui.adapter.DCAdapter;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCDateTimeUtils;

import collaboration.infrastructure.CollaborationHeart;
import collaboration.infrastructure.directory.DirectoryRepository;
import collaboration.infrastructure.directory.models.DirectoryUser;
import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import java.util.List;

/** A report's history: who wrote, changed and read it, and when. */
public class DCReportLogActivity extends BaseActivity {
    /**
     * Filled only by a successful log request.
     */
    private DCAdapter<ReportLog> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the user-list layout and its row layout.
        setAbContentView(R.layout.dc_activity_user_list);
        DCTitleBarUtils.init(this, R.string.dc_report_log);
        adapter = new DCAdapter<ReportLog>(this, R.layout.dc_user_list_item) {
            @Override
            public void convert(final BaseViewHolder holder, final ReportLog item, int position) {
                // These are computed once per bind and captured, so the callback rebuilds the same
                // text with the name in front.
                final String action = getString(logText(item.getAction()));
                final String time = DCDateTimeUtils.getShowTimeString(item.getTime());
                holder.setViewText(R.id.tvName, action + " " + time);
                // Tags the row with this entry. A recycled row is re-tagged by its next bind, and
                // the callback below checks the tag.
                holder.getConvertView().setTag(R.id.tvName, item);
                CollaborationHeart.getDirectoryRepository().getUser(item.getUserId(), new DirectoryRepository.OnUserData() {
                    @Override
                    public void onSuccess(DirectoryUser user, boolean isCache) {
                        // A reference comparison: if the row now shows another entry, the late
                        // name is dropped rather than written onto the wrong row.
                        if (holder.getConvertView().getTag(R.id.tvName) == item) {
                            holder.setViewText(R.id.tvName, user.name + " " + action + " " + time);
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        // The report id comes as a serializable Guid under Key.ReportId.
        loadLogs((Guid) getIntent().getSerializableExtra(DCConstantUtils.Key.ReportId));
    }

    /**
     * Maps the action string to a text resource. "Created" and "Updated" match exactly,
     * case-sensitively. Every other value, null included, is shown as read.
     */
    private static int logText(String action) {
        if ("Created".equals(action)) {
            return R.string.dc_log_created;
        } else if ("Updated".equals(action)) {
            return R.string.dc_log_updated;
        }
        return R.string.dc_log_read;
    }

    private void loadLogs(Guid reportId) {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        // Without an engine the list stays empty.
        if (engine == null) {
            return;
        }
        engine.invokeAsync(new GetReportLogsInvokeItem(reportId), 3, true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        BaseHttpInvokeItem.RequestResult result = ((GetReportLogsInvokeItem) item).getResult();
                        // Only code 0 fills the list. Failures change nothing.
                        if (result.code == 0) {
                            // The response map holds the entries under ReportLogs.
                            adapter.setData((List<ReportLog>) result.result.get("ReportLogs"));
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }
}
