/*
 * Click listener that launches UserSettingActivity on top of the clock view.
 */
package com.zenvifen.clockview;

import android.content.Intent;
import android.view.View;

class OpenUserSettingsListener implements View.OnClickListener {
    final ClockView clockView;

    OpenUserSettingsListener(ClockView activity) { 
		clockView = activity;
	}

	@Override public void onClick(View v) {
		Intent mainIntent = new Intent(clockView, UserSettingActivity.class);
        // Suppresses the clock view's onUserLeaveHint for this launch, since the launch is marked
        // as not user-initiated.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);  
        clockView.startActivity(mainIntent);
	}
}
