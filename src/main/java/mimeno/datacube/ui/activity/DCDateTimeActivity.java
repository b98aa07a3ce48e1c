/*
 * Shows one picker, date or time, seeded from a millisecond instant passed under Key.Date, and
 * returns the edited instant under the same key. The single Calendar is filled in onCreate and
 * changed again in the OK handler. Only the fields the visible picker owns are overwritten, so
 * every other field of the incoming instant is carried through unchanged.
 */
package mimeno.datacube.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.BaseActivity;

import java.util.Calendar;

/**
 * Picks the day (or, with Time, the hour and minute) of a local time given as Date; gives the
 * changed time back as Date.
 */
public class DCDateTimeActivity extends BaseActivity {
    /**
     * Bound once in onCreate; both pickers are always seeded, but only one is made visible.
     */
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Read from Key.Time. It chooses the visible picker and title, and which calendar fields the
     * OK handler writes.
     */
    private boolean isTime;
    /**
     * Holds the full incoming instant so that fields the user does not pick survive into the
     * result. Example: 09:30:15 in, 14:05 picked in time mode gives 14:05:15 on the same day.
     */
    private final Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_date_time);
        isTime = getIntent().getBooleanExtra(DCConstantUtils.Key.Time, false);
        // With no Date extra the picker opens on the current moment.
        calendar.setTimeInMillis(getIntent().getLongExtra(DCConstantUtils.Key.Date, System.currentTimeMillis()));
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        // Calendar and DatePicker both count months from zero, so the month passes straight
        // through.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        datePicker.setVisibility(isTime ? View.GONE : View.VISIBLE);
        timePicker.setVisibility(isTime ? View.VISIBLE : View.GONE);

        DCTitleBarUtils.init(this, isTime ? R.string.dc_select_time : R.string.dc_select_date);
        DCTitleBarUtils.setRightText(this, R.string.dc_select_attributes_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTime) {
                    // Time mode leaves year, month, day, seconds and milliseconds as they came in.
                    calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    calendar.set(Calendar.MINUTE, timePicker.getMinute());
                } else {
                    // Date mode keeps hour, minute and second, because this form of set does not
                    // touch them.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                Intent intent = new Intent();
                intent.putExtra(DCConstantUtils.Key.Date, calendar.getTimeInMillis());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
