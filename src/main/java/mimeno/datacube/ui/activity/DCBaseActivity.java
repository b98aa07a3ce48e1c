/*
 * Base for screens that show a template's properties as form rows. onCreate sets the subclass's
 * layout. initTemplated first calls initTemplatedSet, then parses the metadata and passes each
 * property to templatedToContentLayout to build its row. loadTemplate fetches a template
 * asynchronously and passes it to showTemplate, which does nothing here unless a subclass
 * overrides it.
 */
package mimeno.datacube.ui.activity;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.invokeitem.BaseHttpInvokeItem;
import mimeno.datacube.invokeitem.GetReportTemplateInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.interfaces.TemplateToContentLayout;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.view.HttpEngineHandleStatusCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lays out a template's properties as form rows: getLayoutId gives its content,
 * initTemplatedSet clears the rows and templatedToContentLayout builds one per property. A screen
 * that loads its template by id gets it in showTemplate.
 */
public abstract class DCBaseActivity extends BaseActivity {
    /**
     * Must be set by the subclass before initTemplated is called with metadata that has
     * properties, since each property is handed to it.
     */
    protected TemplateToContentLayout templatedToContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    protected abstract void initTemplatedSet();

    /** Builds the rows of the metadata's properties, in order; gives the properties. */
    protected List<ReportMetadataProperties> initTemplated(String metadata) {
        // Runs before parsing, so it runs even when the metadata yields no properties.
        initTemplatedSet();
        List<ReportMetadataProperties> properties = ReportTemplate.deserializeMetadataProperties(metadata);
        // A failed or empty parse adds no rows and gives an empty list, so callers can iterate
        // without a null check.
        if (properties == null) {
            return new ArrayList<>();
        }
        for (ReportMetadataProperties property : properties) {
            // Each row is as wide as its parent and as tall as its content.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            templatedToContentLayout.addViewToContentLayout(lp, property);
        }
        return properties;
    }

    /** The template in the given version, handed to showTemplate. */
    protected void loadTemplate(Guid templateId, String timestamp) {
        HttpEngine engine = DataCubeApplication.getDataCubeEngine();
        // Without an engine no request is made and showTemplate is never called.
        if (engine == null) {
            return;
        }
        engine.invokeAsync(new GetReportTemplateInvokeItem(templateId, timestamp), 3, true,
                new HttpEngineHandleStatusCallBack(this, HttpEngineHandleStatusCallBack.RequestType.LoadingData, true) {
                    @Override
                    public void handleStatusSuccess(HttpInvokeItem item, boolean isCache) {
                        BaseHttpInvokeItem.RequestResult result = ((GetReportTemplateInvokeItem) item).getResult();
                        // The template is shown only when the result code is 0 and the screen is
                        // not closing. It is read from the result map under "ReportTemplate".
                        if (result.code == 0 && !isFinishing()) {
                            showTemplate((ReportTemplate) result.result.get("ReportTemplate"));
                        }
                    }

                    @Override
                    public void handleStatusFailure(HttpInvokeItem item, boolean isCache) {
                    }
                });
    }

    /**
     * The default ignores the loaded template; subclasses override it to display it.
     */
    protected void showTemplate(ReportTemplate template) {
    }
}
