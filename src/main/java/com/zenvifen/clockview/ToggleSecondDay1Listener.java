/*
 * Flips slot 1 of the activity's alarm2DayFlags on each click and sets alarm2DayView1's background
 * to match. While any of slots 1 to 7 is on, it checks message2Switch. Slot 0 is never read here.
 */
package com.zenvifen.clockview;

import android.view.View;

/**
 * Toggles alarm2DayFlags[1] and its highlight. ic_title_back marks a selected day and ic_title an
 * unselected one.
 */
class ToggleSecondDay1Listener implements View.OnClickListener {
    final SetTalkingClockActivity activity;

    ToggleSecondDay1Listener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.alarm2DayFlags[1]) {
            this.activity.alarm2DayFlags[1] = false;
            this.activity.alarm2DayView1.setBackgroundResource(R.drawable.ic_title);
        } else {
            this.activity.alarm2DayFlags[1] = true;
            this.activity.alarm2DayView1.setBackgroundResource(R.drawable.ic_title_back);
        }
        // If any of slots 1 to 7 is selected, message2Switch is checked. This listener never
        // unchecks it.
        if (this.activity.alarm2DayFlags[1] || this.activity.alarm2DayFlags[2] || this.activity.alarm2DayFlags[3] || this.activity.alarm2DayFlags[4] || this.activity.alarm2DayFlags[5] || this.activity.alarm2DayFlags[6] || this.activity.alarm2DayFlags[7]) {
            // For example, turning slot 1 on checks the switch. Turning it off while slot 6 is
            // still on checks it again, which changes nothing. Clearing the last day leaves the
            // switch checked.
            this.activity.message2Switch.setChecked(true);
        }
    }
}
