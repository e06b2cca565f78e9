/*
 * Wraps the clock's updateWeatherIcon call in a Runnable, so anything that runs Runnables can
 * trigger it.
 */
package com.zenvifen.clockview;

class UpdateWeatherIconRunnable implements Runnable {
    final ClockView clockView;

    UpdateWeatherIconRunnable(ClockView activity) { 
		clockView = activity;
	}

	/**
	 * Each run calls updateWeatherIcon on the clock.
	 */
	@Override public void run() {
	    clockView.updateWeatherIcon();
	}
}
