/*
 * Shows a read-only preview of a store report template before the user adds it. onCreate reads the
 * Product from the intent, and requestData downloads the template for its id through
 * DownloadAsyncTask, with this activity as listener. onSuccess keeps the template, replaces its
 * name and store product id with the product's values, and passes its metadata to the inherited
 * initTemplated. The add*TypeToContent callbacks then append one greyed placeholder row per
 * property to contentLayout. The title-bar action hands the stored template to the create screen,
 * and an OK result from there closes this preview with OK as well.
 */
package mimeno.datacube.ui.activity;

import android.common.UrlUtility;
import android.common.http.HttpEngine;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mimeno.datacube.entity.Product;
import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.enums.ProductType;
import mimeno.datacube.invokeitem.PreviewProductInvokeItem;
import mimeno.datacube.ui.DataCubeApplication;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.download.DownloadAsyncTask;
import mimeno.datacube.ui.download.DownloadListener;
import mimeno.datacube.ui.interfaces.DetailTemplatedToContentLayoutImpl;
import mimeno.datacube.ui.interfaces.TemplatedToFormItem;
import mimeno.datacube.ui.utils.DCConstantUtils;
import mimeno.datacube.ui.utils.DCUIHelper;
import mimeno.datacube.ui.widget.ReportTextView;
import mimeno.datacube.ui.widget.ReportTimeAndDateView;

import collaboration.infrastructure.ui.andbase.AbTitleBar;
import collaboration.infrastructure.ui.util.AppProfileUtils;
import collaboration.infrastructure.ui.util.DialogUtility;
import collaboration.infrastructure.ui.view.LoadingView;

import com.handmark.pulltorefresh.library.internal.Utils;

/**
 * Serves as both the download listener and the row builder. mContext is set to null in onDestroy
 * and both download callbacks check it, so a response that arrives after destruction does no view
 * work.
 */
public class DCPreviewReportActivity extends DCBaseActivity implements DownloadListener, TemplatedToFormItem {
    private TextView reportNameTv;
    private LinearLayout contentLayout;
    /**
     * Parcelable read from the intent under "Product". When it is null, no request is made and the
     * add action never fires.
     */
    private Product product;
    /**
     * Stays null until onSuccess receives a non-null result. While it is null, tapping the add
     * action does nothing.
     */
    private ReportTemplate reportTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned to the inherited templatedToContentLayout field, with this activity passed in.
        templatedToContentLayout = new DetailTemplatedToContentLayoutImpl(this);
        product = getIntent().getParcelableExtra("Product");
        initActionBar(getString(R.string.dc_template_detail));
        initView();
        // Runs after initView because the callbacks write to reportNameTv and contentLayout.
        requestData(this.product);
        // The preview still loads when module creation is not allowed. The expiry dialog is only
        // shown on top of it.
        if(!AppProfileUtils.allowCreatingMoudle(this, DataCubeApplication.dataCubeAppId)) {
            DialogUtility.showExpiredDialog(this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dc_activity_preview_report;
    }

    /**
     * Empties contentLayout. Every add method treats a child count of zero as the first row, so
     * rows left here would move the top line off the first row.
     */
    @Override
    protected void initTemplatedSet() {
        contentLayout.removeAllViews();
    }

    private void initActionBar(String title) {
        AbTitleBar abTitleBar = getTitleBar();
        abTitleBar.setLogo(R.drawable.dc_menu_back_icon);
        abTitleBar.setTitleText(title);
        abTitleBar.setTitleBarBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_datacube_backbg));
        responseToBack(abTitleBar);
        View rightView = LayoutInflater.from(this).inflate(R.layout.actionbar_right_view_layout, null);
        TextView rightTextView = (TextView)rightView.findViewById(R.id.tvRight);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(R.string.dc_preview_add);
        responseToCreateReport(rightTextView);
        abTitleBar.clearRightView();
        abTitleBar.addRightView(rightView);
    }

    private void responseToCreateReport(TextView rightView) {
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastDoubleClick filters rapid repeat taps, so a quick double tap starts the
                // create screen only once.
                if (!Utils.isFastDoubleClick()) {
                    if (reportTemplate != null) {
                        // Sets the name and store product id again, as onSuccess does, so the
                        // template sent carries the product's values.
                        reportTemplate.setName(product.getLocalization().getName());
                        reportTemplate.setStoreProductId(product.getId());
                        // Started with PREVIEW_TO_CREATE so that onActivityResult can recognise
                        // this return.
                        DCUIHelper.createReportTemplate(mContext, DCConstantUtils.RequestCode.PREVIEW_TO_CREATE, reportTemplate);
                    }
                }
            }
        });
    }

    private void responseToBack(AbTitleBar abTitleBar) {
        abTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    onBackPressed();
                }
            }
        });
    }

    private void initView() {
        reportNameTv = (TextView)findViewById(R.id.tvReportName);
        contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
    }

    /**
     * Shows the loading view first, and onSuccess or onFailed dismisses it. The URL joins the
     * online shop engine's root with the preview item's relative URL for the product id. The
     * engine's access token and the product id go to the task.
     */
    private void requestData(Product product) {
        if (product != null) {
            LoadingView.show(this, this);
            PreviewProductInvokeItem item = new PreviewProductInvokeItem(ProductType.DataCubeReportTemplate, product.getId());
            HttpEngine engine = DataCubeApplication.getOnlineShopEngine();
            String url = UrlUtility.combine(engine.getRootUrl(), item.getRelativeUrl());
            DownloadAsyncTask task = new DownloadAsyncTask(url, engine.getAccessToken(), product.getId(), this);
            task.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for PREVIEW_TO_CREATE passes OK back and closes the preview.
        // Cancelling the create screen leaves the preview open.
        if (resultCode == RESULT_OK && requestCode == DCConstantUtils.RequestCode.PREVIEW_TO_CREATE) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onSuccess(Object reportTemplate) {
        // mContext is null once onDestroy has run. In that case a late response skips all view
        // work, including dismissing the loading view.
        if (mContext != null) {
            LoadingView.dismiss();
            // A null result only dismisses the loading view. The page stays empty and the add
            // action stays inert.
            if (reportTemplate != null) {
                this.reportTemplate = (ReportTemplate)reportTemplate;
                // The downloaded name is replaced with the product's localized name before it is
                // shown in reportNameTv.
                this.reportTemplate.setName(product.getLocalization().getName());
                this.reportTemplate.setStoreProductId(product.getId());
                reportNameTv.setText(this.reportTemplate.getName());
                // Hands the property metadata to the inherited initTemplated, which feeds the
                // add*TypeToContent methods below.
                initTemplated(this.reportTemplate.getMetadata());
            }
        }
    }

    @Override
    public void onFailed() {
        if (mContext != null) {
            LoadingView.dismiss();
        }
    }

    /**
     * Builds a non-editable row whose content shows the number prompt in the hint colour, titled
     * with the property's display name, with the arrow hidden. For an optional property the base
     * prompt becomes the format argument of dc_select_type_optional. Only the first row in
     * contentLayout draws a top line, and every row draws a bottom line. With three rows, for
     * example, lines appear above row one and below rows one, two and three, so neighbouring rows
     * share a single separator.
     */
    @Override
    public void addDecimalTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties propertie) {
        ReportTextView reportTextView = new ReportTextView(this);
        String content = getString(R.string.dc_select_number);
        if(propertie.isOptional()){
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTextView.setContentShowText(content);
        reportTextView.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTextView.setTitleText(propertie.getDisplayName());
        reportTextView.setArrowVisibility(View.GONE);
        if(contentLayout.getChildCount() == 0){
            reportTextView.showTopLine(true);
        } else {
            reportTextView.showTopLine(false);
        }
        reportTextView.showBottomLine(true);
        contentLayout.addView(reportTextView, layoutParams);
    }

    /**
     * Follows the decimal row pattern with the percentage prompt. It adds a separate prompt text
     * from dc_add_report_percent and enables long-click copy.
     */
    @Override
    public void addPercentageTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties property) {
        ReportTextView reportTextView = new ReportTextView(this);
        reportTextView.setCanLongClickCopy(true);
        String content = getString(R.string.dc_select_percentage_no_prompt);
        if(property.isOptional()){
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTextView.setContentPromptText(getString(R.string.dc_add_report_percent));
        reportTextView.setContentShowText(content);
        reportTextView.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTextView.setTitleText(property.getDisplayName());
        reportTextView.setArrowVisibility(View.GONE);
        if(contentLayout.getChildCount() == 0){
            reportTextView.showTopLine(true);
        } else{
            reportTextView.showTopLine(false);
        }
        reportTextView.showBottomLine(true);
        contentLayout.addView(reportTextView, layoutParams);
    }

    /**
     * Uses ReportTimeAndDateView instead of ReportTextView. The prompt goes into its time text,
     * showPrompt(true) turns its prompt on, and its time view takes the hint colour. No arrow call
     * is made here.
     */
    @Override
    public void addDateTimeTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties property) {
        ReportTimeAndDateView reportTimeAndDateView = new ReportTimeAndDateView(this);
        reportTimeAndDateView.setCanLongClickCopy(true);
        String content = getString(R.string.dc_select_dateandtime);
        if(property.isOptional()) {
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTimeAndDateView.setTimeText(content);
        reportTimeAndDateView.showPrompt(true);
        reportTimeAndDateView.getTime().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTimeAndDateView.setTitleText(property.getDisplayName());
        if(contentLayout.getChildCount() == 0){
            reportTimeAndDateView.showTopLine(true);
        } else{
            reportTimeAndDateView.showTopLine(false);
        }
        reportTimeAndDateView.showBottomLine(true);
        contentLayout.addView(reportTimeAndDateView, layoutParams);
    }

    /**
     * Unlike the numeric rows, this leaves the arrow visibility as the view sets it. Long-click
     * copy is enabled.
     */
    @Override
    public void addTimeSpanTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties property) {
        ReportTextView reportTextView = new ReportTextView(this);
        reportTextView.setCanLongClickCopy(true);
        String content = getString(R.string.dc_select_timespan);
        if(property.isOptional()){
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTextView.setContentShowText(content);
        reportTextView.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTextView.setTitleText(property.getDisplayName());
        if(contentLayout.getChildCount() == 0){
            reportTextView.showTopLine(true);
        } else{
            reportTextView.showTopLine(false);
        }
        reportTextView.showBottomLine(true);
        contentLayout.addView(reportTextView, layoutParams);
    }

    /**
     * Date row without long-click copy, with the arrow left as the view sets it.
     */
    @Override
    public void addDateTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties property) {
        ReportTextView reportTextView = new ReportTextView(this);
        String content = getString(R.string.dc_select_date);
        if(property.isOptional()){
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTextView.setContentShowText(content);
        reportTextView.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTextView.setTitleText(property.getDisplayName());
        if(contentLayout.getChildCount() == 0){
            reportTextView.showTopLine(true);
        } else {
            reportTextView.showTopLine(false);
        }
        reportTextView.showBottomLine(true);
        contentLayout.addView(reportTextView, layoutParams);
    }

    /**
     * Options row with long-click copy enabled and the arrow left as the view sets it.
     */
    @Override
    public void addOptionsTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties property) {
        ReportTextView reportTextView = new ReportTextView(this);
        reportTextView.setCanLongClickCopy(true);
        String content = getString(R.string.dc_select_option);
        if(property.isOptional()){
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTextView.setContentShowText(content);
        reportTextView.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTextView.setTitleText(property.getDisplayName());
        if(contentLayout.getChildCount() == 0){
            reportTextView.showTopLine(true);
        } else {
            reportTextView.showTopLine(false);
        }
        reportTextView.showBottomLine(true);
        contentLayout.addView(reportTextView, layoutParams);
    }

    /**
     * Currency row that adds the dc_add_report_yuan prompt text beside the content and hides the
     * arrow.
     */
    @Override
    public void addCurrencyTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties property) {
        ReportTextView reportTextView = new ReportTextView(this);
        reportTextView.setCanLongClickCopy(true);
        String content = getString(R.string.dc_select_currency);
        if(property.isOptional()) {
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTextView.setContentShowText(content);
        reportTextView.setContentPromptText(getString(R.string.dc_add_report_yuan));
        reportTextView.setTitleText(property.getDisplayName());
        reportTextView.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTextView.setArrowVisibility(View.GONE);
        if(contentLayout.getChildCount() == 0) {
            reportTextView.showTopLine(true);
        } else {
            reportTextView.showTopLine(false);
        }
        reportTextView.showBottomLine(true);
        contentLayout.addView(reportTextView, layoutParams);
    }

    /**
     * Shows the same prompt as the decimal row, and also enables long-click copy.
     */
    @Override
    public void addNumberTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties property) {
        ReportTextView reportTextView = new ReportTextView(this);
        reportTextView.setCanLongClickCopy(true);
        String content = getString(R.string.dc_select_number);
        if(property.isOptional()){
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTextView.setContentShowText(content);
        reportTextView.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTextView.setTitleText(property.getDisplayName());
        reportTextView.setArrowVisibility(View.GONE);
        if(contentLayout.getChildCount()==0){
            reportTextView.showTopLine(true);
        } else {
            reportTextView.showTopLine(false);
        }
        reportTextView.showBottomLine(true);
        contentLayout.addView(reportTextView, layoutParams);
    }

    /**
     * Text row with the arrow hidden and no long-click copy.
     */
    @Override
    public void addTextTypeToContent(LinearLayout.LayoutParams layoutParams, ReportMetadataProperties property) {
        ReportTextView reportTextView = new ReportTextView(this);
        String content = getString(R.string.dc_select_text);
        if(property.isOptional()){
            content = getString(R.string.dc_select_type_optional, content);
        }
        reportTextView.setContentShowText(content);
        reportTextView.setTitleText(property.getDisplayName());
        reportTextView.getContent().setTextColor(getResources().getColor(R.color.prompt_hint_color));
        reportTextView.setArrowVisibility(View.GONE);
        if(contentLayout.getChildCount() == 0){
            reportTextView.showTopLine(true);
        } else {
            reportTextView.showTopLine(false);
        }
        reportTextView.showBottomLine(true);
        contentLayout.addView(reportTextView, layoutParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing mContext is the signal both download callbacks check before touching views.
        mContext = null;
    }
}
