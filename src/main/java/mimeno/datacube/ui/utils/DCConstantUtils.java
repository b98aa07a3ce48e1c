/*
 * Collects the names under which Intent extras are stored, the request codes handed to
 * startActivityForResult, and a few numeric limits. The launching code in DCUIHelper and the
 * screens it opens can then refer to the same values. Nothing here is computed: every member is a
 * compile-time constant, and the nested classes only group them.
 */
package mimeno.datacube.ui.utils;

/**
 * 常量文件
 */

public final class DCConstantUtils {
    public static final long E6 = 1000000;

    /**
     * Each value is the actual extra name written into an Intent, so changing a string here
     * changes what sender and receiver must agree on. DCUIHelper puts its extras through these
     * constants, and both sides stay aligned only while both use the constant rather than a
     * hand-typed literal.
     */
    public static final class Key {
        public static final String URL = "url";
        public static final String OPTION_LIST = "options";
        public static final String CONTENT = "content";
        public static final String POSITION = "position";

        public static final String ReportId = "reportId";
        public static final String ReportName = "ReportName";
        public static final String Timestamp = "Timestamp";
        public static final String ProvideId = "ProvideId";
        public static final String Product = "Product";
        public static final String IsFromShop = "IsFromShop";

        public static final String UserList = "UserList";
        public static final String IsCreateTemplate = "IsCreateTemplate";
        public static final String ViewRoleList = "viewRoleList";
        public static final String IsViewRole = "IsViewRole";

        public static final String ReportTemplate = "ReportTemplate";
        public static final String NewReportTemplate = "NewReportTemplate";
        public static final String ReportTemplateId = "ReportTemplateId";
        public static final String ReportTemplateParticipant = "ReportTemplateParticipant";
        public static final String ReportTemplateSummary = "ReportTemplateSummary";
        /**
         * The name stored in the Intent is NewReportTemplateAllRead, which differs from the field
         * name; only the string value travels with the Intent.
         */
        public static final String ReportTemplateAllRead = "NewReportTemplateAllRead";

        public static final String MetadataPropertie = "MetadataPropertie";
        public static final String ReportMetadataProperties = "ReportMetadataProperties";
        public static final String Report = "report";

        public static final String IsCopy = "IsCopy";
        public static final String PREVIEW_TYPE = "PreviewType";
        public static final String JsonString = "JsonString";
        public static final String NameString = "NameString";

        /**
         * The stored name is selectTime, not IsSelectTime, so any code reading this extra by
         * literal must use that value.
         */
        public static final String IsSelectTime="selectTime";
        public static final String Time="Time";
        public static final String Date="Date";
        public static final String BeginTime="BeginTime";
        public static final String EndTime="EndTime";

        public static final String SimpleFilter = "SimpleFilter";
    }

    /**
     * These codes are passed to startActivityForResult and come back in onActivityResult. A code
     * only has to be unique among the results one activity handles, and the numbering has gaps.
     * Every value here is non-negative, which Android requires for a result to be delivered.
     */
    public static final class RequestCode {

        public static final int CREATE_REPORT_TO_SORT = 1;
        public static final int MANAGE_REPORT_TO_PREVIEW = 3;
        public static final int PREVIEW_TO_CREATE = 4;
        public static final int PREVIEW_TO_EDIT = 5;
        public static final int ONLY_READ_TO_EDIT_REPORT = 7;
        public static final int CREATE_REPORT_TO_CREATE_PROPERTIE = 8;
        public static final int CREATE_REPORT_TO_EDIT_PROPERTIE = 9;
        public static final int SELECT_WRITE_USER = 16;
        public static final int SELECT_VIEW_USER = 17;
        public static final int EDIT_OPTIONS = 18;
        public static final int EDIT_CONTENT = 19;
        public static final int PREVIEW_TEMPLATE = 20;
        public static final int SELECT_TIME=21;
        public static final int SELECT_DATE=22;
        public static final int EDIT_REPORT=23;
        public static final int SELECT_DATE_AND_TIME_TO_DATE=24;
        public static final int SELECT_DATE_AND_TIME_TO_TIME=25;

        public static final int SELECT_USER=32;
        public static final int SELECT_BEGIN_DATE=33;
        public static final int SELECT_END_DATE=34;
        public static final int COPY_REPORT=35;
    }

    public static final int MAX_PAGER_COUNT = 999;
    public static final int PAGER_COUNT = 25;
    public static final int MAX_TEMPLATE_COUNT = 50;
}
