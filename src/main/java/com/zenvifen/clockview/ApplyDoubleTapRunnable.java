/*
 * Runnable that shows or hides the clock view's buttons according to its double-tap toggle flag.
 */
package com.zenvifen.clockview;

class ApplyDoubleTapRunnable implements Runnable {
    final ClockView clockView;

    ApplyDoubleTapRunnable(ClockView activity) { 
		clockView = activity;
	}

	@Override public void run() {
	    clockView.showButtons(clockView.doubleTapToggle);
	}
}
