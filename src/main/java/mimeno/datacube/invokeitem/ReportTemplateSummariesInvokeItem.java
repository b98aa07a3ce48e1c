/*
 * Fetches report template summaries with a POST whose body is built from a DCSimpleFilter. The
 * constructor writes the body at once. deserializeResult stores the Code and, only when it is
 * zero, parses the ReportTemplateSummaries array into a list of ReportTemplateSummary under the
 * same key.
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;
import android.common.json.JsonWriter;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.ReportTemplateSummary;
import mimeno.datacube.entity.Sort;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTemplateSummariesInvokeItem extends BaseHttpInvokeItem {

    public ReportTemplateSummariesInvokeItem(DCSimpleFilter dcSimpleFilter) {
        // The path has no placeholders, so no further arguments follow it.
        super("POST","ReportTemplateSummaries");

        String  js = getJsonStr(dcSimpleFilter);
        setRequestBody(js);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject josn, RequestResult opresult) throws Exception {

        opresult.code = josn.optInt("Code");
        if (opresult.code == 0) {
            JSONArray statisticsJSON = josn.optJSONArray("ReportTemplateSummaries");
            opresult.result.put("ReportTemplateSummaries", JSON.parseArray(statisticsJSON.toString(), ReportTemplateSummary.class));
        }
        return opresult;

    }

    private String getJsonStr(DCSimpleFilter entity){

        JsonWriter jsonWriter = new JsonWriter();
        jsonWriter.beginObject();
        jsonWriter.name("Filter").beginObject();
        jsonWriter.name("CreatorUserIds").beginArray();

        List<Guid> UserIds = entity.getFilterUserIds();
        for (Guid id : UserIds){
            jsonWriter.value(id);
        }
        jsonWriter.endArray();
        jsonWriter.name("BeginTime").value(entity.getBeginTime());
        jsonWriter.name("EndTime").value(entity.getEndTime());
        jsonWriter.endObject();
        // IncludedProperties is written as an empty array here, so the filter's tag id is not sent
        // in this body.
        jsonWriter.name("IncludedProperties").beginArray();
        jsonWriter.endArray();

        jsonWriter.name("Sort").beginArray();
        List<Sort> sorts = entity.getSorts();
        for (Sort sort : sorts){
            jsonWriter.beginObject();
            jsonWriter.name("PropertyName").value(sort.getPropertyName());
            // Guid.isNullOrEmpty skips PropertyId both for a null id and for the empty Guid, so
            // such a sort is sent as PropertyName and IsAscending only.
            if(!Guid.isNullOrEmpty(sort.getPropertyId())){
                jsonWriter.name("PropertyId").value(sort.getPropertyId());
            }
            jsonWriter.name("IsAscending").value(sort.isAscending());
            jsonWriter.endObject();
        }
        jsonWriter.endArray();

        jsonWriter.endObject();

        return jsonWriter.close();
    }
}
