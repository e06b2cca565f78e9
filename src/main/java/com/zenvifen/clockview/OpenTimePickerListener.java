/*
 * Opens a TimePickerDialog in 12-hour mode (false), seeded with alarm1Hour and alarm1Minute. The
 * chosen time goes to the activity's alarm1TimeSetListener.
 */
package com.zenvifen.clockview;

import android.app.TimePickerDialog;
import android.view.View;

class OpenTimePickerListener implements View.OnClickListener {
    final SetTalkingClockActivity activity;

    OpenTimePickerListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new TimePickerDialog(this.activity, this.activity.alarm1TimeSetListener, this.activity.alarm1Hour, this.activity.alarm1Minute, false).show();
    }
}
