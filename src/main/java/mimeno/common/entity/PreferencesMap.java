package mimeno.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The user's preferences (guide flags, device id...) as the directory service stores them. */
public class PreferencesMap extends HashMap<String, Object> {

    public PreferencesMap putBoolean(String key, boolean value) {
        put(key, value);
        return this;
    }

    public PreferencesMap putString(String key, String value) {
        put(key, value);
        return this;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    /** The map of a JSON object's text, or null when the text is no JSON object. */
    public static PreferencesMap parseJsonString(String json) {
        try {
            JSONObject object = new JSONObject(json);
            PreferencesMap map = new PreferencesMap();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String toJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
