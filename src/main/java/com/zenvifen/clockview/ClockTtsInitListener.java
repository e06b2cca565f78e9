package com.zenvifen.clockview;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * This class is listener for the result of the TTS initialization of the clock service.<br>
 * 이 클래스는 서비스에서의 TTS 초기화 결과물을 받기 위한 클래스이다.<br>
 * <br>
 */

class ClockTtsInitListener implements TextToSpeech.OnInitListener {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Create a new instance with reference to the main service
    // 시계 서비스의 참조로 이벤트 리스너 인스턴스 생성
    ClockTtsInitListener(ClockService svc) { service = svc; }

    /**
     * Override this method: set language for the tts if possible.<br>
     * Pick up the matched language enumeration in the system, and set the language accordingly.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 가능하다면 언어를 설정한다.
     * 시스템에서 지원 가능한 언어를 확인하고 그것에 맞게 언어를 설정한다.<br>
     * <br>
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The check uses the app's configured locale.
            Locale myLang = service.getResources().getConfiguration().locale;
            // Any "available" level enables speech, and missing data or an unsupported language
            // disables it.
            switch (service.tts.isLanguageAvailable(myLang)) {
                case TextToSpeech.LANG_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                    service.talkingEnabled = true;
                    break;
                case TextToSpeech.LANG_MISSING_DATA:
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    service.talkingEnabled = false;
                    break;
                // Other codes leave talkingEnabled unchanged.
                default:
                    break;
            }

        } else
            service.talkingEnabled = false;
    }

} // end of ClockTtsInitListener class
