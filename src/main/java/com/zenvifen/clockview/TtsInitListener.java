package com.zenvifen.clockview;

import android.speech.tts.TextToSpeech;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final SetTalkingClockActivity activity;

    TtsInitListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int i) {
        // Status 0 is TextToSpeech.SUCCESS. Any other status clears unusedFlag.
        if (i == 0) {
            // Code -1 means missing data and -2 an unsupported locale, while 0 to 2 mean
            // available. Any other code leaves unusedFlag unchanged.
            switch (this.activity.tts.isLanguageAvailable(this.activity.getResources().getConfiguration().locale)) {
                case -2:
                case -1:
                    this.activity.unusedFlag = false;
                    return;
                case 0:
                case 1:
                case 2:
                    this.activity.unusedFlag = true;
                    return;
                default:
                    return;
            }
        }
        this.activity.unusedFlag = false;
    }
}
