/*
 * On click, opens a time picker seeded with alarm3Hour and alarm3Minute. The chosen time is handed
 * to the activity's alarm3TimeSetListener.
 */
package com.zenvifen.clockview;

import android.app.TimePickerDialog;
import android.view.View;

class Time3ClickListener implements View.OnClickListener {
    /**
     * The activity supplies the starting time and the callback, and it owns the dialog.
     */
    final SetTalkingClockActivity activity;

    Time3ClickListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens a 12-hour picker (last argument false) that starts at alarm3Hour and
        // alarm3Minute.
        new TimePickerDialog(this.activity, this.activity.alarm3TimeSetListener, this.activity.alarm3Hour, this.activity.alarm3Minute, false).show();
    }
}
