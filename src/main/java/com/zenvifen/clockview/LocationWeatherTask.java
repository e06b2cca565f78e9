/*
 * Turns a latitude/longitude pair into a place name and a weather report for ClockView.
 * doInBackground hands its string parameters to lookupWeather, which reverse-geocodes them off the
 * UI thread and asks ClockView for the weather JSON. onPostExecute hands that JSON to showWeather
 * on the UI thread. showWeather parses it into Celsius and Fahrenheit display strings, stores them
 * in "WEATHER_DATA" preferences and posts the icon redraw. The two halves share state through
 * ClockView fields: locationPending, weatherName, weatherState, sunriseMs/sunsetMs and the weather
 * strings. Callers pass latitude first, then longitude.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class LocationWeatherTask extends AsyncTask {
    final ClockView clockView;

    LocationWeatherTask(ClockView clockView) {
        this.clockView = clockView;
    }

    /**
     * Returns null unless a usable place name is found and a fetch is made. A non-numeric or null
     * coordinate makes parseDouble throw here, before any try block.
     */
    protected JSONObject lookupWeather(String... locations) {
        // Marks a lookup in progress. showWeather clears the flag once the result is handled.
        this.clockView.locationPending = true;
        JSONObject jsonObject = null;
        double lat = Double.parseDouble(locations[0]);
        double lon = Double.parseDouble(locations[1]);
        // The lookup needs in-range coordinates, a network connection, a Geocoder backend and a
        // default locale. For example, latitude 91 fails the first check, so null is returned
        // without any network call.
        if (!(lat < -90.0d) && !(lat > 90.0d) && !(lon < -180.0d) && !(lon > 180.0d) && this.clockView.isNetworkConnected() && Geocoder.isPresent() && Locale.getDefault() != null) {
            try {
                Geocoder geocoder = new Geocoder(this.clockView, Locale.getDefault());
                if (geocoder != null) {
                    // Asks for at most three candidate addresses for the point.
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, 3);
                    StringBuffer sb = new StringBuffer();
                    if (addresses == null || addresses.size() <= 0) {
                        sb.append("");
                    } else {
                        // Picks the first address that has both a country and a locality. If none
                        // qualifies, i is reset to 0 and the first address is used anyway. For
                        // example, with [no locality, complete, complete] the loop stops at i = 1.
                        int i = 0;
                        while (true) {
                            if (i >= addresses.size()) {
                                i = 0;
                                break;
                            } else if (addresses.get(i).getCountryName() == null || addresses.get(i).getLocality() == null) {
                                i++;
                            } else {
                                break;
                            }
                        }
                        Address address = addresses.get(i);
                        StringBuffer adr = new StringBuffer();
                        if (address.getAddressLine(0) != null) {
                            adr.append(address.getAddressLine(0));
                        } else {
                            adr.append("");
                        }
                        adr.toString();
                        String locality = "";
                        if (address.getLocality() != null) {
                            locality = address.getLocality();
                        }
                        String subLocality = "";
                        if (address.getSubLocality() != null) {
                            subLocality = address.getSubLocality();
                        }
                        // When the sub-locality is the same as the locality it is dropped, so the
                        // name does not repeat the same word.
                        if (locality.equals(subLocality)) {
                            subLocality = "";
                        }
                        // Language 1 joins locality and sub-locality with no separator, and
                        // language 2 joins them with a space. Every other index puts the
                        // sub-locality first with a comma. For example, locality "Springfield" and
                        // sub-locality "Downtown" give "SpringfieldDowntown", "Springfield
                        // Downtown" or "Downtown, Springfield". Empty parts are skipped.
                        switch (this.clockView.getLanguageIndex()) {
                            case 1:
                                if (locality.length() > 0) {
                                    sb.append(locality);
                                }
                                if (subLocality.length() > 0) {
                                    sb.append(subLocality);
                                    break;
                                }
                                break;
                            case 2:
                                if (locality.length() > 0) {
                                    sb.append(locality + " ");
                                }
                                if (subLocality.length() > 0) {
                                    sb.append(subLocality);
                                    break;
                                }
                                break;
                            default:
                                if (subLocality.length() > 0) {
                                    sb.append(subLocality + ", ");
                                }
                                if (locality.length() > 0) {
                                    sb.append(locality);
                                    break;
                                }
                                break;
                        }
                    }
                    // The name must be longer than one character. Otherwise no fetch happens and
                    // null is returned.
                    if (sb.toString().length() > 1) {
                        String name = sb.toString();
                        try {
                            // With state 0 or 1, the name is always stored and the weather
                            // fetched. With state 2, a fetch happens only when the place name
                            // changed; if it is unchanged, jsonObject stays null. Any other state
                            // also leaves it null.
                            switch (this.clockView.weatherState) {
                                case 0:
                                case 1:
                                    this.clockView.weatherName = name;
                                    jsonObject = this.clockView.fetchWeatherJson(locations[0], locations[1]);
                                    break;
                                case 2:
                                    if (!name.equals(this.clockView.weatherName)) {
                                        this.clockView.weatherName = name;
                                        jsonObject = this.clockView.fetchWeatherJson(locations[0], locations[1]);
                                        break;
                                    }
                                    break;
                            }
                        } catch (IllegalArgumentException e3) {
                        } catch (Exception e4) {
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
            } catch (IOException e2) {
            }
        }
        return jsonObject;
    }

    /**
     * Runs on the UI thread. A null argument, a non-200 "cod" or any missing JSON key counts as an
     * error, and the error path below handles all of them.
     */
    protected void showWeather(JSONObject jsonObject) {
        boolean error = false;
        if (jsonObject != null) {
            try {
                // A missing "cod" throws JSONException and ends up in the error path. Every code
                // other than 200 shows its own toast and skips the parsing below.
                switch (jsonObject.getInt("cod")) {
                    case 200:
                        break;
                    case 401:
                        this.clockView.showToast("Invalid API key");
                        error = true;
                        break;
                    case 404:
                        this.clockView.showToast("Location not found");
                        error = true;
                        break;
                    case 429:
                        this.clockView.showToast("API key blocked");
                        error = true;
                        break;
                    case 500:
                        this.clockView.showToast("Internal server error");
                        error = true;
                        break;
                    default:
                        this.clockView.showToast("Unknown error");
                        error = true;
                        break;
                }
                if (!error) {
                    // Only the first entry of the "weather" array is used.
                    JSONObject weatherObject = jsonObject.getJSONArray("weather").getJSONObject(0);
                    int weatherId = weatherObject.getInt("id");
                    String description = weatherObject.getString("description");
                    JSONObject mainObject = jsonObject.getJSONObject("main");
                    // Converts Kelvin by subtracting 273.15. For example, 300.15 gives 27.0 ℃
                    // and 80.6 ℉.
                    double tempc = mainObject.getDouble("temp") - 273.15d;
                    String humidity = String.valueOf(mainObject.getInt("humidity"));
                    JSONObject windObject = jsonObject.getJSONObject("wind");
                    String windSpeed = String.format("%.1f", windObject.getDouble("speed"));
                    // The absolute bearing is reduced modulo 360 and divided by 45 in integer
                    // arithmetic, so each 45-degree band maps to one of the eight compass names.
                    // For example, 100 gives 2 and 359 gives 7. The final % 8 keeps the index
                    // within 0..7.
                    int windIndex = Math.round(Math.abs(windObject.getInt("deg")) % 360 / 45) % 8;
                    int cloudVolume = jsonObject.getJSONObject("clouds").getInt("all");
                    long date = jsonObject.getLong("dt");
                    // The response gives "dt" in seconds, so it is scaled to milliseconds for the
                    // time formatter.
                    long dtMsec = 1000 * date;
                    JSONObject sysObject = jsonObject.getJSONObject("sys");
                    // Sunrise and sunset are kept on ClockView as UTC milliseconds. They are also
                    // reused below for the bar text and the saved preferences.
                    this.clockView.sunriseMs = sysObject.getLong("sunrise") * 1000;
                    this.clockView.sunsetMs = 1000 * sysObject.getLong("sunset");
                    String tempStrC = "0";
                    String tempStrF = "32";
                    // A reading of exactly 0.0 keeps the literal defaults "0" and "32". Any other
                    // value is formatted to one decimal with the default locale, for example -5.0
                    // ℃ gives "-5.0" and "23.0". Some locales write a comma as the decimal
                    // separator.
                    if (tempc < 0.0d || tempc > 0.0d) {
                        tempStrC = String.format("%.1f", tempc);
                        tempStrF = String.format("%.1f", ((9.0d * tempc) / 5.0d) + 32.0d);
                    }
                    StringBuffer sBuff1 = new StringBuffer();
                    // The icon text is the temperature followed by humidity and wind speed, each
                    // set off by the same separator character. For example, 27.0 ℃, 65% and 3.2
                    // m/s produce "27.0℃", then "65%", then "3.2m/s".
                    sBuff1.append("\u318d" + humidity + "%");
                    sBuff1.append("\u318d" + windSpeed + "m/s");
                    this.clockView.weatherIconStrC = tempStrC + "℃" + sBuff1.toString();
                    this.clockView.weatherIconStrF = tempStrF + "℉" + sBuff1.toString();
                    // The icon code depends on the condition id, the cloud percentage and the
                    // description together.
                    this.clockView.weatherIconCode = this.clockView.tools.getWeatherIconId(weatherId, cloudVolume, description);
                    StringBuffer sBuff2 = new StringBuffer();
                    // Builds the localized weather bar text. Languages 1 and 2 format times as "a
                    // h:mm" and the default as "h:mm a". When weatherName is at most one character
                    // long, the observation time stands in as the heading instead of the place
                    // name.
                    switch (this.clockView.getLanguageIndex()) {
                        case 1:
                            String windDirAtJa = this.clockView.tools.compassJa[windIndex];
                            String weatherStrJa = this.clockView.weatherName.length() > 1 ? this.clockView.weatherName + "の天気: " + this.clockView.tools.getWeatherDescription(1, weatherId, cloudVolume, description) : this.clockView.tools.formatUtcMillis(dtMsec, "a h:mm") + "の天気: " + this.clockView.tools.getWeatherDescription(1, weatherId, cloudVolume, description);
                            sBuff2.append("\u318d湿度: " + humidity + "%");
                            sBuff2.append("\u318d風: " + windDirAtJa + " " + windSpeed + "m/s");
                            sBuff2.append("\u318d日の出: " + this.clockView.tools.formatUtcMillis(this.clockView.sunriseMs, "a h:mm"));
                            sBuff2.append("\u318d日の入り: " + this.clockView.tools.formatUtcMillis(this.clockView.sunsetMs, "a h:mm"));
                            this.clockView.weatherBarStrC = weatherStrJa + "\u318d" + "気温: " + tempStrC + "℃" + sBuff2.toString();
                            this.clockView.weatherBarStrF = weatherStrJa + "\u318d" + "気温: " + tempStrF + "℉" + sBuff2.toString();
                            break;
                        case 2:
                            String windDirAtKo = this.clockView.tools.compassKo[windIndex];
                            String weatherStrKo = this.clockView.weatherName.length() > 1 ? this.clockView.weatherName + " 날씨: " + this.clockView.tools.getWeatherDescription(2, weatherId, cloudVolume, description) : this.clockView.tools.formatUtcMillis(dtMsec, "a h:mm") + " 날씨: " + this.clockView.tools.getWeatherDescription(2, weatherId, cloudVolume, description);
                            sBuff2.append("\u318d습도: " + humidity + "%");
                            sBuff2.append("\u318d바람: " + windDirAtKo + " " + windSpeed + "m/s");
                            sBuff2.append("\u318d일출: " + this.clockView.tools.formatUtcMillis(this.clockView.sunriseMs, "a h:mm"));
                            sBuff2.append("\u318d일몰: " + this.clockView.tools.formatUtcMillis(this.clockView.sunsetMs, "a h:mm"));
                            this.clockView.weatherBarStrC = weatherStrKo + "\u318d" + "기온: " + tempStrC + "℃" + sBuff2.toString();
                            this.clockView.weatherBarStrF = weatherStrKo + "\u318d" + "기온: " + tempStrF + "℉" + sBuff2.toString();
                            break;
                        default:
                            String windDirAtEn = this.clockView.tools.compassEn[windIndex];
                            String weatherStrEn = this.clockView.weatherName.length() > 1 ? this.clockView.weatherName + " Weather: " + this.clockView.tools.getWeatherDescription(0, weatherId, cloudVolume, description) : this.clockView.tools.formatUtcMillis(dtMsec, "a h:mm") + " Weather: " + this.clockView.tools.getWeatherDescription(0, weatherId, cloudVolume, description);
                            sBuff2.append("\u318dHumidity: " + humidity + "%");
                            sBuff2.append("\u318dWind: " + windDirAtEn + " " + windSpeed + "m/s");
                            sBuff2.append("\u318dSunrise: " + this.clockView.tools.formatUtcMillis(this.clockView.sunriseMs, "h:mm a"));
                            sBuff2.append("\u318dSunset: " + this.clockView.tools.formatUtcMillis(this.clockView.sunsetMs, "h:mm a"));
                            this.clockView.weatherBarStrC = weatherStrEn + "\u318d" + "Temp: " + tempStrC + "℃" + sBuff2.toString();
                            this.clockView.weatherBarStrF = weatherStrEn + "\u318d" + "Temp: " + tempStrF + "℉" + sBuff2.toString();
                            break;
                    }
                    // commit() writes these values to "WEATHER_DATA" synchronously on the UI
                    // thread before the icon is redrawn.
                    SharedPreferences.Editor editor = this.clockView.getApplicationContext().getSharedPreferences("WEATHER_DATA", Context.MODE_PRIVATE).edit();
                    editor.putInt("<WEATHER_ICON_CODE>", this.clockView.weatherIconCode);
                    editor.putLong("<SUNRISE_UTC_MSEC>", this.clockView.sunriseMs);
                    editor.putLong("<SUNSET_UTC_MSEC>", this.clockView.sunsetMs);
                    editor.putString("<WEATHER_NAME_STR>", this.clockView.weatherName);
                    // The request-time strings are saved exactly as ClockView holds them. This
                    // method does not change them, and it reads exactly ten entries of
                    // weatherReqTimes.
                    editor.putString("<WEATHER_REQ_TIME_STR>", this.clockView.weatherReqTime);
                    editor.putString("<WEATHER_REQ_TIME_STR0>", this.clockView.weatherReqTimes[0]);
                    editor.putString("<WEATHER_REQ_TIME_STR1>", this.clockView.weatherReqTimes[1]);
                    editor.putString("<WEATHER_REQ_TIME_STR2>", this.clockView.weatherReqTimes[2]);
                    editor.putString("<WEATHER_REQ_TIME_STR3>", this.clockView.weatherReqTimes[3]);
                    editor.putString("<WEATHER_REQ_TIME_STR4>", this.clockView.weatherReqTimes[4]);
                    editor.putString("<WEATHER_REQ_TIME_STR5>", this.clockView.weatherReqTimes[5]);
                    editor.putString("<WEATHER_REQ_TIME_STR6>", this.clockView.weatherReqTimes[6]);
                    editor.putString("<WEATHER_REQ_TIME_STR7>", this.clockView.weatherReqTimes[7]);
                    editor.putString("<WEATHER_REQ_TIME_STR8>", this.clockView.weatherReqTimes[8]);
                    editor.putString("<WEATHER_REQ_TIME_STR9>", this.clockView.weatherReqTimes[9]);
                    editor.putString("<WEATHER_ICON_STR_C>", this.clockView.weatherIconStrC);
                    editor.putString("<WEATHER_ICON_STR_F>", this.clockView.weatherIconStrF);
                    editor.putString("<WEATHER_BAR_STR_C>", this.clockView.weatherBarStrC);
                    editor.putString("<WEATHER_BAR_STR_F>", this.clockView.weatherBarStrF);
                    editor.putString("<LATITUDE_STR>", this.clockView.latitude);
                    editor.putString("<LONGITUDE_STR>", this.clockView.longitude);
                    editor.commit();
                    // The success spin only runs when weatherState is below 1. TimeTickReceiver
                    // sets it to 1 for its periodic refresh, so that background refresh stays
                    // silent.
                    if (this.clockView.weatherState < 1) {
                        this.clockView.alarmButton.clearAnimation();
                        // Rotates clockwise about the button's centre for 500 ms. setFillAfter
                        // keeps the final angle after the animation ends.
                        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(500);
                        rotate.setFillAfter(true);
                        this.clockView.alarmButton.startAnimation(rotate);
                    }
                    // Posting the icon runnable redraws the weather icon from the fields set
                    // above.
                    this.clockView.weatherHandler.post(this.clockView.weatherIconRunnable);
                }
            } catch (JSONException e2) {
                // Fields assigned before the failing key keep their new values. For example,
                // sunriseMs is already updated if "sunset" is missing.
                error = true;
            }
        } else {
            error = true;
        }
        // Cleared after every result, whether it succeeded or failed, pairing with the flag set in
        // lookupWeather.
        this.clockView.locationPending = false;
        if (error) {
            // Only lookups with weatherState below 1 show failure feedback: a toast and a
            // counter-clockwise spin. Periodic refreshes fail silently.
            if (this.clockView.weatherState < 1) {
                this.clockView.showToast(this.clockView.getString(R.string.error_access_weather));
                this.clockView.alarmButton.clearAnimation();
                RotateAnimation rotate2 = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate2.setDuration(500);
                rotate2.setFillAfter(true);
                this.clockView.alarmButton.startAnimation(rotate2);
            }
            // When an earlier icon code exists, the icon is redrawn anyway, so the previous
            // weather stays on screen after a failure.
            if (this.clockView.weatherIconCode > 0) {
                this.clockView.weatherHandler.post(this.clockView.weatherIconRunnable);
            }
        }
        // With a fixed location, the flag is persisted and MyLocationService is restarted.
        // serviceRestarted limits this to the first result instead of every one.
        if (this.clockView.locationFixed) {
            // Stores the fixed-location flag in the "USER_OPTION" preferences on every result
            // while it is set.
            SharedPreferences.Editor editor2 = this.clockView.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
            editor2.putBoolean("<LOCATION_FIXED>", this.clockView.locationFixed);
            editor2.commit();
            try {
                if (!this.clockView.serviceRestarted) {
                    // Stopping and then starting the same intent restarts MyLocationService. If
                    // either call throws, serviceRestarted stays false and the next result tries
                    // again.
                    Intent pullUpIntent = new Intent(this.clockView.getApplicationContext(), MyLocationService.class);
                    this.clockView.getApplicationContext().stopService(pullUpIntent);
                    this.clockView.getApplicationContext().startService(pullUpIntent);
                    this.clockView.serviceRestarted = true;
                }
            } catch (Exception e4) {
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Callers pass a String[] to execute, and it arrives as params itself, so this cast holds.
        // A plain Object[] would throw ClassCastException here.
        return lookupWeather((String[]) params);
    }

    @Override
    protected void onCancelled(Object result) {
        // A cancelled task never reaches showWeather, so its result is not displayed or stored.
        handleCancelled((JSONObject) result);
    }

    @Override
    protected void onPostExecute(Object result) {
        // AsyncTask calls this on the UI thread, which lets showWeather touch views and show
        // toasts.
        showWeather((JSONObject) result);
    }

    protected void handleCancelled(JSONObject result) {
        // Falls through to AsyncTask's default cancellation handling.
        super.onCancelled(result);
    }
}
