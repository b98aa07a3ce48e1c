/*
 * Opens the module's screens. Each method builds an explicit Intent for one activity, stores its
 * arguments as extras under the names in DCConstantUtils.Key, and starts it. Methods that want a
 * result cast the Context to BaseActivity and call startActivityForResult, so for those the
 * context must be a BaseActivity or the cast throws ClassCastException. Several launches follow
 * the start with overridePendingTransition so the new screen slides up from the bottom. The two
 * showToast methods reuse a Toast the caller created earlier.
 */
package mimeno.datacube.ui.utils;

import android.common.Guid;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.Product;
import mimeno.datacube.entity.Report;
import mimeno.datacube.entity.ReportMetadataProperties;
import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.ReportTemplateParticipant;
import mimeno.datacube.entity.ReportTemplateSummary;
import mimeno.datacube.entity.SelectTime;
import mimeno.datacube.entity.UserReportTemplate;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.activity.DCAddReportActivity;
import mimeno.datacube.ui.activity.DCAnalysisReportTimeSelectActivity;
import mimeno.datacube.ui.activity.DCAttributesSortActivity;
import mimeno.datacube.ui.activity.DCCreateReportTemplateActivity;
import mimeno.datacube.ui.activity.DCDateTimeActivity;
import mimeno.datacube.ui.activity.DCEditContentActivity;
import mimeno.datacube.ui.activity.DCEditOptionsActivity;
import mimeno.datacube.ui.activity.DCEditReportActivity;
import mimeno.datacube.ui.activity.DCManageReportActivity;
import mimeno.datacube.ui.activity.DCOnlyReadReportActivity;
import mimeno.datacube.ui.activity.DCPreviewReportActivity;
import mimeno.datacube.ui.activity.DCReportAnalysisActivity;
import mimeno.datacube.ui.activity.DCReportDetailsActivity;
import mimeno.datacube.ui.activity.DCReportLogActivity;
import mimeno.datacube.ui.activity.DCReportOverviewWebActivity;
import mimeno.datacube.ui.activity.DCSelectAttributesActivity;
import mimeno.datacube.ui.activity.DCTemplatesShopActivity;
import mimeno.datacube.ui.activity.DCUserListActivity;
import mimeno.datacube.ui.activity.DCUserSelectActivity;

import collaboration.infrastructure.ui.BaseActivity;
import collaboration.infrastructure.ui.UserDetailDialog;

import java.util.ArrayList;
import java.util.List;

public class DCUIHelper {

    /**
     * 展示报表管理首页
     *
     * @param context
     */
    public static void showManageActivity(Context context) {
        Intent intent = new Intent(context, DCManageReportActivity.class);
        context.startActivity(intent);
    }


    /**
     * 展示报表商城界面
     *
     * @param context
     */
    public static void showTemplatesShop(Context context) {
        Intent intent = new Intent(context, DCTemplatesShopActivity.class);
        context.startActivity(intent);
    }

    /**
     * 展示报表商城产品预览
     *
     * @param context
     */
    public static void showPreviewTemplates(Context context, int requestCode, Product choseProduct) {
        // Requires a BaseActivity context. The chosen Product is stored under Key.Product, and
        // requestCode is what the caller's onActivityResult receives back.
        Intent intent = new Intent(context, DCPreviewReportActivity.class);
        intent.putExtra(DCConstantUtils.Key.Product, choseProduct);
        BaseActivity activity = (BaseActivity) context;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 创建报表
     *
     * @param context
     */
    public static void createReportTemplate(Context context) {
        // Passing -1 makes the three-argument overload start the editor without asking for a
        // result.
        DCUIHelper.createReportTemplate(context, -1, null);
    }

    public static void createReportTemplate(Context context, ReportTemplate choseReportTemplate) {
        DCUIHelper.createReportTemplate(context, -1, choseReportTemplate);
    }

    /**
     * 创建报表
     *
     * @param context
     */
    public static void createReportTemplate(Context context, int requestCode, ReportTemplate choseReportTemplate) {
        // Opens the editor with IsCreateTemplate set to true. A non-null template is attached
        // under Key.ReportTemplate, while null adds no extra. A requestCode of -1 means a plain
        // startActivity and any other value asks for a result; for example,
        // createReportTemplate(context) passes -1 and gets no callback.
        Intent intent = new Intent(context, DCCreateReportTemplateActivity.class);
        intent.putExtra(DCConstantUtils.Key.IsCreateTemplate, true);
        if (choseReportTemplate != null) {
            intent.putExtra(DCConstantUtils.Key.ReportTemplate, choseReportTemplate);
        }
        BaseActivity activity = (BaseActivity) context;
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 编辑报表
     *
     * @param context
     */
    public static void editReportTemplate(Context context, int requestCode, ReportTemplate choseReportTemplate) {
        // Uses the same editor and the same dispatch on requestCode as createReportTemplate. The
        // only difference in the Intent is that IsCreateTemplate is false.
        Intent intent = new Intent(context, DCCreateReportTemplateActivity.class);
        intent.putExtra(DCConstantUtils.Key.IsCreateTemplate, false);
        if (choseReportTemplate != null) {
            intent.putExtra(DCConstantUtils.Key.ReportTemplate, choseReportTemplate);
        }
        BaseActivity activity = (BaseActivity) context;
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 展示提报界面
     *
     * @param context
     */
    public static void showOnlyReadReport(Context context, ReportTemplate reportTemplate) {
        // Sends the template's id, timestamp and name rather than the whole object. reportTemplate
        // must not be null, because its getters are called.
        Intent onlyReadReportIntent = new Intent(context, DCOnlyReadReportActivity.class);
        onlyReadReportIntent.putExtra(DCConstantUtils.Key.ReportTemplateId, reportTemplate.getId());
        onlyReadReportIntent.putExtra(DCConstantUtils.Key.Timestamp, reportTemplate.getTimestamp());
        onlyReadReportIntent.putExtra(DCConstantUtils.Key.ReportName, reportTemplate.getName());
        context.startActivity(onlyReadReportIntent);
    }

    /**
     * 展示提报界面
     *
     * @param context
     */
    public static void showOnlyReadReport(Context context, ReportTemplateSummary summary) {
        // Puts the same three extras as the ReportTemplate overload, taken from a summary, so the
        // opened screen receives the same keys from either caller.
        Intent onlyReadReportIntent = new Intent(context, DCOnlyReadReportActivity.class);
        onlyReadReportIntent.putExtra(DCConstantUtils.Key.ReportTemplateId, summary.getId());
        onlyReadReportIntent.putExtra(DCConstantUtils.Key.Timestamp, summary.getTimestamp());
        onlyReadReportIntent.putExtra(DCConstantUtils.Key.ReportName, summary.getName());
        context.startActivity(onlyReadReportIntent);
    }

    /**
     * 展示报表统计界面
     *
     * @param context
     */
    public static void showReportAnalysis(Context context, ReportTemplateSummary choseReportTemplateSummary) {
        Intent i = new Intent(context, DCReportAnalysisActivity.class);
        i.putExtra(DCConstantUtils.Key.ReportTemplateSummary, choseReportTemplateSummary);
        context.startActivity(i);
    }


    /**
     * The filter is sent as a JSON string built by DCSimpleFilter.getFilterJsonStr under
     * Key.SimpleFilter, while the summary travels as an object. overridePendingTransition is
     * called right after the start call so the bottom-in animation applies to this launch.
     */
    public static void selectUser(Context context, int requestCode, ReportTemplateSummary choseReportTemplateSummary, DCSimpleFilter choseSimpFilter) {
        Intent userSelectIntent = new Intent(context, DCUserSelectActivity.class);
        userSelectIntent.putExtra(DCConstantUtils.Key.ReportTemplateSummary, choseReportTemplateSummary);
        userSelectIntent.putExtra(DCConstantUtils.Key.SimpleFilter, DCSimpleFilter.getFilterJsonStr(choseSimpFilter));
        BaseActivity base = (BaseActivity) context;
        base.startActivityForResult(userSelectIntent, requestCode);
        ((BaseActivity) context).overridePendingTransition(R.anim.dc_bottom_in, R.anim.dc_not_move);
    }


    /**
     * 查看报表统计界面的筛选条件用户
     *
     * @param context
     * @param views
     */
    public static void showViewerList(Context context, ArrayList<ReportTemplateParticipant> views) {
        // Viewers and writers travel under the same ViewRoleList key. Only the IsViewRole flag,
        // true here and false in showWriterList, tells the two lists apart in the Intent.
        Intent intent = new Intent(context, DCUserListActivity.class);
        intent.putParcelableArrayListExtra(DCConstantUtils.Key.ViewRoleList, views);
        intent.putExtra(DCConstantUtils.Key.IsViewRole, true);
        context.startActivity(intent);
    }


    /**
     * 查看报表统计界面的筛选条件用户
     *
     * @param context
     * @param writer
     */
    public static void showWriterList(Context context, ArrayList<ReportTemplateParticipant> writer) {
        // Mirrors showViewerList with IsViewRole false; the list still goes under ViewRoleList.
        Intent intent = new Intent(context, DCUserListActivity.class);
        intent.putParcelableArrayListExtra(DCConstantUtils.Key.ViewRoleList, writer);
        intent.putExtra(DCConstantUtils.Key.IsViewRole, false);
        context.startActivity(intent);
    }


    /**
     * 添加属性时，的显示
     *
     * @param context
     */
    public static void showSort(Context context, int requestCode, ArrayList<ReportMetadataProperties> reportMetadataPropertieses) {
        // Requires a BaseActivity context. The whole properties list is sent as a parcelable
        // ArrayList under ReportMetadataProperties.
        Intent i = new Intent(context, DCAttributesSortActivity.class);
        i.putParcelableArrayListExtra(DCConstantUtils.Key.ReportMetadataProperties, reportMetadataPropertieses);
        BaseActivity activity = (BaseActivity) context;
        activity.startActivityForResult(i, requestCode);
    }


    /**
     * 选择需要添加的配置项
     *
     * @param context
     */
    public static void showSelectAttributes(Context context, int requestCode) {
        // Delegates with null, so no MetadataPropertie extra is added.
        showSelectAttributes(context, requestCode, null);
    }

    /**
     * 选择需要添加的配置项
     *
     * @param context
     */
    public static void showSelectAttributes(Context context, int requestCode, ReportMetadataProperties properties) {

        // When properties is null the Intent carries no MetadataPropertie extra at all. That
        // absence is what separates this launch from one that passes an existing property.
        Intent intent = new Intent(context, DCSelectAttributesActivity.class);
        BaseActivity activity = (BaseActivity) context;
        if (properties != null) {
            intent.putExtra(DCConstantUtils.Key.MetadataPropertie, properties);
        }
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * 编辑控件的选项的界面
     *
     * @param context
     */
    public static void showEditOptions(Context context, int requestCode, List<String> options) {
        Intent i = new Intent(context, DCEditOptionsActivity.class);
        // No extra is added when DCListUtils.isEmpty reports the list empty. A non-empty list is
        // cast to ArrayList, so callers must pass an ArrayList or the cast throws
        // ClassCastException.
        if (!DCListUtils.isEmpty(options)) {
            i.putExtra(DCConstantUtils.Key.OPTION_LIST, (ArrayList<String>) options);
        }
        BaseActivity activity = (BaseActivity) context;
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * 编辑控件的内容的界面
     *
     * @param context
     */
    public static void showEditContent(Context context, int requestCode, String content) {
        Intent i = new Intent(context, DCEditContentActivity.class);
        // TextUtils.isEmpty is true for null and for a zero-length string, so neither one adds a
        // CONTENT extra.
        if (!TextUtils.isEmpty(content)) {
            i.putExtra(DCConstantUtils.Key.CONTENT, content);
        }
        BaseActivity activity = (BaseActivity) context;
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * 添加或提交报表
     *
     * @param choseReportTemplate
     */
    public static void addReport(Context context, UserReportTemplate choseReportTemplate) {
        // The UserReportTemplate goes under the ReportTemplate key. copyReport starts the same
        // activity with a Report under the Report key, so the key present is what distinguishes
        // these launches.
        Intent intent = new Intent(context, DCAddReportActivity.class);
        intent.putExtra(DCConstantUtils.Key.ReportTemplate, choseReportTemplate);
        context.startActivity(intent);
    }


    /**
     * 复制和可以进行查看的报表提交主界面
     *
     * @param report
     */
    public static void copyReport(Context context, Report report) {
        Intent editReportIntent = new Intent(context, DCAddReportActivity.class);
        editReportIntent.putExtra(DCConstantUtils.Key.Report, report);
        context.startActivity(editReportIntent);
    }

    /**
     * 复制和可以进行查看的报表提交主界面
     *
     * @param report
     */
    public static void copyReport(Context context, int requestCode, Report report) {
        // Result-returning form of the copyReport above; the context must be a BaseActivity.
        Intent editReportIntent = new Intent(context, DCAddReportActivity.class);
        editReportIntent.putExtra(DCConstantUtils.Key.Report, report);
        BaseActivity activity = (BaseActivity) context;
        activity.startActivityForResult(editReportIntent, requestCode);
    }

    /**
     * 查看报表详情
     *
     * @param context
     * @param report
     */
    public static void showReportDetails(Context context, Report report) {
        // Passes the Report object whole under Key.Report and asks for no result, so any Context
        // can be used.
        Intent reportDetailsIntent = new Intent(context, DCReportDetailsActivity.class);
        reportDetailsIntent.putExtra(DCConstantUtils.Key.Report, report);
        context.startActivity(reportDetailsIntent);
    }

    /**
     * 展示报表总览
     *
     * @param context
     * @param choseSimpFilter
     */
    public static void showReportOverView(Context context, DCSimpleFilter choseSimpFilter, Guid templateId, String reportTemplateName, SelectTime selectTime) {
        // templateId and the name are passed as they are, and the filter goes as a JSON string
        // under JsonString. The range is sent as the values returned by getBeginTimeSer and
        // getEndTimeSer. selectTime must be non-null, because both getters are called on it.
        Intent reportOverViewIntent = new Intent(context, DCReportOverviewWebActivity.class);
        reportOverViewIntent.putExtra(DCConstantUtils.Key.ReportTemplateId, templateId);
        reportOverViewIntent.putExtra(DCConstantUtils.Key.JsonString, DCSimpleFilter.getFilterJsonStr(choseSimpFilter));
        reportOverViewIntent.putExtra(DCConstantUtils.Key.NameString, reportTemplateName);
        reportOverViewIntent.putExtra(DCConstantUtils.Key.BeginTime, selectTime.getBeginTimeSer());
        reportOverViewIntent.putExtra(DCConstantUtils.Key.EndTime, selectTime.getEndTimeSer());
        context.startActivity(reportOverViewIntent);
    }

    /**
     * 编辑报表
     *
     * @param context
     * @param choseReport
     * @param requestCode
     */
    public static void editReport(Context context, Report choseReport, int requestCode) {
        // Requires a BaseActivity context so the edit screen can return a result under
        // requestCode.
        Intent editReportIntent = new Intent(context, DCEditReportActivity.class);
        editReportIntent.putExtra(DCConstantUtils.Key.Report, choseReport);
        BaseActivity activity = (BaseActivity) context;
        activity.startActivityForResult(editReportIntent, requestCode);
    }

    /**
     * 展示报表日志
     *
     * @param context
     * @param templatedId
     * @param reportId
     * @param timestamp
     */
    public static void showReportLog(Context context, Guid templatedId, Guid reportId, String timestamp) {
        // Uses a plain startActivity, so no result comes back, but it still casts context to
        // BaseActivity for the bottom-in transition. A context that is not a BaseActivity would
        // throw ClassCastException after the screen has already been started.
        Intent reportLogIntent = new Intent(context, DCReportLogActivity.class);
        reportLogIntent.putExtra(DCConstantUtils.Key.ReportTemplateId, templatedId);
        reportLogIntent.putExtra(DCConstantUtils.Key.ReportId, reportId);
        reportLogIntent.putExtra(DCConstantUtils.Key.Timestamp, timestamp);
        context.startActivity(reportLogIntent);
        ((BaseActivity) context).overridePendingTransition(R.anim.dc_bottom_in, R.anim.dc_not_move);
    }

    /**
     * 报表主界面中分析和总览，显示查看时间
     *
     * @param context
     * @param requestCode
     * @param time
     */
    public static void selectViewReportTime(Context context, int requestCode, SelectTime time) {
        // Both ends of the range are sent as epoch milliseconds taken from the SelectTime's
        // Calendars, so the receiver gets long values, not Calendar objects.
        Intent editReportIntent = new Intent(context, DCAnalysisReportTimeSelectActivity.class);
        editReportIntent.putExtra(DCConstantUtils.Key.BeginTime, time.getBeginTime().getTimeInMillis());
        editReportIntent.putExtra(DCConstantUtils.Key.EndTime, time.getEndTime().getTimeInMillis());
        BaseActivity activity = (BaseActivity) context;
        activity.startActivityForResult(editReportIntent, requestCode);
        ((BaseActivity) context).overridePendingTransition(R.anim.dc_bottom_in, R.anim.dc_not_move);
    }

    /**
     * 编辑报表的时间选择
     *
     * @param context
     * @param isTime
     * @param requestCode
     * @param time
     */
    public static void selectDateTime(Context context, boolean isTime, int requestCode, long time) {
        // Key.Time carries the isTime flag and Key.Date carries the millisecond value; the result
        // comes back under requestCode.
        Intent dateintent = new Intent(context, DCDateTimeActivity.class);
        dateintent.putExtra(DCConstantUtils.Key.Time, isTime);
        dateintent.putExtra(DCConstantUtils.Key.Date, time);
        BaseActivity activity = (BaseActivity) context;
        activity.startActivityForResult(dateintent, requestCode);
    }

    /**
     * 查看用户详细信息界面
     *
     * @param context
     * @param userId
     */
    public static void showUserDetails(Context context, Guid userId) {
        // The extra name here is the literal UserId rather than a DCConstantUtils key.
        Intent intent = new Intent(context, UserDetailDialog.class);
        intent.putExtra("UserId", userId);
        context.startActivity(intent);
    }

    /**
     * Any exception from setText or show, including the NullPointerException from a null mToast,
     * is printed and rethrown as a NullPointerException. Its message asks for the Toast to be
     * created in onCreate and appends the caught exception's text.
     */
    public static void showToast(String tips, Toast mToast) {
        try {
            mToast.setText(tips);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
            throw new NullPointerException("Toast控件未初始化，请在OnCreate方法中初始化。\n" + e);
        }
    }

    /**
     * Handles a string resource id the same way; Toast.setText(int) resolves the id to text.
     */
    public static void showToast(int id, Toast mToast) {
        try {
            mToast.setText(id);
            mToast.show();
        } catch (Exception e) {
            e.printStackTrace();
            throw new NullPointerException("Toast控件未初始化，请在OnCreate方法中初始化。\n" + e);
        }
    }
}
