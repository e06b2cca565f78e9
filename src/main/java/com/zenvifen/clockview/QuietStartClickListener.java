/*
 * On click, opens a time picker seeded with the activity's stored quiet-start time. The chosen
 * time goes to the activity's quietStartTimeSetListener, which stores it and relabels the start
 * field.
 */
package com.zenvifen.clockview;

import android.app.TimePickerDialog;
import android.view.View;

class QuietStartClickListener implements View.OnClickListener {
    /**
     * The activity supplies the starting time and the callback, and it owns the dialog.
     */
    final SetTalkingClockActivity activity;

    QuietStartClickListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens a 12-hour picker (last argument false) that starts at quietStartHour and
        // quietStartMinute.
        new TimePickerDialog(this.activity, this.activity.quietStartTimeSetListener, this.activity.quietStartHour, this.activity.quietStartMinute, false).show();
    }
}
