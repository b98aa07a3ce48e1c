/*
 * Holds one appointment parsed from the server's JSON and answers questions about its attendees.
 * deserialize reads the fields and turns the Attendees array into AppointmentAttendee entries of
 * user id and status. deserializes maps a JSON array through deserialize into a list.
 * getAttendeeIds and getAttendee scan the attendee list in order, one by status and one by user
 * id.
 */
package mimeno.calendarcenter.models;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;

/** An appointment of the calendar grid: its organizer, time, place and the invitees' responses. */
public class Appointment {
    public Guid id;
    public Guid organizerId;
    public String title;
    public String location;
    public String description;
    /** UTC. */
    public Date startTime;
    /** UTC. */
    public Date endTime;
    /**
     * Starts empty, so callers can iterate it even when the JSON had no Attendees.
     */
    public ArrayList<AppointmentAttendee> attendees = new ArrayList<AppointmentAttendee>();

    public static Appointment deserialize(JSONObject json) {
        Appointment appointment = new Appointment();
        appointment.id = JsonUtility.optGuid(json, "Id");
        appointment.organizerId = JsonUtility.optGuid(json, "OrganizerId");
        appointment.title = json.optString("Title");
        appointment.location = json.optString("Location");
        appointment.description = json.optString("Description");
        // When the key is absent, the null default, not an empty string, is what reaches the
        // converter.
        appointment.startTime = DateTimeUtility.covertStringToDate(json.optString("StartTime", null));
        appointment.endTime = DateTimeUtility.covertStringToDate(json.optString("EndTime", null));
        JSONArray attendees = json.optJSONArray("Attendees");
        if (attendees != null) {
            for (int i = 0; i < attendees.length(); i++) {
                JSONObject attendee = attendees.optJSONObject(i);
                // Status is read with optInt, so a missing status becomes 0.
                appointment.attendees.add(new AppointmentAttendee(JsonUtility.optGuid(attendee, "UserId"), attendee.optInt("Status")));
            }
        }
        return appointment;
    }

    public static ArrayList<Appointment> deserializes(JSONArray array) {
        ArrayList<Appointment> appointments = new ArrayList<Appointment>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element goes through deserialize, and the list keeps the array's order.
                appointments.add(deserialize(array.optJSONObject(i)));
            }
        }
        return appointments;
    }

    /** The ids of the invitees whose response has this status. */
    public ArrayList<Guid> getAttendeeIds(int status) {
        ArrayList<Guid> ids = new ArrayList<Guid>();
        for (AppointmentAttendee attendee : attendees) {
            // Example: for attendees A with status 1, B with status 2 and C with status 1,
            // getAttendeeIds(1) returns [A, C] in list order. A status that matches no one gives
            // an empty list.
            if (attendee.status == status) {
                ids.add(attendee.userId);
            }
        }
        return ids;
    }

    /** The user's invitation, or null when the user is not invited. */
    public AppointmentAttendee getAttendee(Guid userId) {
        for (AppointmentAttendee attendee : attendees) {
            // If the list holds duplicate ids, the first attendee in list order is returned.
            if (attendee.userId.equals(userId)) {
                return attendee;
            }
        }
        return null;
    }
}
