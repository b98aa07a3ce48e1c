package android.common.json;

import android.common.Guid;
import android.common.log.Logger;
import android.text.TextUtils;

/**
 * Json utility class, contains a series of functions
 *
 */
public class JsonUtility {
    /**
     * parse string to JSONArray
     * @param jsonString json string
     * @return JSONArray object
     */
    public static org.json.JSONArray parseJsonArray(String jsonString) {
        // Turns the checked JSONException into an unchecked ApplicationException. The raw input
        // goes to the log only, not into the exception message.
        try {
            return new org.json.JSONArray(jsonString);
        } catch (org.json.JSONException ex) {
            Logger.error("JsonUtility", "Failed to parse json array." + jsonString, ex);
            throw new android.common.exception.ApplicationException("JsonUtility", "Failed to parse json array.", ex);
        }
    }

    /**
     * parse string to JSONObject
     * @param jsonString json string
     * @return JSONObject object
     */
    public static org.json.JSONObject parseJsonObject(String jsonString) {
        // Same wrapping as parseJsonArray. The input text is logged, and the thrown message stays
        // fixed.
        try {
            return new org.json.JSONObject(jsonString);
        } catch (org.json.JSONException ex) {
            Logger.error("JsonUtility", "Failed to parse json object." + jsonString, ex);
            throw new android.common.exception.ApplicationException("JsonUtility", "Failed to parse json object.", ex);
        }
    }

    /**
     * Get Guid value by key from JSONObject object
     *
     * @param json json object
     * @param key id key
     * @return Guid id value
     */
    public static Guid optGuid(org.json.JSONObject json, String key) {
        // A null object or an empty key gives Guid.empty instead of throwing.
        if (json == null || TextUtils.isEmpty(key))
            return Guid.empty;
        String value = json.optString(key);
        // optString yields "" for a missing key. Only missing or empty values map to Guid.empty,
        // and any other text is passed to Guid.parse.
        return TextUtils.isEmpty(value) ? Guid.empty : Guid.parse(value);
    }

    /**
     * Get Guid value
     *
     * @param value id string
     * @return Guid id value
     */
    public static Guid optGuid(String value) {
        // Same empty rule as optGuid(JSONObject, String), applied to a raw string.
        return TextUtils.isEmpty(value) ? Guid.empty : Guid.parse(value);
    }
}
