/*
 * Fetches all wish template groups together with their templates and flattens them into one list
 * of WishTemplateBean. Each bean records the index of its group and flags for the first and last
 * template in that group, which keeps group boundaries visible in the flat list.
 */
package mimeno.wishingwell.invokeitems;

import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.wishingwell.model.WishTemplate;
import mimeno.wishingwell.model.WishTemplateBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishTemplateGroupInvokeItem extends HttpInvokeItem {

	public WishTemplateGroupInvokeItem(){
		setRelativeUrl("WishTemplateGroups?includingTemplates=true");
		setMethod("GET");
	}
	
	@SuppressWarnings("unchecked")
	public List<WishTemplateBean> getOutput(){
		return (List<WishTemplateBean>)getResultObject();
	}
	
	@Override
	protected Object deserializeResult(String content) throws Exception {
		JSONArray jsonArray = JsonUtility.parseJsonObject(content).optJSONArray("WishTemplateGroups");
		List<WishTemplateBean> groupWishTemplates = new ArrayList<WishTemplateBean>();
		JSONObject groupJSONObject = null;
		// Null group entries are skipped, but i still advances, so groupPosition follows the
		// position in the reply array.
		for(int i = 0, groupSize = jsonArray.length(); i < groupSize; i++){
			groupJSONObject = jsonArray.optJSONObject(i);
			if(groupJSONObject == null){
				continue;
			}
			
			groupWishTemplates.addAll(deserializeGroup(i, groupJSONObject));
		}
		return groupWishTemplates;
	}

	private List<WishTemplateBean> deserializeGroup(int groupPosition, JSONObject groupJSONObject) {
		List<WishTemplateBean> wishTemplates = new ArrayList<WishTemplateBean>();
		JSONArray templates = groupJSONObject.optJSONArray("Templates");
		int size = templates.length();
		int lastIndex = size - 1;
		for(int i = 0; i < size; i++){
			JSONObject templateObject = templates.optJSONObject(i);
			WishTemplate wishTemplate = WishTemplate.deserialize(templateObject);
			WishTemplateBean bean = new WishTemplateBean();
			bean.setWishTemplate(wishTemplate);
			bean.setGroupPosition(groupPosition);
			// A group with one template gets both flags, since index 0 is also lastIndex; an empty
			// group adds no beans.
			if(i == 0){
				bean.setFirstPosition(true);
			}
			if(i == lastIndex){
				bean.setLastPosition(true);
			}
			wishTemplates.add(bean);
		}
		return wishTemplates;
	}
}
