/*
 * Flips slot 3 of the activity's alarm1DayFlags on each click and sets alarm1DayView3's background
 * to match. While any of slots 1 to 7 is on, it checks message1Switch. Slot 0 is never read here.
 */
package com.zenvifen.clockview;

import android.view.View;

/**
 * Toggles alarm1DayFlags[3] and its highlight. ic_title_back marks a selected day and ic_title an
 * unselected one.
 */
class ToggleRepeatDay3Listener implements View.OnClickListener {
    final SetTalkingClockActivity activity;

    ToggleRepeatDay3Listener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.alarm1DayFlags[3]) {
            this.activity.alarm1DayFlags[3] = false;
            this.activity.alarm1DayView3.setBackgroundResource(R.drawable.ic_title);
        } else {
            this.activity.alarm1DayFlags[3] = true;
            this.activity.alarm1DayView3.setBackgroundResource(R.drawable.ic_title_back);
        }
        // If any of slots 1 to 7 is selected, message1Switch is checked. This listener never
        // unchecks it.
        if (this.activity.alarm1DayFlags[1] || this.activity.alarm1DayFlags[2] || this.activity.alarm1DayFlags[3] || this.activity.alarm1DayFlags[4] || this.activity.alarm1DayFlags[5] || this.activity.alarm1DayFlags[6] || this.activity.alarm1DayFlags[7]) {
            // For example, turning slot 3 on checks the switch. Turning it off while slot 1 is
            // still on checks it again, which changes nothing. Clearing the last day leaves the
            // switch checked.
            this.activity.message1Switch.setChecked(true);
        }
    }
}
