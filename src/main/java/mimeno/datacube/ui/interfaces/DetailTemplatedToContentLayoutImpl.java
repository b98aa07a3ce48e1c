/*
 * Maps a report property's type string to one of nine TemplatedToFormItem build calls, then fills
 * the views those calls made with a stored value for read-only display. addViewToContentLayout
 * picks the builder. showReportPropertyValue takes a ReportPropertyValue whose view matches the
 * property type, casts that view, and writes formatted text in the dc_gray_222 color. Every
 * single-value type is shown in a ReportTextView; the date-time type uses a ReportTimeAndDateView
 * with its prompt hidden.
 */
package mimeno.datacube.ui.interfaces;

import android.widget.LinearLayout;

import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportPropertyValue;
import mimeno.datacube.enums.ReportPropertyType;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCDateTimeUtils;
import mimeno.datacube.ui.widget.ReportTextView;
import mimeno.datacube.ui.widget.ReportTimeAndDateView;

import collaboration.infrastructure.CollaborationHeart;

import java.text.DecimalFormat;

public class DetailTemplatedToContentLayoutImpl implements TemplateToContentLayout {

    /**
     * Builds the views. When it is null, addViewToContentLayout adds nothing.
     */
    private TemplatedToFormItem templatedToFormItem;

    public DetailTemplatedToContentLayoutImpl(TemplatedToFormItem templatedToFormItem) {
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

        // Writes nothing unless isHaveInputData is true. Neither item nor value is null-checked
        // here, and value.getView() must be the view this type's builder made, or the cast throws.
        ReportPropertyType type = ReportPropertyType.stringToValue(item.getType());
        switch (type) {
            case String:
                if (value.isHaveInputData()) {
                    ReportTextView view = (ReportTextView) value.getView();
                    // The content text is set to the dc_gray_222 color before the value is
                    // written.
                    view.getContent().
                            setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                    view.setContentShowText(value.getMS0());
                }
                break;
            case Percentage:
                if (value.isHaveInputData()) {
                    ReportTextView view = (ReportTextView) value.getView();
                    view.getContent().
                            setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                    // L0 is divided by DCConstantUtils.E6 in floating point and shown with at most
                    // two fraction digits, dropping trailing zeros. A quotient of 12.5 shows
                    // "12.5" and 3.0 shows "3".
                    double d = value.getL0() * 1.0 / DCConstantUtils.E6;
                    DecimalFormat df = new DecimalFormat("#.##");
                    view.setContentShowText(df.format(d));
                }
                break;
            case Integer:
                if (value.isHaveInputData()) {
                    ReportTextView view = (ReportTextView) value.getView();
                    view.getContent().
                            setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                    // Integers show the raw L0 with no scaling, so an L0 of 42 shows "42".
                    long d = value.getL0();
                    view.setContentShowText("" + d);
                }
                break;
            case Decimal6Places:
                if (value.isHaveInputData()) {
                    ReportTextView view = (ReportTextView) value.getView();
                    view.getContent().
                            setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                    // Same scaling as percentages but with up to six fraction digits, so 1.2345678
                    // shows "1.234568".
                    double d = value.getL0() * 1.0 / DCConstantUtils.E6;
                    DecimalFormat df = new DecimalFormat("#.######");
                    view.setContentShowText(df.format(d));
                }
                break;
            case Currency:
                if (value.isHaveInputData()) {
                    ReportTextView view = (ReportTextView) value.getView();
                    view.getContent().
                            setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                    // Formatted like percentages: a quotient of 1.239 rounds to "1.24".
                    double d = value.getL0() * 1.0 / DCConstantUtils.E6;
                    DecimalFormat df = new DecimalFormat("#.##");
                    view.setContentShowText(df.format(d));
                }
                break;
            case SingleSelection:
                if (value.isHaveInputData()) {
                    ReportTextView view = (ReportTextView) value.getView();
                    view.getContent().
                            setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                    // Selections show the MS0 text as stored, just like plain strings.
                    view.setContentShowText(value.getMS0());
                }
                break;
            case Date:
                if (value.isHaveInputData()) {
                    // An L0 of 0 leaves the view untouched, so no date appears even when input
                    // data is flagged.
                    if (value.getL0() != 0) {
                        ReportTextView view = (ReportTextView) value.getView();
                        view.getContent().
                                setTextColor(CollaborationHeart.appContext.getResources().getColor(R.color.dc_gray_222));
                        // The local-time form of L0 is formatted with
                        // DCDateTimeUtils.getDateYY_MM_DD.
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
                        // The date-time view is a two-part ReportTimeAndDateView rather than a
                        // ReportTextView, so the same L0 fills both its date text and its time
                        // text.
                        ReportTimeAndDateView view = (ReportTimeAndDateView) value.getView();
                        // Hides the prompt before the texts are shown; the editable variant leaves
                        // the prompt unchanged.
                        view.showPrompt(false);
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
