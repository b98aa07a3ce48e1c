/*
 * Sends a report template to the service and reads back the saved copy. POST creates it when the
 * id is null or empty, and PUT to its path updates it otherwise. The body carries the name,
 * metadata, store product id and the participants. With Code 0 the returned template is parsed
 * under "ReportTemplate".
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;
import android.common.json.JsonWriter;

import mimeno.datacube.entity.ReportTemplate;
import mimeno.datacube.entity.ReportTemplateParticipant;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/** Creates a template (no id yet) or updates one; the answer is the template as saved. */
public class SaveReportTemplateInvokeItem extends BaseHttpInvokeItem {

    public SaveReportTemplateInvokeItem(ReportTemplate template) {
        super(Guid.isNullOrEmpty(template.getId()) ? "POST" : "PUT",
                Guid.isNullOrEmpty(template.getId()) ? "ReportTemplates" : "ReportTemplates/{0}", template.getId());
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("Name").value(template.getName());
        writer.name("Metadata").value(template.getMetadata());
        writer.name("StoreProductId").value(template.getStoreProductId());
        writer.name("Participants").beginArray();
        // Each participant sends only its UserId and its role's name; IsSelect stays on the
        // device.
        for (ReportTemplateParticipant participant : template.getParticipants()) {
            writer.beginObject();
            writer.name("UserId").value(participant.getUserId());
            // getRole() must not be null here, or name() throws a NullPointerException, so every
            // participant needs a role before saving.
            writer.name("Role").value(participant.getRole().name());
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
        setRequestBody(writer.close());
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            opResult.result.put("ReportTemplate", JSON.parseObject(json.optJSONObject("ReportTemplate").toString(), ReportTemplate.class));
        }
        return opResult;
    }
}
