package mimeno.wishingwell.model;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/**
 * A kind of wish (leave, payment, ...): its id, its name per language and the metadata its wishes
 * carry (TemplateMetadata).
 */
public class WishTemplate {
	private Guid id = Guid.empty;
	private DisplayName name = new DisplayName();
	private String metadata = "";

	public static WishTemplate deserialize(JSONObject jsonObject) {
		WishTemplate wishTemplate = new WishTemplate();
		wishTemplate.id = JsonUtility.optGuid(jsonObject, "Id");
		wishTemplate.name = new DisplayName(jsonObject.optString("Name"));
		wishTemplate.metadata = jsonObject.optString("Metadata");
		return wishTemplate;
	}

	public Guid getId() {
		return id;
	}

	public DisplayName getName() {
		return name;
	}

	public String getMetadata() {
		return metadata;
	}
}
