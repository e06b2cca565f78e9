/*
 * On click, opens a time picker seeded with the activity's stored quiet-end time. The chosen time
 * goes to the activity's quietEndTimeSetListener, which decides what gets stored.
 */
package com.zenvifen.clockview;

import android.app.TimePickerDialog;
import android.view.View;

class QuietEndClickListener implements View.OnClickListener {
    /**
     * The activity supplies the starting time and the callback, and it owns the dialog.
     */
    final SetTalkingClockActivity activity;

    QuietEndClickListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens a 12-hour picker (last argument false) that starts at quietEndHour and
        // quietEndMinute.
        new TimePickerDialog(this.activity, this.activity.quietEndTimeSetListener, this.activity.quietEndHour, this.activity.quietEndMinute, false).show();
    }
}
