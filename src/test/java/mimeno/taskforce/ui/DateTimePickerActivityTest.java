/*
 * Drives the date-time picker activity under Robolectric and compares the result intent's "Day"
 * and "Time" extras with expected values. Each quick day button, or a manual picker change, is
 * followed by a tap on the confirm control, and the expected days are worked out from the current
 * calendar. A second instance, opened with the "time" extra, checks the time buttons and the time
 * picker while the day comes from the "date" extra. Last, the task log screen launches the picker
 * for a task's due date, and a result fed back must reach both the shown date and the service's
 * copy of the task.
 */
package mimeno.taskforce.ui;

import static mimeno.taskforce.ui.TaskForceTesting.TASK_REPORT;
import static mimeno.taskforce.ui.TaskForceTesting.serviceTask;
import static mimeno.taskforce.ui.TaskForceTesting.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.garmedor.taskforce.entity.GeneralTask;
import com.garmedor.taskforce.httpinvokeitems.GetUserTasks;

import java.util.Calendar;

import mimeno.testing.TestSupport;
import mimeno.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DateTimePickerActivityTest {

    /** Taps the control, then OK; the answer's "Day" and "Time". */
    private static String pick(DateTimePickerActivity activity, int id) {
        // An id of 0 skips the click, so the result reflects whatever was set directly on a picker
        // widget just before.
        if (id != 0) {
            activity.findViewById(id).performClick();
        }
        // The same activity is picked from many times; each confirm sets the result intent that
        // the next line reads.
        activity.findViewById(R.id.make_sure).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // Joined with one space, e.g. "2026-03-30" and "09:15" give "2026-03-30 09:15", the form
        // the assertions expect.
        return result.getStringExtra("Day") + " " + result.getStringExtra("Time");
    }

    private static String day(Calendar calendar) {
        // Only the date part is formatted, so expectations can append the fixed time carried in
        // from the "date" extra.
        return DateTimeUtility.getDateTimeString(calendar.getTime(), "yyyy-MM-dd");
    }

    /** The quick days and times and the manual picks answer the right day and time; the task's due date follows. */
    @Test
    public void dueDate() {
        // The 09:15 from the "date" extra is kept by every day button; only the day changes.
        DateTimePickerActivity dayPicker = Robolectric.buildActivity(DateTimePickerActivity.class,
                new Intent().putExtra("date", "2026-03-30 09:15")).setup().get();
        // Expected days come from the test's own clock, not fixed dates, because the quick buttons
        // count from today.
        Calendar now = Calendar.getInstance();
        assertEquals(day(now) + " 09:15", pick(dayPicker, R.id.today));
        Calendar tomorrow = (Calendar) now.clone();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(day(tomorrow) + " 09:15", pick(dayPicker, R.id.tomorrow));
        // This week's Friday; from Friday 18:00 and on Saturday the next one.
        int toFriday = Calendar.FRIDAY - now.get(Calendar.DAY_OF_WEEK);
        // Worked cases: Wednesday gives FRIDAY 6 minus 4 = 2 days ahead; Saturday gives 6 - 7 =
        // -1, so 6; Friday at 19:00 gives 0 with the hour at least 18, so 7.
        if (toFriday < 0 || toFriday == 0 && now.get(Calendar.HOUR_OF_DAY) >= 18) {
            toFriday += 7;
        }
        Calendar friday = (Calendar) now.clone();
        friday.add(Calendar.DAY_OF_MONTH, toFriday);
        assertEquals(day(friday) + " 09:15", pick(dayPicker, R.id.this_week));
        Calendar monthEnd = (Calendar) now.clone();
        // getActualMaximum gives the real length of the current month, e.g. 30 in April or 29 in a
        // leap February.
        monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(day(monthEnd) + " 09:15", pick(dayPicker, R.id.this_month));
        ((DatePicker) dayPicker.findViewById(R.id.date_pick)).updateDate(2026, Calendar.FEBRUARY, 28);
        // Calendar months are zero-based, so FEBRUARY with day 28 formats as 2026-02-28; the time
        // stays 09:15.
        assertEquals("2026-02-28 09:15", pick(dayPicker, 0));

        // The "time" extra opens the time mode; the day stays 2026-03-30 from the "date" extra.
        DateTimePickerActivity timePicker = Robolectric.buildActivity(DateTimePickerActivity.class,
                new Intent().putExtra("date", "2026-03-30 09:15").putExtra("time", true)).setup().get();
        assertEquals("2026-03-30 12:00", pick(timePicker, R.id.time_noon));
        assertEquals("2026-03-30 18:00", pick(timePicker, R.id.time_afternoon));
        ((TimePicker) timePicker.findViewById(R.id.time_pick)).setCurrentHour(7);
        ((TimePicker) timePicker.findViewById(R.id.time_pick)).setCurrentMinute(5);
        // Hour 7 and minute 5 come back zero-padded as 07:05.
        assertEquals("2026-03-30 07:05", pick(timePicker, 0));

        // The log screen needs a signed-in user and the stub backend's seeded tasks.
        TaskForceTesting.signInAlice();
        GeneralTask task = serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT).task;
        TaskLogActivity log = Robolectric.buildActivity(TaskLogActivity.class, new Intent().putExtra("generalTask", task)).setup().get();
        tap(log.findViewById(R.id.task_due_date));
        // The picker launch is captured as an intent rather than run; the same intent is handed
        // back with the result below.
        Intent intent = shadowOf(log).getNextStartedActivityForResult().intent;
        assertEquals(DateTimePickerActivity.class.getName(), intent.getComponent().getClassName());
        // The picker gets the current due date in the same "yyyy-MM-dd HH:mm" form that it reads.
        assertEquals(DateTimeUtility.getDateTimeString(task.dueDate, "yyyy-MM-dd HH:mm"), intent.getStringExtra("date"));
        shadowOf(log).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("Day", "2026-05-04").putExtra("Time", "17:30"));
        // The due-date view shows only the day; waiting on it lets the save finish before the
        // service is queried.
        TestSupport.waitFor(() -> "2026-05-04".equals(((android.widget.TextView) log.findViewById(R.id.task_due_date)).getText().toString()));
        assertEquals("2026-05-04 17:30", DateTimeUtility.getDateTimeString(
                serviceTask(GetUserTasks.STATUS_ACTIVE, TASK_REPORT).task.dueDate, "yyyy-MM-dd HH:mm"));
    }
}
