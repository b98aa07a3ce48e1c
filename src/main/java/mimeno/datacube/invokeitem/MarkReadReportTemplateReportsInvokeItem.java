/*
 * Sends a POST that marks reports of the given template as read, passing the flag as the clearAll
 * query value, and keeps only the returned Code in the result.
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;

import org.json.JSONObject;

public class MarkReadReportTemplateReportsInvokeItem extends BaseHttpInvokeItem {

    public MarkReadReportTemplateReportsInvokeItem(Guid templateId,Boolean cleanAll) {
        super("POST","ReportTemplates/{0}/MarkReadReports?clearAll={1}",templateId,cleanAll);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");

        return opResult;
    }
}
