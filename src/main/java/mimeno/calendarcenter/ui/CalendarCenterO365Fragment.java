package mimeno.calendarcenter.ui;

/**
 * The calendar module's main screen for O365 sign-ins: the same appointments, from the same
 * CalendarGrid service.
 */
public class CalendarCenterO365Fragment extends CalendarCenterFragment {
}
