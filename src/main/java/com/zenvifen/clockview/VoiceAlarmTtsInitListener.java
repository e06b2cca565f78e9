package com.zenvifen.clockview;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * This class is listener for TTS initialization result.
 * 이 클래스는 TTS 초기화 발생했을 때 이것을 받기 위해 사용한다.<br>
 * <br>
 */

class VoiceAlarmTtsInitListener implements TextToSpeech.OnInitListener {
    // A reference to the main activity
    // 바깥 액티비티에 대한 참조
    final VoiceAlarmPopup popup;
    // Create a new instance with reference to the main activity
    // 바깥 액티비티의 참조를 이용해 이벤트 리스너의 새 인스턴스 생성
    VoiceAlarmTtsInitListener(VoiceAlarmPopup pop) { popup = pop; }

    /**
     * Override this method: check whether the TTS engine can speak the current language.<br>
     * <br>
     * 이 메소드를 오버라이드한다: Android TTS가 현재 언어로 음성을 송출할 수 있는
     * 지를 확인하도록 한다<br>
     * <br>
     */
    @Override
    public void onInit(int status) {
        // Pick up the matched language enumeration in the system
        // and set the language accordingly
        // 시스템에 현재 지정된 언어를 잡아내고 그에 맞게 설정한다
        if (status == TextToSpeech.SUCCESS) {
            // The check uses the app's configured locale, not the TTS engine's default.
            Locale myLang = popup.getResources().getConfiguration().locale;
            // Any "available" level enables speech, and missing data or an unsupported language
            // disables it.
            switch (popup.ttsEngine.isLanguageAvailable(myLang)) {
                case TextToSpeech.LANG_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                    popup.ttsReady = true;
                    break;
                case TextToSpeech.LANG_MISSING_DATA:
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    popup.ttsReady = false;
                    break;
                // Other codes leave ttsReady unchanged.
                default:
                    break;
            }

        } else
            popup.ttsReady = false;
    }

} // end of VoiceAlarmTtsInitListener class
