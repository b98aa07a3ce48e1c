/*
 * Sends a report to the service and reads back the saved copy. The HTTP method and path depend on
 * whether the report already has an id. The body is JSON with the template id and timestamp, the
 * notes and one entry per property value. With Code 0 the returned report is parsed under
 * "Report".
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;
import android.common.json.JsonWriter;

import mimeno.datacube.entity.Report;
import mimeno.datacube.entity.ReportPropertyValue;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/** Submits a new report (no id yet) or changes one; the answer is the report as saved. */
public class SaveReportInvokeItem extends BaseHttpInvokeItem {

    public SaveReportInvokeItem(Report report) {
        // A null or empty id means POST to "Reports", otherwise PUT to "Reports/{id}". The id is
        // still passed as an argument for POST, where the pattern has no placeholder for it.
        super(Guid.isNullOrEmpty(report.getId()) ? "POST" : "PUT",
                Guid.isNullOrEmpty(report.getId()) ? "Reports" : "Reports/{0}", report.getId());
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("TemplateId").value(report.getTemplateId());
        writer.name("TemplateTimestamp").value(report.getTemplateTimestamp());
        writer.name("Content").value(report.getContent());
        writer.name("PropertyValues").beginArray();
        // Only PropertyId, L0 and MS0 are sent for each value. L0 holds numbers (scaled or plain)
        // and times in UTC milliseconds, and MS0 holds text.
        for (ReportPropertyValue value : report.getPropertyValues()) {
            writer.beginObject();
            writer.name("PropertyId").value(value.getPropertyId());
            writer.name("L0").value(value.getL0());
            writer.name("MS0").value(value.getMS0());
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
        // The text that close returns becomes the request body.
        setRequestBody(writer.close());
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            opResult.result.put("Report", JSON.parseObject(json.optJSONObject("Report").toString(), Report.class));
        }
        return opResult;
    }
}
