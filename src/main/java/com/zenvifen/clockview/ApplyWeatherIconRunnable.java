/*
 * Runnable that shows or hides the clock view's weather bar according to its weather-icon flag.
 */
package com.zenvifen.clockview;

class ApplyWeatherIconRunnable implements Runnable {
    final ClockView clockView;

    ApplyWeatherIconRunnable(ClockView activity) { 
		clockView = activity;
	}

	@Override public void run() {
	    clockView.showWeatherBar(clockView.showWeatherIcon);
	}
}
