/*
 * Sets the activity's ttsReady flag once the TextToSpeech engine has started. The flag depends on
 * whether the engine can speak the locale of the current resources configuration. The three speak
 * click listeners read this flag to choose between speaking and showing a warning.
 */
package com.zenvifen.clockview;

import android.speech.tts.TextToSpeech;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final SetTalkingClockActivity activity;

    TtsInitListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        // Any status other than SUCCESS clears ttsReady.
        if (status == TextToSpeech.SUCCESS) {
            // Any other language code leaves ttsReady unchanged.
            switch (this.activity.tts.isLanguageAvailable(this.activity.getResources().getConfiguration().locale)) {
                // The locale is unsupported or its voice data is missing, so speaking is turned
                // off.
                case TextToSpeech.LANG_NOT_SUPPORTED:
                case TextToSpeech.LANG_MISSING_DATA:
                    this.activity.ttsReady = false;
                    return;
                // A match on language, on country, or on variant each counts as usable.
                case TextToSpeech.LANG_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                    this.activity.ttsReady = true;
                    return;
                default:
                    return;
            }
        }
        this.activity.ttsReady = false;
    }
}
