/*
 * Asks for the user's writable templates by POSTing the filter that
 * DCSimpleFilter.getFilterJsonStr builds. With Code 0 each entry of the UserReportTemplates array
 * becomes a UserReportTemplate, carrying the count of reports that filter finds. Any other code
 * leaves the map empty.
 */
package mimeno.datacube.invokeitem;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.UserReportTemplate;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/** The templates the user writes reports on, each with its count of reports the filter finds. */
public class GetUserReportTemplatesInvokeItem extends BaseHttpInvokeItem {

    public GetUserReportTemplatesInvokeItem(DCSimpleFilter filter) {
        // POST is used because the filter travels in the body, not in the URL.
        super("POST", "UserReportTemplates");
        setRequestBody(DCSimpleFilter.getFilterJsonStr(filter));
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            opResult.result.put("UserReportTemplates", JSON.parseArray(json.optJSONArray("UserReportTemplates").toString(), UserReportTemplate.class));
        }
        return opResult;
    }
}
