/*
 * Issues a GET on the user's Appointments path and parses the JSON array into a list of
 * Appointment through Appointment.deserializes.
 */
package mimeno.calendarcenter.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;

import mimeno.calendarcenter.models.Appointment;

import java.util.ArrayList;

/** The appointments the user organizes or is invited to, by start time. */
public class GetUserAppointments extends HttpInvokeItem {
    public ArrayList<Appointment> getOutput() {
        return (ArrayList<Appointment>) getResultObject();
    }

    public GetUserAppointments(Guid userId) {
        setRelativeUrl(UrlUtility.format("Users/{0}/Appointments", userId));
        setMethod("GET");
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        // The list keeps the order of the array as the server sent it, because nothing is sorted
        // here.
        return Appointment.deserializes(JsonUtility.parseJsonArray(responseBody));
    }
}
