package com.zenvifen.clockview;

import android.app.AlertDialog;
import android.speech.tts.TextToSpeech;
import android.view.View;

/**
 * Speaks messageInput3 only when TtsInitListener has set ttsReady. Otherwise it shows a warning
 * that cannot be cancelled.
 */
class SpeakThirdClickListener implements View.OnClickListener {
    final SetTalkingClockActivity activity;

    SpeakThirdClickListener(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.ttsReady) {
            this.activity.playSound();
            // QUEUE_FLUSH drops speech already queued first.
            this.activity.tts.speak(this.activity.messageInput3.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            this.activity.soundButton3.clearAnimation();
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
        alertDialog.setTitle(R.string.tts_not_installed).setMessage(R.string.tts_not_installed_warning).setCancelable(false).setPositiveButton(R.string.ok, new SpeakThirdDialogOkListener(this));
        alertDialog.create().show();
    }
}
