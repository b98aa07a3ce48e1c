/*
 * Lists the report templates returned by the managed-templates request, each by name. Tapping a
 * row opens that template for editing, the title bar button creates a new template, and the shop
 * button opens the template shop. The list is fetched again in every onResume, so the adapter
 * starts empty and is filled only by a successful response.
 */
package mimeno.datacube.ui.activity;

import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetManagedReportTemplatesInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.adapter.BaseViewHolder;
import mimeno.datacube.ui.adapter.DCAdapter;
import mimeno.datacube.ui.utils.DCUIHelper;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import com.handmark.pulltorefresh.library.internal.Utils;

import java.util.List;

/** The templates the user has made (a row changes one); makes a new one or opens the template shop. */
public class DCManageReportActivity extends BaseActivity {
    /**
     * Filled only from the network response; an empty list is shown until then.
     */
    private DCAdapter<ReportTemplate> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_manage_report);
        adapter = new DCAdapter<ReportTemplate>(this, R.layout.dc_user_list_item) {
            @Override
            public void convert(BaseViewHolder holder, final ReportTemplate item, int position) {
                holder.setViewText(R.id.tvName, item.getName());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is skipped when isFastDoubleClick reports a repeat, so two quick
                        // taps open the editor once.
                        if (!Utils.isFastDoubleClick()) {
                            // Passes the tapped template with -1 as the second argument.
                            DCUIHelper.editReportTemplate(mContext, -1, item);
                        }
                    }
                });
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        // Opens the shop straight away, without the double-tap check used by the other two
        // actions.
        findViewById(R.id.btShop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DCUIHelper.showTemplatesShop(mContext);
            }
        });

        DCTitleBarUtils.init(this, R.string.dc_manage);
        DCTitleBarUtils.setRightText(this, R.string.dc_create_template, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same double-tap check as the rows, so one tap starts one creation.
                if (!Utils.isFastDoubleClick()) {
                    DCUIHelper.createReportTemplate(mContext);
                }
            }
        });
    }

    /** Loads again on every return, so made or changed templates show. */
    @Override
    protected void onResume() {
        super.onResume();
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        // Without an engine nothing is requested, and the list keeps whatever it showed last.
        if (engine == null) {
            return;
        }
        engine.invokeAsync(new GetManagedReportTemplatesInvokeItem(), 3, false,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        BaseHttpInvokeItem.RequestResult result = ((GetManagedReportTemplatesInvokeItem) item).getResult();
                        // Only code 0 replaces the list. Other codes, and failures (whose handler
                        // is empty), leave the previous rows in place.
                        if (result.code == 0) {
                            // The response map holds the list under ReportTemplates, and the cast
                            // takes it as a template list.
                            adapter.setData((List<ReportTemplate>) result.result.get("ReportTemplates"));
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }
}
