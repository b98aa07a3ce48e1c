/*
 * Requests statistics for one report template and reads them back. The constructor serializes a
 * DCSimpleFilter into the POST body through getJsonStr. The template id and timestamp are passed
 * to super in the order of the path's {0} and {1} placeholders. deserializeResult copies the Code
 * and, only when it is zero, parses the Statistics object into a ReportStatistics stored under
 * "Statistics" in the result map.
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;
import android.common.json.JsonWriter;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.ReportStatistics;
import mimeno.datacube.entity.Sort;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONObject;

public class GetReportTemplateStatisticsInvokeItem extends BaseHttpInvokeItem {
    public GetReportTemplateStatisticsInvokeItem(Guid reportTemplateId,String reportTemplateTimestamp
    ,DCSimpleFilter entity){
        super("POST", "ReportTemplates/{0}/Statistics?reportTemplateTimestamp={1}",
                reportTemplateId,reportTemplateTimestamp);
        String js = getJsonStr(entity);
        setRequestBody(js);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject jsonObject, RequestResult opResult) throws Exception {
        opResult.code = jsonObject.optInt("Code");
        if (opResult.code == 0) {
            JSONObject statisticsJSON = jsonObject.optJSONObject("Statistics");
            opResult.result.put("Statistics", JSON.parseObject(statisticsJSON.toString(), ReportStatistics.class));
        }
        return opResult;

    }

    /**
     * Writes Filter (creator user ids, begin and end time), then IncludedProperties holding a
     * single object whose Id is the filter tag id, then Sort with one object per Sort; for
     * example, two user ids and one sort yield a two-value CreatorUserIds array and a one-object
     * Sort array.
     */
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
        jsonWriter.name("IncludedProperties").beginArray();

        Guid tagId = entity.getFilterTagId();

        jsonWriter.beginObject();
        jsonWriter.name("Id").value(tagId);
        jsonWriter.endObject();

        jsonWriter.endArray();

        jsonWriter.name("Sort").beginArray();
        List<Sort> sorts = entity.getSorts();
        for (Sort sort : sorts){
            jsonWriter.beginObject();
            jsonWriter.name("PropertyName").value(sort.getPropertyName());
            // A sort whose PropertyId equals Guid.empty carries only PropertyName and IsAscending.
            if(!Guid.empty.equals(sort.getPropertyId())){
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
