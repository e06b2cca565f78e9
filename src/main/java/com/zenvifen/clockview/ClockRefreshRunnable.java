package com.zenvifen.clockview;

class ClockRefreshRunnable implements Runnable {
    final ClockView clockView;

    ClockRefreshRunnable(ClockView activity) { 
		clockView = activity;
	}

	/**
	 * Each run calls loadWeatherData on the clock.
	 */
	@Override public void run() {
	    clockView.loadWeatherData();
	}
}
