/*
 * Copies the edit box's text into the activity's message3 field each time an edit finishes; the
 * other two callbacks do nothing, so afterTextChanged is the only place this class writes shared
 * state.
 */
package com.zenvifen.clockview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps message3 in step with messageInput3 after every edit. onPause still reads the field
 * itself before saving.
 */
class MessageThreeTextWatcher implements TextWatcher {
    final SetTalkingClockActivity activity;

    MessageThreeTextWatcher(SetTalkingClockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An immutable String is stored rather than the live Editable, so message3 keeps the text
        // as of this edit.
        this.activity.message3 = s.toString();
    }
}
