/*
 * Drives ClockView's once-a-minute work from the system TIME_TICK broadcast. It redraws the
 * selected clock face when seconds are hidden and starts a weather refresh when the last request
 * is over 120 minutes old. It also counts minutes toward clearing keep-screen-on. All state lives
 * in ClockView fields, and lastTickMinute makes each distinct minute run the work once.
 */
package com.zenvifen.clockview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeTickReceiver extends BroadcastReceiver {
    final ClockView clockView;

    TimeTickReceiver(ClockView clockView) {
        this.clockView = clockView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
            // tickMinute is the current minute stamp. lastTickMinute holds the last minute
            // handled, so a second tick within the same minute does nothing.
            this.clockView.tickMinute = this.clockView.tools.formatNow("yyyyMMddkkmm");
            if (!this.clockView.tickMinute.equals(this.clockView.lastTickMinute)) {
                try {
                    try {
                        // With showSeconds on, nothing is redrawn here. A currentClock value other
                        // than 1, 2 or 3 also redraws nothing.
                        switch (this.clockView.currentClock) {
                            case 1:
                                if (!this.clockView.showSeconds) {
                                    this.clockView.refreshAnalogClock();
                                    break;
                                }
                                break;
                            case 2:
                                if (!this.clockView.showSeconds) {
                                    this.clockView.refreshDigiClock();
                                    break;
                                }
                                break;
                            case 3:
                                if (!this.clockView.showSeconds) {
                                    this.clockView.refreshHybridClock();
                                    break;
                                }
                                break;
                        }
                        // A refresh needs an existing icon (code above 0), a network connection
                        // and a last request more than 120 minutes old. Setting weatherState to 1
                        // makes the task skip its toasts and button animations.
                        if (this.clockView.weatherIconCode > 0 && this.clockView.isNetworkConnected() && this.clockView.minutesSince(this.clockView.weatherReqTime) > 120L) {
                            this.clockView.weatherState = 1;
                            // With location enabled, the task reverse-geocodes the stored
                            // coordinates first. Otherwise WeatherTask fetches weather for the
                            // same stored coordinates.
                            if (this.clockView.isLocationEnabled()) {
                                this.clockView.locationTask = new LocationWeatherTask(this.clockView);
                                this.clockView.locationTask.execute(new String[]{this.clockView.latitude, this.clockView.longitude});
                            } else {
                                this.clockView.weatherTask = new WeatherTask(this.clockView);
                                this.clockView.weatherTask.execute(new String[]{this.clockView.latitude, this.clockView.longitude});
                            }
                        }
                        // screenOnMinutes is the number of minutes before keep-screen-on is cleared,
                        // and 0 disables it. The counter restarts at 32760 so it never grows
                        // without bound.
                        if (this.clockView.screenOnMinutes > 0) {
                            // For example, with screenOnMinutes 30 the 30th counted tick clears
                            // keep-screen-on. The counter is not reset at that point, so each
                            // later tick clears it again until the counter wraps.
                            if (++this.clockView.tickCounter >= this.clockView.screenOnMinutes) {
                                this.clockView.setKeepScreenOn(false);
                            }
                            if (this.clockView.tickCounter >= 32760) {
                                this.clockView.tickCounter = 0;
                            }
                        }
                    } catch (SecurityException e) {
                    } catch (UnsupportedOperationException e2) {
                    } catch (RuntimeException e3) {
                    }
                } catch (Exception e4) {
                }
                // Set even when the work above threw, so a failed minute is not retried on a later
                // tick in the same minute.
                this.clockView.lastTickMinute = this.clockView.tickMinute;
            }
        }
    }
}
