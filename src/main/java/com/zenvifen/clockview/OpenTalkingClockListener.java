/*
 * Click listener that launches SetTalkingClockActivity on top of the clock view.
 */
package com.zenvifen.clockview;

import android.content.Intent;
import android.view.View;

class OpenTalkingClockListener implements View.OnClickListener {
    final ClockView clockView;

    OpenTalkingClockListener(ClockView activity) { 
		clockView = activity;
	}

	@Override public void onClick(View v) {
		Intent voiceAlarmIntent = new Intent(clockView, SetTalkingClockActivity.class);
		// Marks the launch as not user-initiated, so the clock view's onUserLeaveHint is not
		// called when it is paused.
		voiceAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);  
		clockView.startActivity(voiceAlarmIntent);
	}
}
