package mimeno.footprintgraph;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** A user a footprint is shown to (an "@" of the footprint). */
public class TargetUserId {
    public Guid targetUserId;

    public static TargetUserId deserialize(JSONObject json) {
        TargetUserId targetUserId = new TargetUserId();
        targetUserId.targetUserId = JsonUtility.optGuid(json, "TargetUserId");
        return targetUserId;
    }
}
