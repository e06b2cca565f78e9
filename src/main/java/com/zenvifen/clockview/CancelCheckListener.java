package com.zenvifen.clockview;

import android.content.DialogInterface;

/**
 * This class is listener for the choice of 'Cancel' <br>
 *  the location settings request dialog when the pref. of weather info changed in UI.<br>
 * <br>
 * 이 클래스는 날씨 정보 설정을 변경하는 데 있어 위치 설정 요청 다이얼로그의 취소
 * 항목 선택시 수신을 위해 사용한다.<br>
 * <br>
 */

class CancelCheckListener implements DialogInterface.OnClickListener {
    // A reference to the main activity
    // 바깥 액티비티에 대한 참조
    final UserSettingActivity activity;
    // Create a new instance with reference to the main activity
    // 바깥 액티비티의 참조로 이벤트 리스너 인스턴스 생성
    CancelCheckListener(UserSettingActivity act) { activity = act; }

    /**
     * Implement this method: turn off the weather settings box again.<br>
     *
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The weather option is unchecked again so it does not stay on when the user declines to
        // open the location settings.
        activity.weatherInfoPref.setChecked(false);
        dialog.dismiss();
    }

} // end of CancelCheckListener class
