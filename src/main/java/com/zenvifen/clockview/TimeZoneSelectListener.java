package com.zenvifen.clockview;

import android.view.View;
import android.widget.AdapterView;

import java.util.TimeZone;

/**
 * This class is prepares the worldclock time and date texts, and update
 * these texts every time zone selection in the setting activity.
 * 
 * 이 클래스는 시계 설정 액티비티에 세계 시계 시간, 날짜 정보를 준비해 주고 한 쌍의 텍스트 뷰
 * 설정이 변경될 때 마다 이를 갱신해 주는 역할을 한다.
 * 
 */

class TimeZoneSelectListener implements AdapterView.OnItemSelectedListener {
    // A reference to the main activity
    // 바깥 액티비티의 참조
    final SetTimeZoneActivity activity;
    // Create a new instance with reference to the main activity
    // 바깥 액티비티의 참조로 새로운 인스턴스 생성
    TimeZoneSelectListener(SetTimeZoneActivity act) { activity = act; }

    /**
     * Override this method: time zone is officially selected (changed) .
     * 이 메소드를 오버라이드한다: 타임존이 확정적으로 선택되었다(바뀌었다).
     *
     */
    @Override
    public void onItemSelected(AdapterView<?> av, View v, int index, long id) {
        String displayName;
        String zone;
        int rawOffset;
        int hourOffset;
        int minuteOffset;
        String dateTimeText;

        // Read the time zone ID, update the world clock info based on the ID
        // 타임존 ID를 읽어들이고 이 ID를 바탕으로 세계시간 정보를 갱신한다
        activity.zoneIds[2] = (String) av.getItemAtPosition(index);

        // The ID comes from the list item and fills slot 2 of zoneIds, the third world clock that
        // zoneLabel3 and zoneSubLabel3 show. TimeZone.getTimeZone returns GMT for an ID it does
        // not know.
        TimeZone myZone = TimeZone.getTimeZone(activity.zoneIds[2]);
        displayName = myZone.getDisplayName();
        // The raw offset is in milliseconds and leaves out daylight saving. Dividing by 60000
        // gives minutes, so +5:30 is 19800000 ms, then 330 minutes, then 5 and 30, shown as "GMT
        // 5.30".
        rawOffset = myZone.getRawOffset() / 60000;
        hourOffset = rawOffset / 60;
        // Java's remainder keeps the sign, so -3:30 gives -210 minutes, which splits into -3 and
        // -30; the minutes are shown without it.
        minuteOffset = Math.abs(rawOffset % 60);
        activity.zoneLabel3.setText(displayName + " : GMT " + hourOffset + "." +
                minuteOffset);

        // Read and apply the above date/time format to the world time
        // 위에 설정한 날짜, 시간의 형식을 읽어서 세계 시간에 적용한다
        zone = activity.zoneIds[2];
        dateTimeText = activity.displayHelper.formatNowInZone(
                "yyyy-M-d,EE", zone);
        if (activity.languageIndex > 0)
            dateTimeText += "\u318d" +
                    activity.displayHelper.formatZonedTime("aa h:mm", zone);
        else
            dateTimeText += "\u318d" +
                    activity.displayHelper.formatZonedTime("h:mm aa", zone);
        activity.zoneSubLabel3.setText(dateTimeText);

    }

    /**
     * Override this method: nothing to do especially.
     * 이 메소드를 오버라이드한다: 아무것도 할게 없다.
     *
     */
    @Override
    public void onNothingSelected(AdapterView<?> av) {
    }

} // end of TimeZoneSelectListener class
