package com.zenvifen.clockview;

class ClockUpdateRunnable implements Runnable {
    final ClockView clockView;

    ClockUpdateRunnable(ClockView activity) { 
		clockView = activity;
	}

	/**
	 * Each run calls updateWeatherIcon on the clock.
	 */
	@Override public void run() {
	    clockView.updateWeatherIcon();
	}
}
