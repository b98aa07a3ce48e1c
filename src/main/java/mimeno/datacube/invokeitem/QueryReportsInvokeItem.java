/*
 * Queries user reports either for a template or for one creator. The six-argument constructor
 * POSTs a filter body built by getJsonStr to the template's Reports path, with role combination,
 * paging and timestamp in the query. The three-argument one sends a GET with no body. Both share
 * deserializeResult, which on Code zero parses the UserReports array into a list of UserReport
 * under "UserReports".
 */
package mimeno.datacube.invokeitem;

import android.common.Guid;
import android.common.json.JsonWriter;

import mimeno.datacube.entity.DCSimpleFilter;
import mimeno.datacube.entity.Sort;
import mimeno.datacube.entity.UserReport;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryReportsInvokeItem extends BaseHttpInvokeItem {

    public QueryReportsInvokeItem(Guid templateId, String roleCombination, int start, int count, String reportTemplateTimestamp,DCSimpleFilter entity) {
        super("POST","ReportTemplates/{0}/Reports?roleCombination={1}&start={2}&count={3}&reportTemplateTimestamp={4}",templateId,roleCombination,start,count,reportTemplateTimestamp);
        String  js = getJsonStr(entity);
        setRequestBody(js);
    }

    public QueryReportsInvokeItem(Guid userId,int start, int count) {
        // start and count go straight into the query string; nothing here checks their range.
        super("GET","Reports?creatorUserId={0}&start={1}&count={2}",userId,start,count);
    }

    @Override
    protected RequestResult deserializeResult(JSONObject json, RequestResult opResult) throws Exception {
        opResult.code = json.optInt("Code");
        if (opResult.code == 0) {
            JSONArray userReportJSON = json.optJSONArray("UserReports");
            opResult.result.put("UserReports", JSON.parseArray(userReportJSON.toString(), UserReport.class));
        }
        return opResult;
    }


    /**
     * Emits the same Filter, IncludedProperties and Sort layout as the statistics request, with
     * IncludedProperties always holding exactly one object whose Id is the filter tag id.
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
        // A null sort list still writes an empty Sort array, so the key is always present in the
        // body.
        if (sorts != null ){
            for (Sort sort : sorts){
                jsonWriter.beginObject();
                jsonWriter.name("PropertyName").value(sort.getPropertyName());
                // A sort whose PropertyId equals Guid.empty is sent by PropertyName and
                // IsAscending only.
                if(!Guid.empty.equals(sort.getPropertyId())){
                    jsonWriter.name("PropertyId").value(sort.getPropertyId());
                }
                jsonWriter.name("IsAscending").value(sort.isAscending());
                jsonWriter.endObject();
            }
        }

        jsonWriter.endArray();

        jsonWriter.endObject();

        return jsonWriter.close();
    }
}
