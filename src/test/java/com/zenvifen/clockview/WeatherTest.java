/*
 * Runs ClockView's weather feature under Robolectric against a weather HTTP server that runs as a
 * separate Java process, started once for the class and written into USER_OPTION under
 * <WEATHER_URL> before each test. The HostGeocoder shadow answers reverse lookups from a static
 * list of addresses that place() fills and setUp empties. Each test drives the app through one of
 * its own routes: a location-service start, an icon tap, a time-tick broadcast, or a direct call
 * to fetchWeatherJson or a task's apply method. await() then polls the background task until the
 * HTTP reply and its main-thread result have both landed, and only then do the assertions run.
 */
package com.zenvifen.clockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Weather, against the weather service stand-in (stubs/weather/WeatherServer.java) started on
 * this machine (localhost) and set as the app's "<WEATHER_URL>".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.HostGeocoder.class)
public class WeatherTest {
    /**
     * Shared by every test: started once before the class and destroyed once after it.
     */
    private static Process server;
    /**
     * Base address printed by the server plus the /data/2.5/weather path; setUp writes it under
     * <WEATHER_URL> so ClockView's requests go to that process.
     */
    private static String url;
    private Application app;
    private LocationManager lm;

    /** The host's geocoder: it knows the places a test puts here and answers the one at lat/lon. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static because Robolectric makes a fresh shadow per Geocoder, and setUp clears it so one
         * test's places never match in another.
         */
        static final List<Address> places = new ArrayList<>();

        /**
         * Always reports a geocoder, so app code that checks Geocoder.isPresent() goes on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Returns every recorded address within 0.1 degree on both axes and ignores max; for
         * example, a query at 37.6, 127.0 finds the Seoul entry at 37.5729, 126.9794 but not
         * London at 51.4975, and a place nobody recorded gives an empty list.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            List<Address> found = new ArrayList<>();
            for (Address a : places)
                if (Math.abs(a.getLatitude() - lat) < 0.1 && Math.abs(a.getLongitude() - lon) < 0.1)
                    found.add(a);
            return found;
        }
    }

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Runs the server file in source-file mode with the JVM running the tests; the path is
        // relative, so the tests must run from the directory that holds stubs/. Merging stderr
        // into stdout lets the loop below read JVM notices and the address from one stream.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/weather/WeatherServer.java", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Blocks until the server prints its address, skipping any lines before it.
        while (!(line = out.readLine()).contains("http://"))   // past a JVM notice such as "Picked up ..."
            ;
        url = line.substring(line.indexOf("http://")) + "/data/2.5/weather";
    }

    @AfterClass
    public static void stopStandIn() {
        server.destroy();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostGeocoder.places.clear();
        // Without these grants, ClockView's location permission checks fail under Robolectric and
        // no location is read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // commit() writes synchronously, so the activity built next already sees weather switched
        // on and the local server address.
        options().putBoolean("<WEATHER_INFO>", true).putString("<WEATHER_URL>", url).commit();
    }

    private SharedPreferences.Editor options() {
        return app.getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
    }

    /**
     * Switches both providers together; tests that pass false give ClockView its place through
     * lastPlace instead.
     */
    private void location(boolean on) {
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** A place the host's geocoder knows, and a location there. */
    private static Location place(String sub, String city, double lat, double lon) {
        // Registers the address with the geocoder and returns a fix at the same coordinates,
        // stamped with the current wall and elapsed-realtime clocks so its age reads as zero. For
        // example, place("Jongno-gu", "Seoul", ...) is why the first test expects the bar to start
        // with "Jongno-gu, Seoul Weather: ".
        Address a = new Address(Locale.US);
        a.setSubLocality(sub);
        a.setLocality(city);
        a.setCountryName("Somewhere");
        a.setLatitude(lat);
        a.setLongitude(lon);
        HostGeocoder.places.add(a);
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** The last place, as the weather tasks leave it in WEATHER_DATA. */
    private void lastPlace(String lat, String lon) {
        // Coordinates are stored as strings, which matches how the tests compare c.latitude
        // ("51.4975").
        app.getSharedPreferences("WEATHER_DATA", Context.MODE_PRIVATE).edit()
                .putString("<LATITUDE_STR>", lat).putString("<LONGITUDE_STR>", lon).commit();
    }

    private static void idle() {
        // Runs everything queued on the paused main looper, where AsyncTask results and broadcast
        // receivers are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the task's reply from the stand-in and its result on the main thread. */
    private static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // Polls every 20 ms up to 600 times, which is about 12 s. AsyncTask turns FINISHED only
        // after onPostExecute has run on the main thread, so each pass must idle the looper or the
        // status would never change. The final idle runs whatever the result itself posted, and
        // the assertion fails the test if the 12 s run out.
        for (int i = 0; i < 600 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    /**
     * Waits on the weather task if one is still running after the click, otherwise on the location
     * task.
     */
    private static void tapIcon(ClockView c) throws InterruptedException {
        c.findViewById(R.id.weather_icon).performClick();
        await(c.weatherTask != null && c.weatherTask.getStatus() != AsyncTask.Status.FINISHED ? c.weatherTask : c.locationTask);
    }

    private static String shown(ClockView c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    private static String iconName(ClockView c) {
        ImageView icon = c.findViewById(R.id.weather_icon);
        // Maps the shown drawable back to its resource entry name, which the tests compare with
        // "weather_" + c.weatherIconCode.
        return c.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /**
     * RotateAnimation exposes no getters for its angles, so the private fields are read by
     * reflection and matched exactly: 0 to 360 is a forward spin, 360 to 0 a spin back.
     */
    private static void assertSpin(ClockView c, float from, float to) {
        RotateAnimation spin = (RotateAnimation) c.alarmButton.getAnimation();
        assertEquals(from, (float) ReflectionHelpers.getField(spin, "mFromDegrees"), 0f);
        assertEquals(to, (float) ReflectionHelpers.getField(spin, "mToDegrees"), 0f);
    }

    /**
     * Drains the started-service queue up to the first intent for the given class and discards the
     * others, so a later call only sees services started after this one.
     */
    private Intent nextStarted(Class<?> service) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(service.getName()))
                return i;
        return null;
    }

    // The host reports two places in turn: each one's name, icon and weather bar are shown
    @Test
    public void hostLocationsShowPlaceNameIconAndBar() throws Exception {
        location(true);
        Location seoul = place("Jongno-gu", "Seoul", 37.5729, 126.9794);
        Location london = place("Westminster", "London", 51.4975, -0.1357);
        // Makes Seoul the location the service hands over first.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, seoul);
        ClockView c = Robolectric.buildActivity(ClockView.class).setup().get();

        // The host runs the location service ClockView started; it hands over the last location.
        ServiceController<MyLocationService> service = Robolectric.buildService(MyLocationService.class,
                nextStarted(MyLocationService.class)).create().startCommand(0, 1);
        idle();
        await(c.weatherTask);
        assertFalse(c.locationFixed);
        assertTrue(shown(c, R.id.weather_bar), shown(c, R.id.weather_bar).startsWith("Jongno-gu, Seoul Weather: "));
        assertTrue(shown(c, R.id.weather_bar).contains("Sunrise: "));
        assertTrue(shown(c, R.id.weather_icon_text), shown(c, R.id.weather_icon_text).matches("-?\\d+\\.\\d\u2103\u318d\\d+%\u318d\\d+\\.\\dm/s"));
        assertEquals("weather_" + c.weatherIconCode, iconName(c));
        // ClockView starts the service again when it comes back: still one listener.
        service.startCommand(0, 2);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        // A fresh fix elsewhere: the new place is shown, and the location service goes to fixed mode.
        shadowOf(lm).simulateLocation(london);
        idle();
        await(c.weatherTask);
        assertTrue(shown(c, R.id.weather_bar), shown(c, R.id.weather_bar).startsWith("Westminster, London Weather: "));
        assertEquals("weather_" + c.weatherIconCode, iconName(c));
        // ClockView keeps the latitude as the string it received.
        assertEquals("51.4975", c.latitude);
        assertTrue(c.locationFixed);
        // The fixed mode is also persisted in USER_OPTION, not only held on the activity.
        assertTrue(app.getSharedPreferences("USER_OPTION", 0).getBoolean("<LOCATION_FIXED>", false));
        assertTrue(c.serviceRestarted);
        assertTrue(nextStarted(MyLocationService.class) != null);
    }

    // A tap on the icon asks again (state 0): the alarm button spins forward, or back with the
    // "Invalid API key" toast when the key in turn is refused
    @Test
    public void tapFetchesAndSpinsForwardOrBackOnBadKey() throws Exception {
        location(false);
        // With providers off, the stored Seoul coordinates are the only place ClockView has.
        lastPlace("37.5729", "126.9794");
        ClockView c = Robolectric.buildActivity(ClockView.class).setup().get();
        tapIcon(c);
        assertSpin(c, 0f, 360f);
        // No place name without the geocoder: the observation time stands in for it.
        assertTrue(shown(c, R.id.weather_bar), shown(c, R.id.weather_bar).matches("[AP]M \\d+:\\d\\d Weather: .*"));

        // The refusal only happens if the next request takes key index 1, which holds when
        // never-used keys are taken in index order and the first tap took index 0.
        c.tools.keyHashes[1] = "bad-key";
        tapIcon(c);
        // Both toasts appear: the server's message first, then the fetch-error string last.
        assertTrue(ShadowToast.showedToast("Invalid API key"));
        assertEquals(c.getString(R.string.weather_fetch_error), ShadowToast.getTextOfLatestToast());
        assertSpin(c, 360f, 0f);
    }

    // A restart shows the cached weather before any fetch, in the unit chosen by <TEMPF>
    @Test
    public void restartShowsCachedWeatherInChosenUnit() throws Exception {
        location(false);
        lastPlace("51.4975", "-0.1357");
        ActivityController<ClockView> first = Robolectric.buildActivity(ClockView.class).setup();
        tapIcon(first.get());
        // Saves both unit versions and the icon from the first run, so the restarted activity can
        // be checked against the cached values.
        String iconF = first.get().weatherIconStrF, barF = first.get().weatherBarStrF;
        String iconC = first.get().weatherIconStrC, icon = iconName(first.get());
        // Destroying the first activity makes the next build a real restart rather than a reuse.
        first.pause().stop().destroy();

        options().putBoolean("<TEMPF>", true).commit();
        ActivityController<ClockView> again = Robolectric.buildActivity(ClockView.class).setup();
        ClockView c = again.get();
        // Both tasks are null, which shows the cached weather appeared without any fetch starting.
        assertNull(c.weatherTask);
        assertNull(c.locationTask);
        assertEquals(icon, iconName(c));
        assertEquals(iconF, shown(c, R.id.weather_icon_text));
        assertEquals(barF, shown(c, R.id.weather_bar));
        assertTrue(iconF.contains("\u2109"));

        options().putBoolean("<TEMPF>", false).commit();
        // Pause and resume make the activity re-read <TEMPF> and switch back to the Celsius text
        // without fetching.
        again.pause().resume();
        idle();
        assertEquals(iconC, shown(c, R.id.weather_icon_text));
    }

    // The minute tick fetches again only when the last request is more than 120 minutes old, silently
    @Test
    public void minuteTickFetchesAgainAfter120Minutes() throws Exception {
        location(false);
        lastPlace("37.5729", "126.9794");
        ClockView c = Robolectric.buildActivity(ClockView.class).setup().get();
        tapIcon(c);
        AsyncTask fetched = c.weatherTask;
        // Clears the tap's animation and toasts, so the asserts at the end see only what the tick
        // caused.
        c.alarmButton.clearAnimation();
        ShadowToast.reset();

        // The last request is made 120 minutes (and a half) old: not yet.
        long now = System.currentTimeMillis();
        // 120.5 minutes old must not refetch while 121.5 must; the half minute keeps each case
        // clear of the boundary while the broadcast is delivered.
        c.weatherReqTime = String.valueOf(now - 120 * 60000L - 30000L);
        // Emptied before each broadcast; the test relies on an empty value letting the tick
        // through.
        c.lastTickMinute = "";
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertSame(fetched, c.weatherTask);

        c.weatherReqTime = String.valueOf(now - 121 * 60000L - 30000L);
        c.lastTickMinute = "";
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertNotSame(fetched, c.weatherTask);
        await(c.weatherTask);
        // A tick-driven request runs in state 1, which shows no toast and no spin.
        assertEquals(1, c.weatherState);
        assertTrue(c.minutesSince(c.weatherReqTime) < 1);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(c.alarmButton.getAnimation());
    }

    // Keys are taken in turn: a key never asked first, else the one asked least recently
    @Test
    public void keysTakenInTurnLeastRecentFirst() throws Exception {
        ClockView c = Robolectric.buildActivity(ClockView.class).setup().get();
        // By stamp, the least recent key is index 4 ("1"), then index 7 ("2"), then index 2 ("3").
        String[] stamps = {"5", "9", "3", "8", "1", "7", "6", "2", "4", "10"};
        System.arraycopy(stamps, 0, c.weatherReqTimes, 0, 10);
        c.tools.keyHashes[4] = "bad-key";
        // The first request takes index 4 and is refused with 401; the check below shows a refused
        // key still gets its stamp set to the request time.
        assertEquals(401, c.fetchWeatherJson("37.5729", "126.9794").getInt("cod"));
        assertEquals(c.weatherReqTime, c.weatherReqTimes[4]);
        // The next request takes index 7, the least recent key that is left.
        assertEquals(200, c.fetchWeatherJson("37.5729", "126.9794").getInt("cod"));
        assertEquals(c.weatherReqTime, c.weatherReqTimes[7]);
        // An empty stamp means the key was never asked, so index 6 now goes ahead of index 2's
        // "3".
        c.weatherReqTimes[6] = "";
        c.tools.keyHashes[6] = "bad-key";
        assertEquals(401, c.fetchWeatherJson("37.5729", "126.9794").getInt("cod"));
        assertEquals(c.weatherReqTime, c.weatherReqTimes[6]);
    }

    // Each error code has its toast; only a state-0 request adds the fetch-error toast and spins back
    @Test
    public void errorCodesToastAndOnlyStateZeroSpinsBack() throws Exception {
        ClockView c = Robolectric.buildActivity(ClockView.class).setup().get();
        // 302 stands for any code outside the list, which the tests expect to read "Unknown
        // error".
        String[][] codes = {{"401", "Invalid API key"}, {"404", "Location not found"},
                {"429", "API key blocked"}, {"500", "Internal server error"}, {"302", "Unknown error"}};
        for (String[] code : codes) {
            JSONObject reply = new JSONObject().put("cod", Integer.parseInt(code[0]));
            ShadowToast.reset();
            c.alarmButton.clearAnimation();
            c.weatherState = 1;
            // The task is built around c and never executed; calling applyWeather directly tests
            // only the reply handling in state 1.
            new WeatherTask(c).applyWeather(reply);
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            assertEquals(1, ShadowToast.shownToastCount());
            assertNull(c.alarmButton.getAnimation());

            c.weatherState = 0;
            // In state 0, LocationWeatherTask adds the error_access_weather toast after the code's
            // own toast and spins the alarm button back.
            new LocationWeatherTask(c).showWeather(reply);
            assertTrue(ShadowToast.showedToast(code[1]));
            assertEquals(c.getString(R.string.error_access_weather), ShadowToast.getTextOfLatestToast());
            assertSpin(c, 360f, 0f);
        }
    }
}
