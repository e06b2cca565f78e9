/*
 * Fetches current weather for a latitude and longitude pair off the UI thread and turns the JSON
 * reply into display text held on a ClockView. doInBackground hands the two strings to
 * fetchWeather, which raises locationPending, checks the coordinate range and connectivity, and
 * asks the view for the JSON. onPostExecute passes the result to applyWeather, which checks the
 * "cod" status, builds Celsius and Fahrenheit icon and bar strings in the view's language, saves
 * them with other view fields to SharedPreferences, animates the alarm button and posts
 * weatherIconRunnable. All state is shared through fields on the one ClockView instance.
 */
package com.zenvifen.clockview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import org.json.JSONException;
import org.json.JSONObject;

class WeatherTask extends AsyncTask<String, Void, JSONObject> {
    /**
     * The view that supplies network access, formatting helpers, the handler and the button, and
     * whose fields receive every result written here.
     */
    final ClockView c;

    WeatherTask(ClockView inst) {
        this.c = inst;
    }

    /**
     * Runs on the background thread. It expects locations[0] as latitude and locations[1] as
     * longitude in decimal text. Parsing happens outside the try block, so a non-numeric string
     * throws out of the task. It returns null when the range check fails, the device is offline or
     * the fetch throws; applyWeather treats null as a failed fetch.
     */
    protected JSONObject fetchWeather(String... locations) {  // doInBackground
        // Set before any check so it is raised even when nothing is fetched; it is lowered again
        // near the end of applyWeather on the UI thread.
        c.locationPending = true;

        JSONObject json = null;
        double lat = Double.parseDouble(locations[0]);
        double lon = Double.parseDouble(locations[1]);
        // The bounds are inclusive. For example, latitude 90 and longitude -180 are fetched, while
        // latitude 91 skips the fetch and returns null.
        if (!((lat < -90) || (lat > 90) || (lon < -180) || (lon > 180))) {
            if (c.isNetworkConnected()) {
                try {
                    // Both catch blocks swallow the error, so json stays null and the failure is
                    // only reported by applyWeather.
                    json =  c.fetchWeatherJson(locations[0], locations[1]);
                } catch( IllegalArgumentException e ) {
                } catch( Exception e ) {
                }   // Corresponding error handling is required in caller
            }
        }

        return json;
    }

    /**
     * Runs on the UI thread with the value fetchWeather returned. Every failure path sets problem,
     * and the shared error handling at the end reports it.
     */
    protected void applyWeather(JSONObject json) {  // onPostExecute
        boolean problem = false;

        if (json != null) {
            try {
                // Only status 200 reaches the parsing block, and any other code sets problem. A
                // missing "cod" key throws JSONException and is treated the same way.
                switch(json.getInt("cod")) {
                    case 404:
                        c.showToast("Location not found");
                        problem = true;
                        break;
                    case 401:
                        c.showToast("Invalid API key");
                        problem = true;
                        break;
                    case 429:
                        c.showToast("API key blocked");
                        problem = true;
                        break;
                    case 500:
                        c.showToast("Internal server error");
                        problem = true;
                        break;
                    case 200:
                        break;
                    default:
                        c.showToast("Unknown error");
                        problem = true;
                        break;
                }

                if (!problem) {
                    // Only the first entry of the "weather" array is read. An empty array throws
                    // JSONException and counts as a failure.
                    JSONObject obj = json.getJSONArray("weather").getJSONObject(0);
                    int weatherId = obj.getInt(("id"));
                    String wStateStr = obj.getString(("description"));

                    obj = json.getJSONObject("main");
                    // Subtracts 273.15 from the raw value, so 300.65 becomes 27.5 C and then 81.5 F
                    // below.
                    double weatherTemp = obj.getDouble("temp") - 273.15;
                    String weatherHumidity = String.valueOf(obj.getInt(("humidity")));

                    obj = json.getJSONObject("wind");
                    String wWindSpeedStr = String.format("%.1f",obj.getDouble(("speed")));
                    int wWindIndex = Math.abs(obj.getInt(("deg"))) % 360;  // direction of wind
                    wWindIndex = Math.round( wWindIndex / 45.0f );  // 0:North wind, 1:Northeast wind, 2:East wind, 3:Southeast wind, 4:South wind, 5:Southwest wind, 6:West wind, 7:Northwest wind
                    // Wraps the rounded value back into 0..7 so it can index the compass arrays.
                    // For example, 350 degrees gives 350 / 45 = 7.78, which rounds to 8 and
                    // becomes 0.
                    wWindIndex = wWindIndex % 8;

                    obj = json.getJSONObject("clouds");
                    int weatherCloud = obj.getInt(("all"));

                    // The reply gives seconds since the epoch, and formatUtcMillis is given
                    // milliseconds.
                    long wRefTimeMs = json.getLong( ("dt") ) * 1000L;  // msec

                    obj = json.getJSONObject("sys");
                    c.sunriseMs = obj.getLong("sunrise") * 1000L;  // Unix time in msec
                    c.sunsetMs = obj.getLong("sunset") * 1000L;

                    String wTempStrC = "0";
                    String wTempStrF = "32";
                    // A temperature of exactly zero keeps the literal defaults "0" and "32"
                    // instead of the formatted "0.0" and "32.0".
                    if ((0 > weatherTemp) || (0 < weatherTemp)) {
                        wTempStrC = String.format("%.1f",weatherTemp);
                        wTempStrF = String.format("%.1f",weatherTemp * 9 / 5 + 32);
                    }
                    // Humidity and wind speed form a suffix shared by both icon strings, each part
                    // preceded by the U+318D separator. For example, 27.5 C gives 27.5, then the
                    // Celsius sign, then the separator and 65%, then the separator and 3.2m/s.
                    StringBuffer wBar = new StringBuffer();
                    wBar.append("\u318D" + weatherHumidity + "%");
                    wBar.append("\u318D" + wWindSpeedStr + "m/s");
                    c.weatherIconStrC = wTempStrC + ("\u2103") + wBar.toString();
                    c.weatherIconStrF = wTempStrF + ("\u2109") + wBar.toString();

                    // This code also decides, when a later fetch fails, whether
                    // weatherIconRunnable is still posted (only when it is above zero).
                    c.weatherIconCode = c.tools.getWeatherIconId(weatherId, weatherCloud, wStateStr);
                    StringBuffer wBarAll = new StringBuffer();
                    // Index 1 builds Japanese text, index 2 Korean, and any other value English.
                    // Each branch builds the same sequence: heading, temperature, humidity, wind
                    // with compass word, sunrise and sunset.
                    switch (c.getLanguageIndex()) {
                        case 1:
                            String wWindStrJa = c.tools.compassJa[wWindIndex];
                            String wRefStr1;
                            // The heading starts with the place name only when it is longer than
                            // one character; otherwise it starts with the observation time from
                            // "dt".
                            if ( c.weatherName.length()>1 ) {
                                wRefStr1 = c.weatherName + ("の天気: ") + c.tools.getWeatherDescription( 1, weatherId, weatherCloud, wStateStr );
                            } else {
                                wRefStr1 = c.tools.formatUtcMillis(wRefTimeMs, ("a h:mm")) + ("の天気: ") + c.tools.getWeatherDescription( 1, weatherId, weatherCloud, wStateStr );
                            }
                            wBarAll.append("\u318D"+"湿度: " + weatherHumidity + "%");
                            wBarAll.append("\u318D"+"風: " + wWindStrJa + " " + wWindSpeedStr + "m/s");
                            wBarAll.append("\u318D"+"日の出: " + c.tools.formatUtcMillis( c.sunriseMs, ("a h:mm") ));
                            wBarAll.append("\u318D"+"日の入り: " + c.tools.formatUtcMillis(  c.sunsetMs, ("a h:mm") ));
                            c.weatherBarStrC = wRefStr1 + ("\u318D") + ("気温: ") + wTempStrC + ("\u2103") + wBarAll.toString();
                            c.weatherBarStrF = wRefStr1 + ("\u318D") + ("気温: ") + wTempStrF + ("\u2109") + wBarAll.toString();
                            break;
                        case 2:
                            String wWindStrKo = c.tools.compassKo[wWindIndex];
                            String wRefStr2;
                            if ( c.weatherName.length()>1 ) {
                                wRefStr2 = c.weatherName + (" 날씨: ") + c.tools.getWeatherDescription( 2, weatherId, weatherCloud, wStateStr );
                            } else {
                                wRefStr2 = c.tools.formatUtcMillis(wRefTimeMs, ("a h:mm")) + (" 날씨: ") + c.tools.getWeatherDescription( 2, weatherId, weatherCloud, wStateStr );
                            }
                            wBarAll.append("\u318D"+"습도: " + weatherHumidity + "%");
                            wBarAll.append("\u318D"+"바람: " + wWindStrKo + " " + wWindSpeedStr + "m/s");
                            wBarAll.append("\u318D"+"일출: " + c.tools.formatUtcMillis( c.sunriseMs, ("a h:mm") ));
                            wBarAll.append("\u318D"+"일몰: " + c.tools.formatUtcMillis(  c.sunsetMs, ("a h:mm") ));
                            c.weatherBarStrC = wRefStr2 + ("\u318D") + ("기온: ") + wTempStrC + ("\u2103") + wBarAll.toString();
                            c.weatherBarStrF = wRefStr2 + ("\u318D") + ("기온: ") + wTempStrF + ("\u2109") + wBarAll.toString();
                            break;
                        default:
                            String wWindStrEn = c.tools.compassEn[wWindIndex];
                            String wRefStr0;
                            if ( c.weatherName.length()>1 ) {
                                wRefStr0 = c.weatherName + (" Weather: ") + c.tools.getWeatherDescription( 0, weatherId, weatherCloud, wStateStr );
                            } else {
                                wRefStr0 = c.tools.formatUtcMillis(wRefTimeMs, ("a h:mm")) + (" Weather: ") + c.tools.getWeatherDescription( 0, weatherId, weatherCloud, wStateStr );
                            }
                            wBarAll.append("\u318D"+"Humidity: " + weatherHumidity + "%");
                            wBarAll.append("\u318D"+"Wind: " + wWindStrEn + " " + wWindSpeedStr + "m/s");
                            // The English branch puts the AM/PM marker after the time, while the
                            // Japanese and Korean branches use "a h:mm" to put it first.
                            wBarAll.append("\u318D"+"Sunrise: " + c.tools.formatUtcMillis( c.sunriseMs, ("h:mm a") ));
                            wBarAll.append("\u318D"+"Sunset: " + c.tools.formatUtcMillis(  c.sunsetMs, ("h:mm a") ));
                            c.weatherBarStrC = wRefStr0 + ("\u318D") + ("Temp: ") + wTempStrC + ("\u2103") + wBarAll.toString();
                            c.weatherBarStrF = wRefStr0 + ("\u318D") + ("Temp: ") + wTempStrF + ("\u2109") + wBarAll.toString();
                            break;
                    }

                    // Write weather data into SharedPreferences.
                    SharedPreferences pref = c.getApplicationContext().getSharedPreferences("WEATHER_DATA",
                            Activity.MODE_PRIVATE);
                    // Every value is saved, including location and request-time fields this method
                    // does not change, so the stored set matches the view's current state.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("<WEATHER_ICON_CODE>", c.weatherIconCode);
                    editor.putLong("<SUNRISE_UTC_MSEC>", c.sunriseMs);
                    editor.putLong("<SUNSET_UTC_MSEC>", c.sunsetMs);
                    editor.putString("<WEATHER_NAME_STR>", c.weatherName);
                    editor.putString("<WEATHER_REQ_TIME_STR>", c.weatherReqTime);
                    // Assumes weatherReqTimes holds at least ten entries; a shorter array throws
                    // ArrayIndexOutOfBoundsException here.
                    editor.putString("<WEATHER_REQ_TIME_STR0>", c.weatherReqTimes[0]);
                    editor.putString("<WEATHER_REQ_TIME_STR1>", c.weatherReqTimes[1]);
                    editor.putString("<WEATHER_REQ_TIME_STR2>", c.weatherReqTimes[2]);
                    editor.putString("<WEATHER_REQ_TIME_STR3>", c.weatherReqTimes[3]);
                    editor.putString("<WEATHER_REQ_TIME_STR4>", c.weatherReqTimes[4]);
                    editor.putString("<WEATHER_REQ_TIME_STR5>", c.weatherReqTimes[5]);
                    editor.putString("<WEATHER_REQ_TIME_STR6>", c.weatherReqTimes[6]);
                    editor.putString("<WEATHER_REQ_TIME_STR7>", c.weatherReqTimes[7]);
                    editor.putString("<WEATHER_REQ_TIME_STR8>", c.weatherReqTimes[8]);
                    editor.putString("<WEATHER_REQ_TIME_STR9>", c.weatherReqTimes[9]);
                    editor.putString("<WEATHER_ICON_STR_C>", c.weatherIconStrC);
                    editor.putString("<WEATHER_ICON_STR_F>", c.weatherIconStrF);
                    editor.putString("<WEATHER_BAR_STR_C>", c.weatherBarStrC);
                    editor.putString("<WEATHER_BAR_STR_F>", c.weatherBarStrF);
                    editor.putString("<LATITUDE_STR>", c.latitude);
                    editor.putString("<LONGITUDE_STR>", c.longitude);
                    // commit writes synchronously on the UI thread before the animation and
                    // runnable below.
                    editor.commit();

                    // Play a forward rotation to show that the new weather data has been retrieved successfully.
                    if ( c.weatherState < 1 ) {
                        // Clearing first stops any rotation still running on the button before the
                        // new one starts.
                        c.alarmButton.clearAnimation();
                        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(500);
                        // Keeps the button at the end angle after the 500 ms rotation instead of
                        // snapping back.
                        rotate.setFillAfter(true);
                        c.alarmButton.startAnimation(rotate);
                    }

                    // Run weatherIconRunnable.
                    c.weatherHandler.post(c.weatherIconRunnable);
                }  // if (!problem)

            } catch (JSONException e) {
                // A malformed reply is treated like a failed request and falls through to the
                // shared error handling below.
                problem = true;
            }  // try... catch
        }  // if (json != null)

        else {  // no response
            problem = true;
        }

        // Lowered on every path through this method, before the error report.
        c.locationPending = false;

        if (problem) {
            // The toast and reverse rotation appear only when weatherState is below 1; otherwise a
            // failure is silent.
            if ( c.weatherState < 1 ) {
                c.showToast(c.getString(R.string.weather_fetch_error));

                // Play a reverse rotation to indicate that retrieving weather data failed.
                c.alarmButton.clearAnimation();
                RotateAnimation rotate = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(500);  // msec
                rotate.setFillAfter(true);
                c.alarmButton.startAnimation(rotate);
            }  // if ( weatherState < 1 )

            // Still run the runnable when an earlier weather icon code is known.
            if (c.weatherIconCode > 0)
                c.weatherHandler.post(c.weatherIconRunnable);
        }  // if problem
    }

    /**
     * Calls AsyncTask's default onCancelled(Result), which calls onCancelled(). applyWeather does
     * not run on this path, so locationPending is not lowered here.
     */
    protected void handleCancelled(JSONObject result) {
        super.onCancelled(result);
    }

    @Override
    protected JSONObject doInBackground(String... locations) {
        // Background-thread entry point; the arguments are passed through unchanged.
        return fetchWeather(locations);
    }

    @Override
    protected void onCancelled(JSONObject result) {
        handleCancelled(result);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // UI-thread entry point, called only when the task was not cancelled.
        applyWeather(result);
    }
}
