/*
 * Issues a GET for the user's invitations, where the dealt flag in the query chooses answered or
 * unanswered ones. It parses the JSON array into a list of Appointment.
 */
package mimeno.calendarcenter.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.calendarcenter.models.Appointment;

import java.util.ArrayList;

/** The appointments the user is invited to: not yet answered, or answered (dealt). */
public class GetAppointmentInvitations extends HttpInvokeItem {
    public ArrayList<Appointment> getOutput() {
        return (ArrayList<Appointment>) getResultObject();
    }

    public GetAppointmentInvitations(Guid userId, boolean dealt) {
        setRelativeUrl(UrlUtility.format("Users/{0}/AppointmentInvitations?dealt={1}", userId, dealt));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        // Appointment.deserializes turns a null array into an empty list rather than null.
        return Appointment.deserializes(JsonUtility.parseJsonArray(responseBody));
    }
}
