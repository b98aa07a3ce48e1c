/*
 * Posts the status as the only field of a JSON body to the attendee's Response path under the
 * appointment. It reads the answer into a plain HttpInvokeItemStandardOutput with Code and
 * Description.
 */
package mimeno.calendarcenter.invokeitems;

import android.common.Guid;
import android.common.UrlUtility;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

/** The user's answer to an appointment invitation (AppointmentAttendee.ACCEPTED or DECLINED). */
public class RespondAppointment extends HttpInvokeItem {
    public HttpInvokeItemStandardOutput getOutput() {
        return (HttpInvokeItemStandardOutput) getResultObject();
    }

    public RespondAppointment(Guid appointmentId, Guid userId, int status) {
        setRelativeUrl(UrlUtility.format("Appointments/{0}/Attendees/{1}/Response", appointmentId, userId));
        setMethod("POST");
        JsonWriter json = new JsonWriter();
        json.beginObject();
        // The status is sent as given, and nothing here checks that it is one of the
        // AppointmentAttendee values.
        json.name("Status").value(status);
        json.endObject();
        setRequestBody(json.close());
    }

    @Override
    protected Object deserializeResult(String responseBody) throws Exception {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        HttpInvokeItemStandardOutput output = new HttpInvokeItemStandardOutput();
        // Code is read with optLong, so a missing or non-numeric Code reads as 0.
        output.code = json.optLong("Code");
        output.description = json.optString("Description");
        return output;
    }
}
