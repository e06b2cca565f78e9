package com.zenvifen.clockview;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * This class is listener for the choice of 'Setup' &lArr; the location <br>
 * settings request dialog when the pref. of weather info changed in UI.<br>
 * <br>
 * 이 클래스는 날씨 정보 설정을 변경하는 데 있어 위치 설정 요청 다이얼로그의 설정(설정으로 이동)
 * 항목 선택시 수신을 위해 사용한다.<br>
 * <br>
 */

class LocationSettingsListener implements DialogInterface.OnClickListener {
    // A reference to the main activity
    // 바깥 액티비티에 대한 참조
    final UserSettingActivity activity;
    // Create a new instance with reference to the main activity
    // 바깥 액티비티의 참조로 이벤트 리스너 인스턴스 생성
    LocationSettingsListener(UserSettingActivity act) { activity = act; }

    /**
     * Implement this method: go to seetings dialog for the location.<br>
     *
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This opens the system location settings screen.
        Intent setupIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The activity gets the result in onActivityResult with request code 4321.
        activity.startActivityForResult(setupIntent, 4321);
    }

} // end of LocationSettingsListener class
