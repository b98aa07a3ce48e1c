package mimeno.calendarcenter.ui;

import android.app.Activity;

/** One appointment, opened by its id (extra "appointmentId"). */
public class AppointmentDetailActivity extends Activity {
}
