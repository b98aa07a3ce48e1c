/*
 * Declares nine builder callbacks, one per report property type, each taking layout params and the
 * property's metadata. Both TemplateToContentLayout implementations call exactly one of them per
 * property, chosen by type. Later they cast value.getView() to the view class expected for that
 * type.
 */
package mimeno.datacube.ui.interfaces;

import android.widget.LinearLayout;

import mimeno.datacube.entity.ReportMetadataProperties;

public interface TemplatedToFormItem {

    void addTextTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void addPercentageTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void addNumberTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void addDecimalTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void addCurrencyTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void addOptionsTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void addDateTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void addTimeSpanTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

    void addDateTimeTypeToContent(LinearLayout.LayoutParams lp, ReportMetadataProperties item);

}
