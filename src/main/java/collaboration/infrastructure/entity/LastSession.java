/*
 * Holds the id read from a session's JSON object; setId can replace it later.
 */
package collaboration.infrastructure.entity;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONObject;

/** A user's last usage session, under the user's id. */
public class LastSession {
    private Guid id;

    /**
     * Only the Id key is read; any other keys are ignored.
     */
    public static LastSession deserialize(JSONObject json) {
        LastSession session = new LastSession();
        session.id = JsonUtility.optGuid(json, "Id");
        return session;
    }

    public void setId(Guid id) {
        this.id = id;
    }
}
