/*
 * Fetches the log entries of one report, with its id in the path. With Code 0 the ReportLogs array
 * is parsed into ReportLog objects under "ReportLogs". With any other code the map stays empty, so
 * callers check code first.
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;

import mimeno.datacube.entity.ReportLog;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

public class GetReportLogsInvokeItem extends BaseHttpInvokeItem {

    public GetReportLogsInvokeItem(Guid reportId) {
        super("GET", "Reports/{0}/Logs", reportId);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            opResult.result.put("ReportLogs", JSON.parseArray(json.optJSONArray("ReportLogs").toString(), ReportLog.class));
        }
        return opResult;
    }
}
