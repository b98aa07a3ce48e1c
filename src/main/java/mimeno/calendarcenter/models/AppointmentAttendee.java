package mimeno.calendarcenter.models;

import android.common.Guid;

/** An invitee of an appointment and the response given. */
public class AppointmentAttendee {
    public static final int NOT_RESPONDED = 0;
    public static final int ACCEPTED = 1;
    public static final int DECLINED = 2;

    public Guid userId;
    public int status;

    public AppointmentAttendee(Guid userId, int status) {
        this.userId = userId;
        this.status = status;
    }
}
