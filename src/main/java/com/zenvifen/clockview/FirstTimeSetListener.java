/*
 * Stores the hour and minute chosen in the time picker as alarm1Hour and alarm1Minute on the
 * activity, then shows them in alarm1TimeLabel as 12-hour time. When languageIndex is above 0 the
 * AM or PM string comes before the time, otherwise after it.
 */
package com.zenvifen.clockview;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class FirstTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final SetTalkingClockActivity activity;

    FirstTimeSetListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        String displayTime;
        this.activity.alarm1Hour = hourOfDay;
        this.activity.alarm1Minute = minute;
        // Pads the minute to two digits, so 7 becomes "07".
        String minuteString = String.format("%02d", minute);
        // Midnight shows as 12 with the AM string, so 0:05 reads "12:05" plus AM.
        if (hourOfDay == 0) {
            if (this.activity.languageIndex > 0) {
                displayTime = this.activity.getString(R.string.am) + " 12:" + minuteString;
            } else {
                displayTime = "12:" + minuteString + " " + this.activity.getString(R.string.am);
            }
        } else if (hourOfDay <= 0 || hourOfDay >= 12) {
            int displayedHour;
            if (hourOfDay == 12) {
                if (this.activity.languageIndex > 0) {
                    displayTime = this.activity.getString(R.string.pm) + " 12:" + minuteString;
                } else {
                    displayTime = "12:" + minuteString + " " + this.activity.getString(R.string.pm);
                }
            } else if (this.activity.languageIndex > 0) {
                // Afternoon hours drop 12 and are not padded, so 15:30 shows as 3:30 with PM.
                displayedHour = hourOfDay - 12;
                displayTime = this.activity.getString(R.string.pm) + " " + displayedHour + ":" + minuteString;
            } else {
                displayedHour = hourOfDay - 12;
                displayTime = displayedHour + ":" + minuteString + " " + this.activity.getString(R.string.pm);
            }
        } else if (this.activity.languageIndex > 0) {
            displayTime = this.activity.getString(R.string.am) + " " + hourOfDay + ":" + minuteString;
        } else {
            displayTime = hourOfDay + ":" + minuteString + " " + this.activity.getString(R.string.am);
        }
        // Appends a space and a down-pointing triangle character to the time text.
        this.activity.alarm1TimeLabel.setText(displayTime + " \u25bd");
    }
}
