/*
 * Contract for turning report property metadata into a view and then writing a stored value into
 * that view, in an editable variant and a detail variant.
 */
package mimeno.datacube.ui.interfaces;

import android.widget.LinearLayout;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportPropertyValue;

public interface TemplateToContentLayout {

    void addViewToContentLayout(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void showReportPropertyValue(ReportMetadataProperties item, ReportPropertyValue value);

}
