/*
 * OK handler for the warning that SpeakSecondClickListener shows. It dismisses the dialog, then
 * calls hideSystemUi on the owner's activity.
 */
package com.zenvifen.clockview;

import android.content.DialogInterface;

class SpeakSecondDialogOkListener implements DialogInterface.OnClickListener {
    final SpeakSecondClickListener owner;

    SpeakSecondDialogOkListener(SpeakSecondClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        this.owner.activity.hideSystemUi();
    }
}
