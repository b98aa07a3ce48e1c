/*
 * Fetches one report template by its id in the path and a timestamp in the query. With Code 0 the
 * single ReportTemplate object is parsed under "ReportTemplate"; any other code leaves the map
 * empty.
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;

import mimeno.datacube.entity.ReportTemplate;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class GetReportTemplateInvokeItem extends BaseHttpInvokeItem {

    public GetReportTemplateInvokeItem(Guid templateId, String reportTemplateTimestamp) {
        super("GET", "ReportTemplates/{0}?reportTemplateTimestamp={1}", templateId, reportTemplateTimestamp);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            // optJSONObject gives null when the key is missing, and toString then throws out of
            // this method.
            opResult.result.put("ReportTemplate", JSON.parseObject(json.optJSONObject("ReportTemplate").toString(), ReportTemplate.class));
        }
        return opResult;
    }
}
