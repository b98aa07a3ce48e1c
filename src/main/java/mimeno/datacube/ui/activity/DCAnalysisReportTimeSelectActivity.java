/*
 * Lets the user choose the date range for an analysis, held in one SelectTime that both the two
 * date pickers and the four preset buttons change. onCreate seeds the range from the BeginTime and
 * EndTime extras, falling back to the current time when either is missing. It then wires the
 * clicks and the title bar's confirm button. Every change is followed by showTime so the two
 * labels match the state. Confirming returns both ends as milliseconds with RESULT_OK, but only
 * after SelectTime.checkTime accepts the range.
 */
package mimeno.datacube.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import mimeno.datacube.entity.SelectTime;
import mimeno.datacube.ui.R;
import mimeno.datacube.ui.utils.DCTitleBarUtils;
import mimeno.datacube.ui.utils.DCConstantUtils;

import collaboration.infrastructure.ui.BaseActivity;

/**
 * Chooses the days an analysis covers: today, yesterday, this week, this month or two picked
 * days. Gets and gives back BeginTime and EndTime as local milliseconds.
 */
public class DCAnalysisReportTimeSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The single source of the range: pickers, presets and the confirm button all read or write
     * this object, and the labels only mirror it.
     */
    private final SelectTime selectTime = new SelectTime();
    private TextView tvBeginTime;
    private TextView tvEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.dc_activity_time_select);
        selectTime.setBeginTime(getIntent().getLongExtra(DCConstantUtils.Key.BeginTime, System.currentTimeMillis()));
        selectTime.setEndTime(getIntent().getLongExtra(DCConstantUtils.Key.EndTime, System.currentTimeMillis()));
        tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        showTime();
        // The two labels open date pickers, and the four buttons apply presets; every one of them
        // is routed to the same onClick below.
        for (int id : new int[]{R.id.tvBeginTime, R.id.tvEndTime, R.id.btnSelectToday, R.id.btnSelectYesterday, R.id.btnSelectWeek, R.id.btnSelectMonth}) {
            findViewById(id).setOnClickListener(this);
        }
        DCTitleBarUtils.init(this, R.string.dc_select_time_range);
        DCTitleBarUtils.setRightText(this, R.string.dc_select_attributes_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A range that fails checkTime shows a toast and keeps the screen open, with no
                // result set.
                if (!selectTime.checkTime()) {
                    Toast.makeText(mContext, R.string.time_select_permit, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(DCConstantUtils.Key.BeginTime, selectTime.getBeginTime().getTimeInMillis());
                intent.putExtra(DCConstantUtils.Key.EndTime, selectTime.getEndTime().getTimeInMillis());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showTime() {
        tvBeginTime.setText(selectTime.getBeginTimeText());
        tvEndTime.setText(selectTime.getEndTimeText());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvBeginTime) {
            // The picker opens on the current begin date, and the chosen year, month and day go
            // straight to setBeginTime. DatePicker months are zero-based, so SelectTime gets them
            // that way.
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    selectTime.setBeginTime(year, month, day);
                    showTime();
                }
            }, selectTime.getBeginYear(), selectTime.getBeginMonth(), selectTime.getBeginDay()).show();
        } else if (id == R.id.tvEndTime) {
            // Same as the begin picker, but for the end date.
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    selectTime.setEndTime(year, month, day);
                    showTime();
                }
            }, selectTime.getEndYear(), selectTime.getEndMonth(), selectTime.getEndDay()).show();
        } else {
            // Maps the tapped button to a preset code: today 1, yesterday 2, this week 3, and any
            // other id 4, which here is only the month button.
            selectTime.setSelectDate(id == R.id.btnSelectToday ? 1 : id == R.id.btnSelectYesterday ? 2 : id == R.id.btnSelectWeek ? 3 : 4);
            showTime();
        }
    }
}
