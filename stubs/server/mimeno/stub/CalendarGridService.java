/*
 * Stub backend: stands in for the company's CalendarGrid service (appointments, the invitations of a user,
 * the invitees' responses, each pushed to the organizer).
 */
package mimeno.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CalendarGridService extends Service {

    public CalendarGridService() {
        super("calendargrid");
    }

    @Override
    protected void register() {
        route("GET", "Users/{userId}/Appointments", this::userAppointments);
        route("GET", "Users/{userId}/AppointmentInvitations", this::invitations);
        route("GET", "Appointments/{appointmentId}", this::appointment);
        route("POST", "Appointments/{appointmentId}/Attendees/{userId}/Response", this::respond);
    }

    private JSONArray appointments() {
        return backend.data().getJSONArray("Appointments");
    }

    private static JSONObject attendee(JSONObject appointment, String userId) {
        JSONArray attendees = appointment.getJSONArray("Attendees");
        for (int i = 0; i < attendees.size(); i++) {
            if (attendees.getJSONObject(i).getString("UserId").equalsIgnoreCase(userId)) {
                return attendees.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray byStartTime(JSONArray list) {
        list.sort((a, b) -> ((JSONObject) a).getString("StartTime").compareTo(((JSONObject) b).getString("StartTime")));
        return list;
    }

    /** Appointments the user organizes or is invited to. */
    private Response userAppointments(Request request) {
        String userId = request.param("userId");
        JSONArray result = new JSONArray();
        for (int i = 0; i < appointments().size(); i++) {
            JSONObject appointment = appointments().getJSONObject(i);
            if (appointment.getString("OrganizerId").equalsIgnoreCase(userId) || attendee(appointment, userId) != null) {
                result.add(appointment);
            }
        }
        return Response.json(byStartTime(result));
    }

    /** Appointments the user is invited to: dealt=false not answered yet, dealt=true answered. */
    private Response invitations(Request request) {
        String userId = request.param("userId");
        boolean dealt = Boolean.parseBoolean(request.query("dealt"));
        JSONArray result = new JSONArray();
        for (int i = 0; i < appointments().size(); i++) {
            JSONObject appointment = appointments().getJSONObject(i);
            JSONObject attendee = attendee(appointment, userId);
            if (attendee != null && (attendee.getIntValue("Status") != 0) == dealt) {
                result.add(appointment);
            }
        }
        return Response.json(byStartTime(result));
    }

    private Response appointment(Request request) {
        JSONObject appointment = find(appointments(), request.param("appointmentId"));
        return appointment == null ? Response.status(404) : Response.json(appointment);
    }

    /** An invitee answers: Status 1 accepted, 2 declined. Only the invitee may answer for themself. */
    private Response respond(Request request) {
        JSONObject appointment = find(appointments(), request.param("appointmentId"));
        if (appointment == null) {
            return Response.status(404);
        }
        JSONObject attendee = attendee(appointment, request.param("userId"));
        if (attendee == null || request.user == null || !request.user.getString("Id").equalsIgnoreCase(request.param("userId"))) {
            return Response.code(-1, "Not invited");
        }
        int status = request.body().getIntValue("Status");
        if (status != 1 && status != 2) {
            return Response.code(-2, "Unknown response");
        }
        attendee.put("Status", status);
        if (!appointment.getString("OrganizerId").equalsIgnoreCase(request.user.getString("Id"))) {
            JSONObject payload = new JSONObject();
            payload.put("AppointmentId", appointment.getString("Id"));
            payload.put("Text", request.user.getString("Name") + (status == 1 ? " accepted: " : " declined: ") + appointment.getString("Title"));
            backend.push(appointment.getString("OrganizerId"), "8587ABED-0FDC-4096-BD80-6B2675BA6B8B:Response:" + payload.toJSONString());
        }
        return Response.code(0, "");
    }
}
