/*
 * The screen seeds a date picker and a 24-hour time picker from the intent, and the menu's confirm
 * handler reads them back into one epoch-millisecond value. Both ways out pass through
 * finishWithTime, which always reports RESULT_OK. A caller therefore tells a cleared value from a
 * picked one only by the "time" extra being 0. The bounds are read once in onCreate and used
 * twice: as date limits on the picker, and as clamps on the confirmed value.
 */
package com.zenvetix.tonglou.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zenvetix.tonglou.R;
import com.zenvetix.tonglou.util.ViewUtil;

import java.util.Calendar;

/**
 * Picks a date and a time of day. The choice is returned in ms under "time", kept within
 * KEY_L_TIME_MIN and KEY_L_TIME_MAX when those are given. With KEY_B_CLEAN_ABLE a clear button
 * returns time 0, meaning unset.
 */
public class CommonPickTimeActivity extends CommonActivity {

    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Lower bound in ms; 0 means no bound, and so does any negative value, because every check is
     * "> 0".
     */
    private long minTime;
    /**
     * Upper bound in ms, with the same rule that 0 or less means no bound.
     */
    private long maxTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_pick_time);
        setTitle("选择时间");
        minTime = getIntent().getLongExtra("KEY_L_TIME_MIN", 0);
        maxTime = getIntent().getLongExtra("KEY_L_TIME_MAX", 0);
        Calendar calendar = Calendar.getInstance();
        // With no default given, the pickers start at the current moment.
        calendar.setTimeInMillis(getIntent().getLongExtra("KEY_L_TIME_DEFAULT", System.currentTimeMillis()));

        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        // Only the date picker takes limits, so on the boundary day an hour outside the range can
        // still be chosen; the confirm handler clamps that case.
        if (minTime > 0) {
            datePicker.setMinDate(minTime);
        }
        if (maxTime > 0) {
            datePicker.setMaxDate(maxTime);
        }
        // Calendar.MONTH is zero-based, which is the form DatePicker.updateDate takes, so it is
        // passed unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The clear action is offered only when the caller asks for it with KEY_B_CLEAN_ABLE;
        // without it the only way out with a result is confirm.
        if (getIntent().getBooleanExtra("KEY_B_CLEAN_ABLE", false)) {
            ViewUtil.addActionbarTextMenu(menu, "清除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithTime(0);
                }
            });
        }
        ViewUtil.addActionbarTextMenu(menu, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Calendar.getInstance() starts at the current moment, so every field is
                // overwritten; seconds are set to 0 here.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                // set(...) above leaves MILLISECOND at the current value, so it is cleared here; a
                // pick of 08:30 then gives exactly 08:30:00.000.
                calendar.set(Calendar.MILLISECOND, 0);
                long time = calendar.getTimeInMillis();
                // A time outside the allowed range is moved to its nearest end.
                if (minTime > 0 && time < minTime) {
                    time = minTime;
                }
                // For example, with the maximum at 18:00 on the chosen day, a pick of 18:45
                // returns the maximum.
                if (maxTime > 0 && time > maxTime) {
                    time = maxTime;
                }
                finishWithTime(time);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The result always carries RESULT_OK; 0 under "time" is the only sign of a cleared value.
     */
    private void finishWithTime(long time) {
        Intent data = new Intent();
        data.putExtra("time", time);
        setResult(RESULT_OK, data);
        finish();
    }
}
