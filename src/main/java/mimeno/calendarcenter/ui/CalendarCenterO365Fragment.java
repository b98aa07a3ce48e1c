package mimeno.calendarcenter.ui;

import android.support.v4.app.Fragment;

/** The calendar module's main screen: the user's appointments. */
public class CalendarCenterO365Fragment extends Fragment {
}
