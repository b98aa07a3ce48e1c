/*
 * Holds a corporation read from a directory-service JSON object and is Serializable with a fixed
 * serialVersionUID.
 */
package collaboration.infrastructure.directory.models;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONObject;

import java.io.Serializable;

/** A corporation as the directory service describes it. */
public class DirectoryCorporation implements Serializable {
    private static final long serialVersionUID = 1L;

    public Guid id;
    public String name;
    public String readableId;
    public String posters;

    /**
     * optString gives "" for a missing key, so name, readableId and posters are never null.
     */
    public static DirectoryCorporation deserialize(JSONObject json) {
        DirectoryCorporation corporation = new DirectoryCorporation();
        corporation.id = JsonUtility.optGuid(json, "Id");
        corporation.name = json.optString("Name");
        corporation.readableId = json.optString("ReadableId");
        corporation.posters = json.optString("Posters");
        return corporation;
    }
}
