/*
 * Dispatches from type to builder exactly as the detail variant does, but fills values into
 * editable fields. String, Percentage, Integer, Decimal6Places and Currency values go into the
 * edit field of a ReportEditView without changing its color. SingleSelection, Date, TimeSpan and
 * DateTime use a ReportTextView or ReportTimeAndDateView in the dc_gray_222 color, and the
 * DateTime prompt is left unchanged.
 */
package mimeno.datacube.ui.interfaces;

import android.widget.LinearLayout;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportPropertyValue;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCDateTimeUtils;
import mimeno.datacube.ui.widget.ReportEditView;
import mimeno.datacube.ui.widget.ReportTextView;
import mimeno.datacube.ui.widget.ReportTimeAndDateView;

import collaboration.infrastructure.CollaborationHeart;

import java.text.DecimalFormat;

public class TemplatedToContentLayoutImpl implements TemplateToContentLayout {

    /**
     * Builds the views. When it is null, addViewToContentLayout adds nothing.
     */
    private TemplatedToFormItem templatedToFormItem;

    public TemplatedToContentLayoutImpl(TemplatedToFormItem templatedToFormItem) {
        this.templatedToFormItem = templatedToFormItem;
    }

    @Override
    public void addViewToContentLayout(LinearLayout.LayoutParams lp, ReportMetadataProperties item) {
        // Null layout params or a null property add no view.
        if (lp == null || item == null) return;

        if (templatedToFormItem == null) return;

        // Only the nine types below add a view; any other value falls to default and adds nothing.
        ReportPropertyType type = ReportPropertyType.stringToValue(item.getType());

        switch (type) {
            case String:
                templatedToFormItem.addTextTypeToContent(lp, item);
                break;
            case Percentage:
                templatedToFormItem.addPercentageTypeToContent(lp, item);
                break;
            case Integer:
                templatedToFormItem.addNumberTypeToContent(lp, item);
                break;
            case Decimal6Places:
                templatedToFormItem.addDecimalTypeToContent(lp, item);
                break;
            case Currency:
                templatedToFormItem.addCurrencyTypeToContent(lp, item);
                break;
            case SingleSelection:
                templatedToFormItem.addOptionsTypeToContent(lp, item);
                break;
            case Date:
                templatedToFormItem.addDateTypeToContent(lp, item);
                break;
            case TimeSpan:
                templatedToFormItem.addTimeSpanTypeToContent(lp, item);
                break;
            case DateTime:
                templatedToFormItem.addDateTimeTypeToContent(lp, item);
                break;
            default:
                break;
        }
    }

    @Override
    public void showReportPropertyValue(ReportMetadataProperties item, ReportPropertyValue value) {

        // Writes nothing unless isHaveInputData is true. Item and value must be non-null, and
        // value.getView() must be the view this type's builder made, or the cast throws.
        ReportPropertyType type = ReportPropertyType.stringToValue(item.getType());
        switch (type) {
            case String:
                if (value.isHaveInputData()) {
                    ReportEditView view = (ReportEditView) value.getView();
                    // The edit field receives the stored text directly; no color is set for edit
                    // views.
                    view.getEdit().setText(value.getMS0());
                }
                break;
            case Percentage:
                if (value.isHaveInputData()) {
                    ReportEditView view = (ReportEditView) value.getView();
                    // L0 divided by DCConstantUtils.E6 is written with at most two fraction
                    // digits, so a quotient of 12.5 becomes "12.5" and 3.0 becomes "3".
                    double d = value.getL0() * 1.0 / DCConstantUtils.E6;
                    DecimalFormat df = new DecimalFormat("#.##");
                    view.getEdit().setText(df.format(d));
                }
                break;
            case Integer:
                if (value.isHaveInputData()) {
                    ReportEditView view = (ReportEditView) value.getView();
                    // The raw L0 is written unscaled, so 42 becomes "42".
                    long d = value.getL0();
                    view.getEdit().setText("" + d);
                }
                break;
            case Decimal6Places:
                if (value.isHaveInputData()) {
                    ReportEditView view = (ReportEditView) value.getView();
                    // Up to six fraction digits are kept, so 1.2345678 becomes "1.234568".
                    double d = value.getL0() * 1.0 / DCConstantUtils.E6;
                    DecimalFormat df = new DecimalFormat("#.######");
                    view.getEdit().setText(df.format(d));
                }
                break;
            case Currency:
                if (value.isHaveInputData()) {
                    ReportEditView view = (ReportEditView) value.getView();
                    // Formatted like percentages: a quotient of 1.239 becomes "1.24".
                    double d = value.getL0() * 1.0 / DCConstantUtils.E6;
                    DecimalFormat df = new DecimalFormat("#.##");
                    view.getEdit().setText(df.format(d));
                }
                break;
            case SingleSelection:
                if (value.isHaveInputData()) {
                    // Selections are shown in a ReportTextView, not an edit view, so the cast
                    // differs from the types above.
                    ReportTextView view = (ReportTextView) value.getView();
                    view.getContent().
                            setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                    view.setContentShowText(value.getMS0());
                }
                break;
            case Date:
                if (value.isHaveInputData()) {
                    // An L0 of 0 leaves the view as built, so a zero date shows nothing.
                    if (value.getL0() != 0) {
                        ReportTextView view = (ReportTextView) value.getView();
                        view.getContent().
                                setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                        view.setContentShowText(DCDateTimeUtils.getDateYY_MM_DD(value.getL0TimeUTCToLocal()));

                    }
                }
                break;
            case TimeSpan:
                if (value.isHaveInputData()) {
                    // As with dates, a zero L0 leaves the time view as built.
                    if (value.getL0() != 0) {
                        ReportTextView view = (ReportTextView) value.getView();
                        view.getContent().
                                setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                        view.setContentShowText(DCDateTimeUtils.getTimeHH_MM(value.getL0TimeUTCToLocal()));

                    }
                }
                break;
            case DateTime:
                if (value.isHaveInputData()) {
                    if (value.getL0() != 0) {
                        // Unlike the detail variant, showPrompt is not called, so the prompt keeps
                        // whatever state the builder gave it.
                        ReportTimeAndDateView view = (ReportTimeAndDateView) value.getView();
                        view.getDate().setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                        view.getTime().setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                        view.getDate().setText(DCDateTimeUtils.getDateYY_MM_DD(value.getL0TimeUTCToLocal()));
                        view.getTime().setText(DCDateTimeUtils.getTimeHH_MM(value.getL0TimeUTCToLocal()));
                    }
                }
                break;
            default:
        }
    }
}
