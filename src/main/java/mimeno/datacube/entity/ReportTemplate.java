/*
 * Holds a report template as the service sends it and carries it between Android components as a
 * Parcel. Metadata stays JSON text. deserializeMetadataProperties turns it into property objects
 * by delegating to ReportTemplateSummary. serializeMetadataProperties writes a property list back
 * into that text shape. getParticipants never returns null.
 */
package mimeno.datacube.entity;

import android.common.Guid;
import android.common.json.JsonWriter;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A report template: its name, its properties (Metadata, a JSON text
 * {"PropertyGroups":[{"Properties":[...]}]}) and its participants. Timestamp names the version.
 */
public class ReportTemplate implements Parcelable {
    private Guid Id;
    private Guid CreatorUserId;
    private String Name;
    private String Timestamp;
    private String Metadata;
    private Guid StoreProductId;
    private List<ReportTemplateParticipant> Participants;

    public ReportTemplate() {
    }

    public Guid getId() {
        return Id;
    }

    public void setId(Guid id) {
        Id = id;
    }

    public Guid getCreatorUserId() {
        return CreatorUserId;
    }

    public void setCreatorUserId(Guid creatorUserId) {
        CreatorUserId = creatorUserId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public String getMetadata() {
        return Metadata;
    }

    public void setMetadata(String metadata) {
        Metadata = metadata;
    }

    public Guid getStoreProductId() {
        return StoreProductId;
    }

    public void setStoreProductId(Guid storeProductId) {
        StoreProductId = storeProductId;
    }

    /** Never null. */
    public List<ReportTemplateParticipant> getParticipants() {
        // The new list is created and stored on the first call, so additions to the returned list
        // remain in the template and reach the Parcel.
        if (Participants == null) {
            Participants = new ArrayList<>();
        }
        return Participants;
    }

    public void setParticipants(List<ReportTemplateParticipant> participants) {
        Participants = participants;
    }

    public static List<ReportMetadataProperties> deserializeMetadataProperties(String metadataJsonStr) {
        // Delegating keeps one parser, so ReportTemplate and ReportTemplateSummary read Metadata
        // the same way.
        return ReportTemplateSummary.deserializeMetadataProperties(metadataJsonStr);
    }

    /** The properties as Metadata text, in one group. */
    public static String serializeMetadataProperties(List<ReportMetadataProperties> properties) {
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        // Every property goes into a single group, whatever groups the Metadata it came from had.
        // Two properties give {"PropertyGroups":[{"Properties":[{...},{...}]}]}, and an empty list
        // gives one group with an empty Properties array.
        writer.name("PropertyGroups").beginArray();
        writer.beginObject();
        writer.name("Properties").beginArray();
        for (ReportMetadataProperties property : properties) {
            writer.beginObject();
            writer.name("Id").value(property.getId());
            writer.name("DisplayName").value(property.getDisplayName());
            writer.name("Type").value(property.getType());
            writer.name("IsOptional").value(property.isOptional());
            writer.name("UsedToDisplay").value(property.isUsedToDisplay());
            // A null Options leaves the key out entirely, while an empty list writes "Options":[].
            if (property.getOptions() != null) {
                writer.name("Options").beginArray();
                for (String option : property.getOptions()) {
                    writer.value(option);
                }
                writer.endArray();
            }
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
        writer.endArray();
        writer.endObject();
        // Each begin above is closed by its matching end before close returns the finished text.
        return writer.close();
    }

    protected ReportTemplate(Parcel in) {
        Id = (Guid) in.readSerializable();
        CreatorUserId = (Guid) in.readSerializable();
        Name = in.readString();
        Timestamp = in.readString();
        Metadata = in.readString();
        StoreProductId = (Guid) in.readSerializable();
        // Participants written as null come back null here; getParticipants then replaces them
        // with an empty list.
        Participants = in.createTypedArrayList(ReportTemplateParticipant.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, because a Parcel is read back
        // positionally.
        dest.writeSerializable(Id);
        dest.writeSerializable(CreatorUserId);
        dest.writeString(Name);
        dest.writeString(Timestamp);
        dest.writeString(Metadata);
        dest.writeSerializable(StoreProductId);
        // Each participant is written by ReportTemplateParticipant's own Parcelable code, which
        // the constructor reads back through its CREATOR.
        dest.writeTypedList(Participants);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReportTemplate> CREATOR = new Creator<ReportTemplate>() {
        @Override
        public ReportTemplate createFromParcel(Parcel in) {
            return new ReportTemplate(in);
        }

        @Override
        public ReportTemplate[] newArray(int size) {
            return new ReportTemplate[size];
        }
    };
}
