package com.zenvifen.clockview;

import android.view.View;

/**
 * This class is listener for the close button touch.<br>
 * 이 클래스는 닫기 버튼을 터치했을 때 이것을 받기 위해 사용한다.<br>
 * <br>
 */

class VoiceAlarmCloseListener implements View.OnClickListener {
    // A reference to the main activity
    // 바깥 액티비티에 대한 참조
    final VoiceAlarmPopup popup;
    // Create a new instance with reference to the main activity
    // 바깥 액티비티의 참조를 이용해 이벤트 리스너의 새 인스턴스 생성
    VoiceAlarmCloseListener(VoiceAlarmPopup pop) { popup = pop; }

    /**
     * Override this method: close the popup activity.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 팝업 액티비티를 닫도록 한다.<br>
     * <br>
     */
    @Override
    public void onClick(View v) {
        // Closing only calls finish(). No sound, TTS or receiver call is made here.
        popup.finish();
    }

} // end of VoiceAlarmCloseListener class
