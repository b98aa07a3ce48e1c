/*
 * Sends a GET with no arguments. When the answer's Code is 0, fastjson turns its ReportTemplates
 * array into a list of ReportTemplate stored under the same key; any other Code leaves the result
 * map empty.
 */
package mimeno.datacube.invokeitem;

import mimeno.datacube.entity.ReportTemplate;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/** The templates the user has made. */
public class GetManagedReportTemplatesInvokeItem extends BaseHttpInvokeItem {

    public GetManagedReportTemplatesInvokeItem() {
        super("GET", "ManagedReportTemplates");
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            // If the answer lacks the array, optJSONArray gives null and toString throws out of
            // this method.
            opResult.result.put("ReportTemplates", JSON.parseArray(json.optJSONArray("ReportTemplates").toString(), ReportTemplate.class));
        }
        return opResult;
    }
}
