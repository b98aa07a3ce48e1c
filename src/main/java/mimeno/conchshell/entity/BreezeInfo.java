/*
 * Reads the service's answer about one breeze. deserialize copies Code and both counts, builds the
 * nested Breeze through Breeze.deserialize, and converts each ReadUserIds entry to a Guid. The
 * getters then expose the result.
 */
package mimeno.conchshell.entity;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The answer about one breeze: Code (0 found, -10 no such breeze), the breeze, how many of its
 * recipients have read it, and who they are when asked for.
 */
public class BreezeInfo {
    private int code;
    private Breeze breeze;
    private int readUserCount;
    private int totalUserCount;
    /**
     * Starts empty, so getReadUserIds returns an empty list, not null, when the response has no
     * ReadUserIds array.
     */
    private ArrayList<Guid> readUserIds = new ArrayList<Guid>();

    public static BreezeInfo deserialize(JSONObject json) {
        BreezeInfo info = new BreezeInfo();
        info.code = json.optInt("Code");
        JSONObject breeze = json.optJSONObject("Breeze");
        // With no "Breeze" object, as in the code -10 case, breeze stays null and getBreeze
        // returns null.
        if (breeze != null) {
            info.breeze = Breeze.deserialize(breeze);
        }
        info.readUserCount = json.optInt("ReadUserCount");
        info.totalUserCount = json.optInt("TotalUserCount");
        JSONArray readUsers = json.optJSONArray("ReadUserIds");
        if (readUsers != null) {
            for (int i = 0; i < readUsers.length(); i++) {
                // Each entry is read as text with optString and then turned into a Guid, keeping
                // the array's order.
                info.readUserIds.add(JsonUtility.optGuid(readUsers.optString(i)));
            }
        }
        return info;
    }

    public int getCode() {
        return code;
    }

    public Breeze getBreeze() {
        return breeze;
    }

    public int getReadUserCount() {
        return readUserCount;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public ArrayList<Guid> getReadUserIds() {
        return readUserIds;
    }
}
