/*
 * Flips slot 6 of the activity's weekdayFlags on each click and sets weekdayView6's background to
 * match. Once all slots from 1 to 7 are off, it unchecks hourSwitch. Slot 0 is never read here.
 */
package com.zenvifen.clockview;

import android.view.View;

/**
 * Toggles weekdayFlags[6] and its highlight. ic_title_back marks a selected day and ic_title an
 * unselected one.
 */
class ToggleDay6Listener implements View.OnClickListener {
    final SetTalkingClockActivity activity;

    ToggleDay6Listener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.weekdayFlags[6]) {
            this.activity.weekdayFlags[6] = false;
            this.activity.weekdayView6.setBackgroundResource(R.drawable.ic_title);
        } else {
            this.activity.weekdayFlags[6] = true;
            this.activity.weekdayView6.setBackgroundResource(R.drawable.ic_title_back);
        }
        // When no day in slots 1 to 7 is left, hourSwitch is unchecked. This listener never checks
        // it.
        if (!this.activity.weekdayFlags[1] && !this.activity.weekdayFlags[2] && !this.activity.weekdayFlags[3] && !this.activity.weekdayFlags[4] && !this.activity.weekdayFlags[5] && !this.activity.weekdayFlags[6] && !this.activity.weekdayFlags[7]) {
            // If slot 6 was the only day on, this click clears it and all seven are false, so the
            // switch goes off. Turning a day back on leaves the switch as it is.
            this.activity.hourSwitch.setChecked(false);
        }
    }
}
