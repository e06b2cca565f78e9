package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * This class is listener for the user's changing of the analog clock style.<br>
 * 이 클래스는 사용자가 아날로그 스타일을 바꿨을 때 이것을 감지하기 위해 사용한다.<br>
 * <br>
 */

class ClockTypeChangeListener implements Preference.OnPreferenceChangeListener {
    // A reference to the main activity
    // 바깥쪽 액티비티를 참조할 수 있는
    final UserSettingActivity activity;
    // Create a new instance with the reference to the main activity
    // 바깥쪽 액티비티 리퍼런스를 가지고 새 인스턴스 생성
    ClockTypeChangeListener(UserSettingActivity act) { activity = act; }

    /**
     * Implement this method: called when user changes/commits the analog clock type.<br>
     * 이 메소드를 구현한다: 아날로그 스타일이 바뀌었을 때 사용자가 그것을 확정하면 불리는 메소드.<br>
     * <br>
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // findIndexOfValue returns -1 for a value that is not among the entry values. In that case
        // nothing is saved, but the change is still accepted.
        int prefIndex = activity.anaClockTypePref.findIndexOfValue(newValue.toString());
        if (prefIndex != -1) {                  // Sync summary and save the changed index value
                                                // 캡션 텍스트를 동기화하고 변화된 인덱스를 저장한다.
            activity.anaClockTypePref.setSummary(activity.anaClockTypePref.getEntries()[prefIndex]);
            Context sysContext = activity.getApplicationContext();
            SharedPreferences userPref = sysContext.getSharedPreferences(
                    "USER_OPTION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPref.edit();
            // The stored value is 1-based, so index 0 is saved as 1.
            editor.putInt("<CLOCKTYPE>", 1 + prefIndex);
            editor.commit();

            // Enable color selector only if one of the type which
            // uses hand colors is selected, disable otherwise
            // 손 색상을 쓰는 아날로그 시계 타입이 선택되면 색상기만 활성화시키고, 아니면 비활성화 시킨다.
            if ((prefIndex == 1) ||
                (prefIndex == 3)
            ) {
                // Only clock types at index 1 and 3 (stored as 2 and 4) use hand colors, so only
                // they enable the color pickers.
                activity.anaHourColorPref.setEnabled(true);
                activity.anaMinColorPref.setEnabled(true);
            } else {
                activity.anaHourColorPref.setEnabled(false);
                activity.anaMinColorPref.setEnabled(false);
            }
        }
        // Returning true lets the preference keep newValue. Returning false would reject the
        // change.
        return true;        // Send this change to the system: must return true
                            // 이 값은 변경사항을 시스템에 전송하기 위해 필요하다
    }

} // end of ClockTypeChangeListener class
