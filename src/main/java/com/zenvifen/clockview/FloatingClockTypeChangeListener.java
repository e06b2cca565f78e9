package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

/**
 * This class is listener for the user's changing of the floating clock style.<br>
 * 이 클래스는 사용자가 플로팅 모드의 시계 스타일을 바꿨을 때 이것을 감지하기 위해 사용한다.<br>
 * <br>
 */

class FloatingClockTypeChangeListener implements Preference.OnPreferenceChangeListener {
    // A reference to the main activity
    // 바깥쪽 액티비티를 참조할 수 있는
    final UserSettingActivity activity;
    // Create a new instance with the reference to the main activity
    // 바깥쪽 액티비티 리퍼런스를 가지고 새 인스턴스 생성
    FloatingClockTypeChangeListener(UserSettingActivity act) { activity = act; }

    /**
     * Implement this method: called when user changes/commits the floating clock type.<br>
     * 이 메소드를 구현한다: 플로팅 시계 스타일이 바뀌었을 때 사용자가 그것을 확정하면 불리는 메소드.<br>
     * <br>
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // An unknown value gives -1. The summary and the stored type are then left as they were.
        int prefIndex = activity.floatingClockTypePref.findIndexOfValue(newValue.toString());
        if (prefIndex != -1) {                  // Sync summary and save the changed index value
                                                // 캡션 텍스트를 동기화하고 변화된 인덱스를 저장한다.
            activity.floatingClockTypePref.setSummary(activity.floatingClockTypePref.getEntries()[prefIndex]);
            Context sysContext = activity.getApplicationContext();
            SharedPreferences userPref = sysContext.getSharedPreferences(
                    "USER_OPTION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPref.edit();
            // The stored value is 1-based, so index 0 is saved as 1. The service compares
            // floatingClockType against 2 when it picks the view.
            editor.putInt("<FLOATING_CLOCK_TYPE>", 1 + prefIndex);
            editor.commit();
        }
        // Returning true lets the preference keep newValue.
        return true;        // Send this change to the system: must return true
                            // 이 값은 변경사항을 시스템에 전송하기 위해 필요하다
    }

} // end of FloatingClockTypeChangeListener class
