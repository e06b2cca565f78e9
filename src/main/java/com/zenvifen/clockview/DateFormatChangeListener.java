package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * This class is listener for the user's changing of the date format.<br>
 * 이 클래스는 사용자가 날짜 형식을 바꿀 때 감지하기 위해 사용한다.<br>
 * <br>
 */

class DateFormatChangeListener implements Preference.OnPreferenceChangeListener {
    // A reference to the main activity
    // 바깥쪽 액티비티를 참조할 수 있는
    final UserSettingActivity activity;
    // Create a new instance with the reference to the main activity
    // 바깥쪽 액티비티 리퍼런스를 가지고 새 인스턴스 생성
    DateFormatChangeListener(UserSettingActivity act) { activity = act; }

    /**
     * Implement this method: called when user changes/commits the new date format.<br>
     * 이 메소드를 구현한다: 날짜 형식이 바뀌었을 때 사용자가 그것을 확정하면 불리는 메소드.<br>
     * <br>
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // An unknown value gives -1, and then nothing is written to "<DATE_FORMAT>".
        int selectionIndex = activity.dateFormatPref.findIndexOfValue(newValue.toString());
        if (selectionIndex != -1) {             // Save the changed index of the date format
                                                // 변경된 날짜 형식의 인덱스를 저장한다.
            Context sysContext = activity.getApplicationContext();
            SharedPreferences userPref = sysContext.getSharedPreferences(
                    "USER_OPTION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPref.edit();
            // The stored value is 1-based, so the first date format is saved as 1.
            editor.putInt("<DATE_FORMAT>", selectionIndex + 1);
            editor.commit();
        }
        // Returning true lets the ListPreference keep newValue even when the index was not found.
        return true;        // Send this change to the system: must return true
                            // 이 값은 변경사항을 시스템에 전송하기 위해 필요하다
    }

} // end of DateFormatChangeListener class
