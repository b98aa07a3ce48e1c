/*
 * Holds one template participant (a user id, a role and a screen-side selection flag) that can be
 * cloned and passed between Android components in a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order: the id as a Serializable, the role as its enum name
 * or null, and the flag as one byte. Equality and hashing look only at the user id, so a
 * collection keeps at most one entry per user whatever the role.
 */
package mimeno.datacube.entity;

import android.common.Guid;
import android.os.Parcel;
import android.os.Parcelable;

import mimeno.datacube.enums.ReportTemplateParticipantRole;

/**
 * A user of a report template and the role they have in it. IsSelect is the filter screens'
 * state; two participants are equal when they are the same user.
 */
public class ReportTemplateParticipant implements Parcelable, Cloneable {
    private Guid UserId;
    private ReportTemplateParticipantRole Role;
    private boolean IsSelect;

    public ReportTemplateParticipant() {
    }

    public ReportTemplateParticipant(Guid userId, ReportTemplateParticipantRole role) {
        UserId = userId;
        Role = role;
    }

    public Guid getUserId() {
        return UserId;
    }

    public void setUserId(Guid userId) {
        UserId = userId;
    }

    public ReportTemplateParticipantRole getRole() {
        return Role;
    }

    public void setRole(ReportTemplateParticipantRole role) {
        Role = role;
    }

    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    @Override
    public ReportTemplateParticipant clone() {
        // Builds the copy through the constructor rather than super.clone, so no
        // CloneNotSupportedException can arise. IsSelect is copied by hand because the constructor
        // does not take it, and the Guid and role references are shared, not duplicated.
        ReportTemplateParticipant participant = new ReportTemplateParticipant(UserId, Role);
        participant.IsSelect = IsSelect;
        return participant;
    }

    @Override
    public boolean equals(Object o) {
        // Only this side's UserId is checked for null, so a participant without a UserId equals no
        // object at all.
        return o instanceof ReportTemplateParticipant && UserId != null && UserId.equals(((ReportTemplateParticipant) o).UserId);
    }

    @Override
    public int hashCode() {
        // A null UserId hashes to 0, which matches equals because such a participant equals
        // nothing.
        return UserId == null ? 0 : UserId.hashCode();
    }

    protected ReportTemplateParticipant(Parcel in) {
        // The reads follow writeToParcel's order exactly, and reading in any other order would mix
        // the fields up.
        UserId = (Guid) in.readSerializable();
        String role = in.readString();
        // A role written as null comes back as null. Any other text goes through valueOf, which
        // throws when the name is not a constant of ReportTemplateParticipantRole.
        Role = role == null ? null : ReportTemplateParticipantRole.valueOf(role);
        IsSelect = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(UserId);
        // The role travels as its constant name, which is the form valueOf reads back.
        dest.writeString(Role == null ? null : Role.name());
        dest.writeByte((byte) (IsSelect ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReportTemplateParticipant> CREATOR = new Creator<ReportTemplateParticipant>() {
        @Override
        public ReportTemplateParticipant createFromParcel(Parcel in) {
            return new ReportTemplateParticipant(in);
        }

        @Override
        public ReportTemplateParticipant[] newArray(int size) {
            return new ReportTemplateParticipant[size];
        }
    };
}
