package com.zenvifen.clockview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class provides a simple broadcast receiver that handles receiving<br>
 * the changing location data to display weather information, ...<br>
 * <br>
 * 이 클래스는 내 위치 변화로 세부 날씨 등을 반영하고자 할 때 위치 데이터를 받아들이기 위한 간단한 이벤트 리시버를 제공한다.<br>
 * <br>
 */

class LocationChangeReceiver extends BroadcastReceiver {
    // A reference to the main view
    // 바깥 액티비티에 대한 참조
    final ClockView clockView;
    // Create a new instance with reference to the main activity
    // 액티비티의 참조를 이용해 이벤트 리스너의 인스턴스 생성
    LocationChangeReceiver(ClockView clockView) { this.clockView = clockView; }

    /**
     * Override this method: extract current location information from the intent.<br>
     * If the intent carries the last known location, mark the location as not fixed.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 인텐트에서 현재의 위치값을 빼낸다.
     * 인텐트에 마지막으로 알려진 위치값이 담겨 있으면 위치가 확정되지 않은 것으로 표시한다.<br>
     * <br>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean locationEvent = intent.getAction().equals(
                "com.zenvifen.clockview.MYLOCATION_CHANGED");

        // Every exception below is swallowed, so a bad intent just leaves the location unchanged.
        try {
            if (locationEvent && (intent.getExtras() != null)) {
                double latitudeValue;
                double longitudeValue;

                // -999 marks a missing extra. It lies outside every valid latitude and longitude,
                // so the check below skips such an intent.
                latitudeValue = intent.getDoubleExtra("<LATITUDE>", -999);
                longitudeValue = intent.getDoubleExtra("<LONGITUDE>", -999);
                // "<LAST_LOCATION>" set to true means a cached position, so the location is marked
                // as not fixed. A missing flag counts as fixed.
                if (intent.getBooleanExtra("<LAST_LOCATION>", false))
                    clockView.locationFixed = false;
                else
                    clockView.locationFixed = true;
                if ((latitudeValue > -999) && (longitudeValue > -999)) {
                    clockView.latitude = Double.toString(latitudeValue);
                    clockView.longitude = Double.toString(longitudeValue);
                    // Fetch weather information only if the device is connected
                    // and the location is enabled
                    // 장치가 온라인에 연결돼 있고 위치가 켜져 있을 때만 날씨 정보를 가져온다.
                    if (clockView.isNetworkConnected() && clockView.isLocationEnabled()) {
                        // weatherState is set to 2 before the task starts.
                        clockView.weatherState = 2;
                        // An AsyncTask can execute only once, so each fetch creates a new task.
                        clockView.weatherTask = new LocationWeatherTask(clockView);
                        clockView.weatherTask.execute(
                                new String[] {clockView.latitude, clockView.longitude});
                    }
                }
            }
        }
        catch (NullPointerException ne) { }
        catch (UnsupportedOperationException ue) { }
        catch (RuntimeException ex) { }
        catch (Exception ex) { }
    }

} // end of LocationChangeReceiver class
