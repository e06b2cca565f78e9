/*
 * On a click, unchecks hourSwitch again if it is checked while none of weekdayFlags 1 to 7 is set.
 * This keeps the switch from staying on with no day chosen.
 */
package com.zenvifen.clockview;

import android.view.View;

class WeekdayMasterClickListener implements View.OnClickListener {
    final SetTalkingClockActivity activity;

    WeekdayMasterClickListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.hourSwitch.isChecked() && !this.activity.weekdayFlags[1] && !this.activity.weekdayFlags[2] && !this.activity.weekdayFlags[3] && !this.activity.weekdayFlags[4] && !this.activity.weekdayFlags[5] && !this.activity.weekdayFlags[6] && !this.activity.weekdayFlags[7]) {
            this.activity.hourSwitch.setChecked(false);
        }
    }
}
