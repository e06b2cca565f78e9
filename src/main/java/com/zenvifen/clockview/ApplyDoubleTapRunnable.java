package com.zenvifen.clockview;

class ApplyDoubleTapRunnable implements Runnable {
    final ClockView clockView;

    ApplyDoubleTapRunnable(ClockView activity) { 
		clockView = activity;
	}

	/**
	 * Reads doubleTapToggle when it runs, not when it was posted.
	 */
	@Override public void run() {
	    ClockView.access$14500(clockView, clockView.doubleTapToggle);
	}
}
