/*
 * On click, opens a time picker seeded with alarm2Hour and alarm2Minute. The chosen time is handed
 * to the activity's alarm2TimeSetListener.
 */
package com.zenvifen.clockview;

import android.app.TimePickerDialog;
import android.view.View;

class Time2ClickListener implements View.OnClickListener {
    /**
     * The activity supplies the starting time and the callback, and it owns the dialog.
     */
    final SetTalkingClockActivity activity;

    Time2ClickListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens a 12-hour picker (last argument false) that starts at alarm2Hour and
        // alarm2Minute.
        new TimePickerDialog(this.activity, this.activity.alarm2TimeSetListener, this.activity.alarm2Hour, this.activity.alarm2Minute, false).show();
    }
}
