package mimeno.datacube.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.ui.interfaces.TemplateToContentLayout;

import collaboration.infrastructure.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that lays out a template's properties as form rows: getLayoutId gives its content,
 * initTemplatedSet clears the rows and templatedToContentLayout builds one per property.
 */
public abstract class DCBaseActivity extends BaseActivity {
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
        initTemplatedSet();
        List<ReportMetadataProperties> properties = ReportTemplate.deserializeMetadataProperties(metadata);
        if (properties == null) {
            return new ArrayList<>();
        }
        for (ReportMetadataProperties property : properties) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            templatedToContentLayout.addViewToContentLayout(lp, property);
        }
        return properties;
    }
}
