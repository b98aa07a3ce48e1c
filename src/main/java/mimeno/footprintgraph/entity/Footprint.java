/*
 * A plain data holder for a footprint, filled from server JSON by deserialize and written back by
 * serialize for creation. Address names pack a title and details into one string, which the two
 * parsing helpers split apart. Coordinates travel as raw longs, and the target and image lists are
 * never null after deserialize.
 */
package mimeno.footprintgraph.entity;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import mimeno.footprintgraph.TargetUserId;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One check-in: where (the address name "Title[Details]" and its coordinates in degrees x 10^8),
 * when (createdTime, UTC), what (description, images) and who it is shown to (footprintats).
 */
public class Footprint {
    public Guid id;
    public Guid userId;
    public String addressName;
    public String description;
    /**
     * Stored exactly as sent or received, with no scaling applied in this class.
     */
    public long createdLatitude;
    public long createdLongitude;
    public long addressLatitude;
    public long addressLongitude;
    /**
     * Each entry wraps one user id.
     */
    public List<TargetUserId> footprintats;
    public List<Guid> imageIds;
    /**
     * Kept in UTC as parsed; display code converts it to local time.
     */
    public Date createdTime;

    /** The title part of an address name "Title[Details]"; the whole name when it has no details. */
    public String getPlaceName(String addressName) {
        if (addressName == null) {
            return "";
        }
        // Only the first '[' counts, and the name must also end with ']' to be split.
        int start = addressName.indexOf('[');
        return start > 0 && addressName.endsWith("]") ? addressName.substring(0, start) : addressName;
    }

    /** The details part of an address name "Title[Details]"; empty when it has none. */
    public String getAddressName(String addressName) {
        if (addressName == null) {
            return "";
        }
        int start = addressName.indexOf('[');
        return start > 0 && addressName.endsWith("]") ? addressName.substring(start + 1, addressName.length() - 1) : "";
    }

    /**
     * Sends only the fields a new footprint needs. Id, userId and createdTime are not written, and
     * null lists become empty arrays.
     */
    public String serialize() {
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("AddressName").value(addressName);
        writer.name("Description").value(description);
        writer.name("CreatedLatitude").value(createdLatitude);
        writer.name("CreatedLongitude").value(createdLongitude);
        writer.name("AddressLatitude").value(addressLatitude);
        writer.name("AddressLongitude").value(addressLongitude);
        writer.name("Footprintats").beginArray();
        if (footprintats != null) {
            for (TargetUserId targetUserId : footprintats) {
                // Each target is wrapped in an object with a "TargetUserId" key, the same shape
                // deserialize reads.
                writer.beginObject().name("TargetUserId").value(targetUserId.targetUserId).endObject();
            }
        }
        writer.endArray();
        writer.name("ImageIds").beginArray();
        if (imageIds != null) {
            for (Guid imageId : imageIds) {
                writer.value(imageId);
            }
        }
        writer.endArray();
        writer.endObject();
        return writer.close();
    }

    /**
     * Missing strings become "" and missing numbers become 0 through the opt getters. Both lists
     * are always created, even when their arrays are absent.
     */
    public static Footprint deserialize(JSONObject json) {
        Footprint footprint = new Footprint();
        footprint.id = JsonUtility.optGuid(json, "Id");
        footprint.userId = JsonUtility.optGuid(json, "UserId");
        footprint.addressName = json.optString("AddressName");
        footprint.description = json.optString("Description");
        footprint.createdLatitude = json.optLong("CreatedLatitude");
        footprint.createdLongitude = json.optLong("CreatedLongitude");
        footprint.addressLatitude = json.optLong("AddressLatitude");
        footprint.addressLongitude = json.optLong("AddressLongitude");
        footprint.footprintats = new ArrayList<TargetUserId>();
        JSONArray ats = json.optJSONArray("Footprintats");
        for (int i = 0; ats != null && i < ats.length(); i++) {
            footprint.footprintats.add(TargetUserId.deserialize(ats.optJSONObject(i)));
        }
        footprint.imageIds = new ArrayList<Guid>();
        JSONArray images = json.optJSONArray("ImageIds");
        for (int i = 0; images != null && i < images.length(); i++) {
            footprint.imageIds.add(JsonUtility.optGuid(images.optString(i)));
        }
        // Passes null when "CreatedTime" is absent, instead of the empty string optString would
        // otherwise give.
        footprint.createdTime = DateTimeUtility.covertStringToDate(json.optString("CreatedTime", null));
        return footprint;
    }

    /**
     * A null array yields an empty list.
     */
    public static List<Footprint> deserializes(JSONArray array) {
        List<Footprint> footprints = new ArrayList<Footprint>();
        for (int i = 0; array != null && i < array.length(); i++) {
            footprints.add(deserialize(array.optJSONObject(i)));
        }
        return footprints;
    }
}
