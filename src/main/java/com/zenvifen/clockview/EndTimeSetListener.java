package com.zenvifen.clockview;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

/**
 * Stores the picked 24-hour time in quietEndHour and quietEndMinute, then shows it on
 * quietEndLabel in 12-hour form.
 */
class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final SetTalkingClockActivity activity;

    EndTimeSetListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        String displayTime;
        this.activity.quietEndHour = hourOfDay;
        this.activity.quietEndMinute = minute;
        String minuteString = String.format("%02d", new Object[]{Integer.valueOf(minute)});
        // Hour 0 displays as 12 with the AM string. When languageIndex is above 0 the marker goes
        // before the time, and when it is 0 the marker goes after.
        if (hourOfDay == 0) {
            if (this.activity.languageIndex > 0) {
                displayTime = new StringBuilder(String.valueOf(this.activity.getString(R.string.am))).append(" ").append("12:").append(minuteString).toString();
            } else {
                displayTime = "12:" + minuteString + " " + this.activity.getString(R.string.am);
            }
        } else if (hourOfDay <= 0 || hourOfDay >= 12) {
            int rawhour;
            // Hour 0 was handled above, so this branch covers 12 to 23. Hour 12 keeps its value
            // and takes the PM string.
            if (hourOfDay == 12) {
                if (this.activity.languageIndex > 0) {
                    displayTime = new StringBuilder(String.valueOf(this.activity.getString(R.string.pm))).append(" ").append("12:").append(minuteString).toString();
                } else {
                    displayTime = "12:" + minuteString + " " + this.activity.getString(R.string.pm);
                }
            } else if (this.activity.languageIndex > 0) {
                // Hours 13 to 23 drop 12, so 17:30 shows as 5:30 with the PM string.
                rawhour = hourOfDay - 12;
                displayTime = new StringBuilder(String.valueOf(this.activity.getString(R.string.pm))).append(" ").append(rawhour).append(":").append(minuteString).toString();
            } else {
                rawhour = hourOfDay - 12;
                displayTime = new StringBuilder(String.valueOf(rawhour)).append(":").append(minuteString).append(" ").append(this.activity.getString(R.string.pm)).toString();
            }
        } else if (this.activity.languageIndex > 0) {
            displayTime = new StringBuilder(String.valueOf(this.activity.getString(R.string.am))).append(" ").append(hourOfDay).append(":").append(minuteString).toString();
        } else {
            displayTime = new StringBuilder(String.valueOf(hourOfDay)).append(":").append(minuteString).append(" ").append(this.activity.getString(R.string.am)).toString();
        }
        // As in onCreate, the end label ends with a space and a down-pointing triangle.
        this.activity.quietEndLabel.setText(new StringBuilder(String.valueOf(displayTime)).append(" \u25bd").toString());
    }
}
