/*
 * Marks one report as read with a POST to its path and no body. Only the answer's Code is kept,
 * and the result map stays empty.
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;

import org.json.JSONObject;

public class MarkReadReportInvokeItem extends BaseHttpInvokeItem {

    public MarkReadReportInvokeItem(Guid reportId) {
        super("POST", "Reports/{0}/MarkRead", reportId);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        return opResult;
    }
}
