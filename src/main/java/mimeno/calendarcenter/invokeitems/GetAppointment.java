/*
 * Issues a GET for one appointment by id and parses the JSON object with Appointment.deserialize.
 * getOutput then returns an Appointment together with its attendees.
 */
package mimeno.calendarcenter.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.calendarcenter.models.Appointment;

/** One appointment with its invitees' responses. */
public class GetAppointment extends HttpInvokeItem {
    public Appointment getOutput() {
        return (Appointment) getResultObject();
    }

    /**
     * The appointment id fills the single path segment, and no body is sent.
     */
    public GetAppointment(Guid appointmentId) {
        setRelativeUrl(UrlUtility.format("Appointments/{0}", appointmentId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        return Appointment.deserialize(JsonUtility.parseJsonObject(responseBody));
    }
}
