/*
 * Handles a pick in the second time-zone spinner. It stores the chosen zone ID in zoneIds[1] and
 * puts the zone's display name and raw GMT offset in zoneLabel2. Then it puts the current date and
 * time in that zone, formatted by displayHelper, in zoneSubLabel2.
 */
package com.zenvifen.clockview;

import android.view.View;
import android.widget.AdapterView;

import java.util.TimeZone;

class SecondTimeZoneSelectedListener implements AdapterView.OnItemSelectedListener {
    final SetTimeZoneActivity activity;

    SecondTimeZoneSelectedListener(SetTimeZoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.activity.zoneIds[1] = (String) adapterView.getItemAtPosition(position);
        TimeZone zone2 = TimeZone.getTimeZone(this.activity.zoneIds[1]);
        String zoneName = zone2.getDisplayName();
        // Converts milliseconds to whole minutes. For example, -12600000 ms gives -210 minutes,
        // which gives hour -3 and minute 30 and shows as "GMT -3.30". The raw offset leaves out
        // daylight saving.
        int rawOffset = zone2.getRawOffset() / 60000;
        int rawOffsetHour = rawOffset / 60;
        int rawOffsetMin = Math.abs(rawOffset % 60);
        this.activity.zoneLabel2.setText(zoneName + " : GMT " + rawOffsetHour + "." + rawOffsetMin);
        String dateInfo2 = this.activity.displayHelper.formatNowInZone("yyyy-M-d,EE", this.activity.zoneIds[1]);
        // The AM or PM marker leads when languageIndex is above 0.
        this.activity.zoneSubLabel2.setText(dateInfo2 + "\u318d" + (this.activity.languageIndex > 0 ? this.activity.displayHelper.formatZonedTime("aa h:mm", this.activity.zoneIds[1]) : this.activity.displayHelper.formatZonedTime("h:mm aa", this.activity.zoneIds[1])));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
