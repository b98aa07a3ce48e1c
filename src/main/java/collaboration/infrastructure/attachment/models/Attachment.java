package collaboration.infrastructure.attachment.models;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import collaboration.infrastructure.attachment.callback.AttachmentStatusListener;
import collaboration.infrastructure.attachment.download.DownloadStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A file, voice record, location or meeting link sent with a message, task log or wish. The JSON
 * form is {"Attachments": [{"Id", "Name", "MimeType", "Size", ...}]}; the type follows from the
 * MIME type. The view fields (progressBar, progressText, viewHolder, listener) are set by the list
 * that shows the attachment, and are never serialized.
 */
public class Attachment {
    /** The folder of the attachments the current screen shows. */
    private static String directory;

    public Guid id;
    public String name;
    public String mimeType;
    public AttachmentType type;
    public long size;
    public int width;
    public int height;
    public float duration;
    public double latitude;
    public double longitude;
    public String address;
    public String skypeUrl;
    public Date CreatedDate;

    /** 1 when the row showing it is a sent one, 2 when a received one. */
    public int isEndType;
    public DownloadStatus status;
    public AttachmentStatusListener listener;
    public ProgressBar progressBar;
    public TextView progressText;
    public Object viewHolder;

    public static void initialize(String attachmentDirectory) {
        directory = attachmentDirectory;
    }

    public static AttachmentType getType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return AttachmentType.UNKNOWN;
        }
        String mime = mimeType.toLowerCase();
        if (mime.equals("image/collaboration.gif")) {
            return AttachmentType.GIF;
        }
        if (mime.equals("audio/collaboration.amr")) {
            return AttachmentType.RECORD;
        }
        if (mime.equals("application/collaboration.location")) {
            return AttachmentType.LOCATION;
        }
        if (mime.equals("application/collaboration.skype")) {
            return AttachmentType.SKYPE;
        }
        if (mime.startsWith("image/")) {
            return AttachmentType.IMAGE;
        }
        if (mime.startsWith("audio/")) {
            return AttachmentType.AUDIO;
        }
        if (mime.startsWith("video/")) {
            return AttachmentType.VIDEO;
        }
        return AttachmentType.FILE;
    }

    /**
     * The attachments of the JSON object's "Attachments" array; null when it has none. A
     * CreatedDate is read as UTC and given in local time.
     */
    public static ArrayList<Attachment> deserialize(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray("Attachments");
        if (array == null) {
            return null;
        }
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Attachment attachment = new Attachment();
            attachment.id = JsonUtility.optGuid(item, "Id");
            attachment.name = optText(item, "Name");
            attachment.mimeType = optText(item, "MimeType");
            attachment.type = getType(attachment.mimeType);
            attachment.size = item.optLong("Size");
            attachment.width = item.optInt("Width");
            attachment.height = item.optInt("Height");
            attachment.duration = (float) item.optDouble("Duration", 0);
            attachment.latitude = item.optDouble("Latitude", 0);
            attachment.longitude = item.optDouble("Longitude", 0);
            attachment.address = optText(item, "Address");
            attachment.skypeUrl = optText(item, "SkypeUrl");
            String createdDate = optText(item, "CreatedDate");
            if (!TextUtils.isEmpty(createdDate)) {
                attachment.CreatedDate = DateTimeUtility.convertUtcToLocal(DateTimeUtility.covertStringToDate(createdDate));
            }
            attachments.add(attachment);
        }
        return attachments;
    }

    /** The text under the key; "" when it is missing or null. */
    private static String optText(JSONObject item, String key) {
        return item.isNull(key) ? "" : item.optString(key);
    }

    /**
     * Writes {"Attachments": [...]}; a CreatedDate is written as it is.
     */
    public static void serialize(JsonWriter writer, List<Attachment> attachments) {
        writer.beginObject();
        writer.name("Attachments");
        writer.beginArray();
        for (Attachment attachment : attachments) {
            writer.beginObject();
            writer.name("Id").value(attachment.id);
            writer.name("Name").value(attachment.name);
            writer.name("MimeType").value(attachment.mimeType);
            writer.name("Size").value(attachment.size);
            writer.name("Width").value(attachment.width);
            writer.name("Height").value(attachment.height);
            writer.name("Duration").value(attachment.duration);
            writer.name("Latitude").value(attachment.latitude);
            writer.name("Longitude").value(attachment.longitude);
            writer.name("Address").value(attachment.address);
            writer.name("SkypeUrl").value(attachment.skypeUrl);
            if (attachment.CreatedDate != null) {
                writer.name("CreatedDate").value(attachment.CreatedDate);
            }
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }

    /** Two attachments are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Attachment && id != null && id.equals(((Attachment) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
