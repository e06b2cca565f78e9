/*
 * Relays each non-null location fix from MyLocationService as a MYLOCATION_CHANGED broadcast that
 * carries latitude, longitude and a last-location flag. The flag comes from comparing the
 * service's lastLocationDelivered at construction with its value at each fix.
 */
package com.zenvifen.clockview;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;

/**
 * This class is the listener for location updates requested by MyLocationService.<br>
 * Each location is broadcast to LocationChangeReceiver.<br>
 * <br>
 * 이 클래스는 MyLocationService가 요청한 위치 갱신을 받는 리스너이다.<br>
 * 받은 위치는 LocationChangeReceiver로 방송한다.<br>
 * <br>
 */

class LocationUpdateListener implements LocationListener {
    // A reference to the location service
    // 위치 서비스에 대한 참조
    final MyLocationService service;
    // True until the service hands over its cached last location
    // 서비스가 마지막으로 알려진 위치를 넘겨줄 때까지 참
    boolean awaitingLastLocation;
    // Create a new instance with reference to the location service
    // 서비스의 참조를 이용해 리스너의 인스턴스 생성
    LocationUpdateListener(MyLocationService svc) {
        service = svc;
        // A listener made after the service has already set lastLocationDelivered never marks any
        // fix as the last location.
        awaitingLastLocation = !svc.lastLocationDelivered;
    }

    /**
     * Override this method: broadcast the new location.<br>
     * The service sets lastLocationDelivered just before it hands over the last known location,
     * so that one call carries "<LAST_LOCATION>" true.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 새 위치를 방송한다.<br>
     * <br>
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null)
            return;
        // True for one fix only: if the listener was made while the service flag was false, the
        // first fix after the flag turns true carries true, and every later fix carries false
        // because awaitingLastLocation is then cleared.
        boolean lastLocation = awaitingLastLocation && service.lastLocationDelivered;
        if (lastLocation)
            awaitingLastLocation = false;

        Intent intent = new Intent("com.zenvifen.clockview.MYLOCATION_CHANGED");
        intent.putExtra("<LATITUDE>", location.getLatitude());
        intent.putExtra("<LONGITUDE>", location.getLongitude());
        intent.putExtra("<LAST_LOCATION>", lastLocation);
        // Sent from the service's context; ClockView's locationReceiver listens for this action
        // while it is registered.
        service.sendBroadcast(intent);
    }

    // Abstract in LocationListener below API 30, which the app still runs on (minSdkVersion 23)
    // API 30 미만에서는 추상 메소드이므로 구현해 둔다
    @Override
    public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
