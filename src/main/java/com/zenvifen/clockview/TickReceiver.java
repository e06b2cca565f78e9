/*
 * Keeps the calendar popup's clock current by calling its updateClock on every minute-tick
 * broadcast. Any other action delivered to this receiver is ignored.
 */
package com.zenvifen.clockview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is listener for the minute tick event inside the calendar popup.<br>
 * <br>
 */

class TickReceiver extends BroadcastReceiver {
    // A reference to the calendar popup
    final CalendarPopup popup;
    // Create a new instance with reference to the calendar popup
    TickReceiver(CalendarPopup pop) { popup = pop; }

    /**
     * Override this method: refresh the time line on every minute tick.<br>
     * <br>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an action, because equals is called on it.
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK))
            popup.updateClock();
    }

} // end of TickReceiver class
