/*
 * Posted to weatherHandler by ClockView.onCreate, it calls loadWeatherData on the activity's
 * thread once onCreate has returned.
 */
package com.zenvifen.clockview;

class LoadWeatherDataRunnable implements Runnable {
    final ClockView clockView;

    LoadWeatherDataRunnable(ClockView activity) { 
		clockView = activity;
	}

	/**
	 * Each run calls loadWeatherData on the clock.
	 */
	@Override public void run() {
	    clockView.loadWeatherData();
	}
}
