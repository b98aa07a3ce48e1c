package mimeno.calendarcenter.ui.adapter;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mimeno.calendarcenter.models.Appointment;
import mimeno.calendarcenter.models.AppointmentAttendee;
import mimeno.calendarcenter.ui.R;

import java.util.ArrayList;

/** Appointment rows: title, local time and place, and the user's answer when invited. */
public class AppointmentListAdapter extends BaseAdapter {
    private Context context;
    private Guid userId;
    private ArrayList<Appointment> appointments = new ArrayList<Appointment>();

    public AppointmentListAdapter(Context context, Guid userId) {
        this.context = context;
        this.userId = userId;
    }

    public void setData(ArrayList<Appointment> data) {
        appointments = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return appointments.size();
    }

    @Override
    public Appointment getItem(int position) {
        return appointments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.appointment_list_item, parent, false);
        }
        Appointment appointment = appointments.get(position);
        ((TextView) convertView.findViewById(R.id.appointment_title)).setText(appointment.title);
        ((TextView) convertView.findViewById(R.id.appointment_time)).setText(context.getString(R.string.appointment_time_location,
                formatTime(context, appointment), appointment.location));
        AppointmentAttendee attendee = appointment.getAttendee(userId);
        ((TextView) convertView.findViewById(R.id.appointment_response)).setText(attendee == null ? "" : responseText(context, attendee.status));
        return convertView;
    }

    /** The appointment's start and end in local time. */
    public static String formatTime(Context context, Appointment appointment) {
        long start = DateTimeUtility.convertUtcToLocal(appointment.startTime).getTime();
        long end = DateTimeUtility.convertUtcToLocal(appointment.endTime).getTime();
        return DateUtils.formatDateRange(context, start, end, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String responseText(Context context, int status) {
        if (status == AppointmentAttendee.ACCEPTED) {
            return context.getString(R.string.appointment_accepted);
        } else if (status == AppointmentAttendee.DECLINED) {
            return context.getString(R.string.appointment_declined);
        }
        return context.getString(R.string.appointment_not_responded);
    }
}
