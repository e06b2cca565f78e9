/*
 * Runs as a started service that registers a LocationUpdateListener for location updates. Each
 * start command reads the "<LOCATION_FIXED>" flag from the "USER_OPTION" preferences and replaces
 * any earlier listener. It then requests updates from the network provider if that is enabled, or
 * else from the best enabled provider for coarse accuracy. The flag selects wide thresholds (one
 * minute, 1,000 meters) instead of tight ones (3 seconds, 10 meters). When updates start and the
 * flag is off, the newest last known location is passed to the listener once per service instance.
 */
package com.zenvifen.clockview;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

/**
 * Service that requests location updates.
 */
public class MyLocationService extends Service {
    private final long normalMinTimeMs = 3000; // 3 seconds
    private final float normalMinDistance = 10; // 10 meters
    private final long fixedMinTimeMs = 60000; // 1 minute
    private final float fixedMinDistance = 1000; // 1,000 meters
    private boolean locationFixed = false;
    /**
     * Once set true, no later start command clears it, so the stopSelf check at the end fires only
     * while no request has succeeded in this instance.
     */
    private boolean updatesRequested = false;
    private LocationManager locationManager;
    private LocationUpdateListener locationListener;
    /**
     * Set once the newest last known location has been handed to the listener, so later start
     * commands skip that step for this instance.
     */
    boolean lastLocationDelivered = false;

    /*
     * Returns the most recent last known location of the network, GPS and best providers.
     */
    Location findBestLastLocation(Criteria locationCriteria) {
        Location bestLastLocation = null;
        Location[] lastLocations = new Location[3];
        int locationListCounter = 0;
        // Try network location source
        String locService = LocationManager.NETWORK_PROVIDER;
        if (locService != null) {
            if (locationManager.isProviderEnabled(locService)) {
                lastLocations[locationListCounter++] =
                        locationManager.getLastKnownLocation(locService);
            }
        }
        // second, try GPS location source
        locService = LocationManager.GPS_PROVIDER;
        if (locService != null) {
            if (locationManager.isProviderEnabled(locService)) {
                lastLocations[locationListCounter++] =
                        locationManager.getLastKnownLocation(locService);
            }
        }
        // Third, try "best range" location source
        locService = locationManager.getBestProvider(locationCriteria, true);
        if (locService != null) {
            if (locationManager.isProviderEnabled(locService)) {
                lastLocations[locationListCounter++] =
                        locationManager.getLastKnownLocation(locService);
            }
        }
        long timeOfLastUpdate = 0;
        // Only filled slots are scanned and null fixes are skipped. A later fix wins only if it is
        // strictly newer, so a tie keeps the earlier source.
        for (int l = 0; l < locationListCounter; l++) {
            if (lastLocations[l] != null &&
                    lastLocations[l].getTime() > timeOfLastUpdate) {
                timeOfLastUpdate = lastLocations[l].getTime();
                bestLastLocation = lastLocations[l];
            }
        }

        return bestLastLocation;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Removes the listener created by the most recent start command.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Criteria locationCriteria;
        SharedPreferences settings;
        settings = getApplicationContext().getSharedPreferences("USER_OPTION", MODE_PRIVATE);
        locationFixed = settings.getBoolean("<LOCATION_FIXED>", false);

        locationManager =
                (LocationManager) this.getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
          try {
            // A listener from an earlier start command is removed before a new one is made.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener =
                    new LocationUpdateListener(this);
            if (locationListener != null) {
                locationCriteria = new Criteria();
                locationCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
                locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
                locationCriteria.setBearingRequired(false);
                locationCriteria.setSpeedRequired(false);
                locationCriteria.setAltitudeRequired(false);

                // try network location source
                String locService = LocationManager.NETWORK_PROVIDER;
                // The network provider is preferred. The best provider is tried only when network
                // is disabled.
                if (locService != null && locationManager.isProviderEnabled(locService)) {
                    if (locationFixed) {
                        locationManager.requestLocationUpdates(locService,
                                fixedMinTimeMs, fixedMinDistance, locationListener);
                    }
                    else {
                        locationManager.requestLocationUpdates(locService,
                                normalMinTimeMs, normalMinDistance, locationListener);
                    }
                    updatesRequested = true;
                } else {
                    // try "best range" location source
                    locService = locationManager.getBestProvider(locationCriteria, true);
                    if (locService != null && locationManager.isProviderEnabled(locService)) {
                        if (locationFixed) {
                            locationManager.requestLocationUpdates(locService,
                                    fixedMinTimeMs, fixedMinDistance, locationListener);
                        }
                        else {
                            locationManager.requestLocationUpdates(locService,
                                    normalMinTimeMs, normalMinDistance, locationListener);
                        }
                        updatesRequested = true;
                    }
                }

                // Runs only after a request succeeded, only when the flag is off, and at most
                // once. The listener receives the stored fix through the same onLocationChanged
                // call used for live updates.
                if (updatesRequested && !locationFixed && !lastLocationDelivered) {
                    Location lastLocation = findBestLastLocation(locationCriteria);
                    if (lastLocation != null) {
                        lastLocationDelivered = true;
                        locationListener.onLocationChanged(lastLocation);
                    }
                }
            }
          } catch (IllegalArgumentException e){
          } catch (SecurityException e){
          } catch (NullPointerException e){
          } catch (UnsupportedOperationException e){
          } catch (RuntimeException e){
          } catch (Exception e){
          }
        }
        // Without any successful request, the service ends itself instead of staying idle.
        if (!updatesRequested) {
            stopSelf();
        }
        // Returns the restart mode chosen by the Service base class.
        return super.onStartCommand(intent, flags, startId);
    }

}
