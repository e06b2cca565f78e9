/*
 * Robolectric tests of ClockService, driven through a ServiceController and through broadcasts
 * delivered on the main looper. Preferences are written straight into the USER_OPTION and
 * SERVICE_OPTION files, and the tests send another start command after changing them. at shifts
 * the default time zone so the clock reads a chosen weekday and minute. MediaPlayer and
 * TextToSpeech are shadowed so that played sounds can be counted and spoken text read back.
 * tearDown restores the zone and the default uncaught-exception handler after each test.
 */
package com.zenvifen.clockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ClockServiceTest {
    private Application app;
    private final TimeZone savedZone = TimeZone.getDefault();
    /**
     * This is captured when the instance is made, so tearDown can put back whatever handler was in
     * place before the test.
     */
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The sound resource "plays": every data source prepares, every created player is kept.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The current configuration locale is registered as available in the shadow TTS engine.
        ShadowTextToSpeech.addLanguageAvailability(app.getResources().getConfiguration().locale);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /** Makes "now" the given weekday, hour and minute (5 s into it) by shifting the default zone. */
    static void at(int dayOfWeek, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(now);
        // This moves forward to the wanted weekday, 0 to 6 days ahead. From Wednesday (4) to
        // Monday (2) that is (2 - 4 + 7) % 7 = 5 days.
        c.add(Calendar.DAY_OF_MONTH, (dayOfWeek - c.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 5);
        // The zone offset is the gap between that target instant and now, in milliseconds, so
        // local time reads the target. The offset can be negative or span several days and still
        // fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (c.getTimeInMillis() - now), "Test"));
    }

    static void prefs(String file, Object... kv) {
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // Arguments come as key and value pairs, and the value's type picks the putter. Anything
        // that is neither Boolean nor Integer is cast to String.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Boolean) e.putBoolean((String) kv[i], (Boolean) v);
            else if (v instanceof Integer) e.putInt((String) kv[i], (Integer) v);
            else e.putString((String) kv[i], (String) v);
        }
        // commit writes synchronously, so the values are stored before the next start command or
        // tick reads them.
        e.commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered through the main looper, so idling is what runs the receivers.
        idle();
    }

    /** onStartCommand as Android calls it; the TTS engine then reports its language (ClockTtsInitListener). */
    static ClockService start(ServiceController<ClockService> c) {
        // No flags and start id 1. Calling this again on the same controller sends another start
        // command to the same service instance.
        ClockService s = c.startCommand(0, 1).get();
        if (s.tts != null) shadowOf(s.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return s;
    }

    int sounds() {
        int n = 0;
        // Every player ever created is kept in players, so this count only grows within a test.
        for (ShadowMediaPlayer p : players) if (p.getSourceResId() == R.raw.alarm) n++;
        return n;
    }

    /** One minute tick at the given time; returns what was spoken (null for nothing) and counts the sound. */
    String tickAt(ClockService s, int day, int hour, int minute) {
        at(day, hour, minute);
        // Cleared first so that a tick that says nothing returns null instead of the previous
        // text.
        if (s.tts != null) shadowOf(s.tts).clearLastSpokenText();
        broadcast(Intent.ACTION_TIME_TICK);
        return s.tts == null ? null : shadowOf(s.tts).getLastSpokenText();
    }

    static List<View> windows(ClockService s) {
        // These are the views the service added to its window manager, meaning its floating clock
        // windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static SharedPreferences userOption() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
    }

    @Test
    public void floatingAnalogClockIsAddedDraggedSavedAndRemoved() {
        prefs("USER_OPTION", "<FLOATING_CLOCK>", true, "<FLOATING_CLOCK_TYPE>", 1, "<FLOATING_CLOCK_SIZE>", 20,
                "<TCPARAX>", 30, "<TCPARAY>", 40);
        ServiceController<ClockService> c = Robolectric.buildService(ClockService.class).create();
        ClockService s = start(c);
        // Type 1 puts the analog clock alone in a window.
        assertEquals(Arrays.asList((View) s.analog), windows(s));
        // A second start command replaces the window instead of adding another.
        s = start(c);
        assertEquals(Arrays.asList((View) s.analog), windows(s));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) s.analog.getLayoutParams();
        assertEquals(30, lp.x);
        assertEquals(40, lp.y);
        // Size 20 gives 40 + 18 = 58 dp square.
        int px = Math.round(58 * app.getResources().getDisplayMetrics().density);
        assertEquals(px, lp.width);
        assertEquals(px, lp.height);

        touch(s.analog, MotionEvent.ACTION_DOWN, 100, 100);
        touch(s.analog, MotionEvent.ACTION_MOVE, 150, 170);
        lp = (WindowManager.LayoutParams) s.analog.getLayoutParams();
        // The move of (+50, +70) from the down point is added to the start position (30, 40),
        // giving (80, 110), and each move is saved to the preferences.
        assertEquals(80, lp.x);
        assertEquals(110, lp.y);
        assertEquals(80, userOption().getInt("<TCPARAX>", -1));
        assertEquals(110, userOption().getInt("<TCPARAY>", -1));
        // Dragged off the top left corner it stays on the screen.
        touch(s.analog, MotionEvent.ACTION_MOVE, -900, -900);
        lp = (WindowManager.LayoutParams) s.analog.getLayoutParams();
        // Whether the move is measured from the down position or from the last move, x would be
        // -970, and it is clamped to 0.
        assertEquals(0, lp.x);
        assertEquals(0, lp.y);
        assertEquals(0, userOption().getInt("<TCPARAX>", -1));

        WindowManager wm = s.windowManager;
        // The window manager is kept in a local so it can still be checked after destroy;
        // destroying removes the window.
        c.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
    }

    @Test
    public void floatingDigitalClockFollowsTheMinuteAndTimeMeterRuns() throws Exception {
        // The time is set before start so the window's first text reads 10:07.
        at(Calendar.MONDAY, 10, 7);
        prefs("USER_OPTION", "<FLOATING_CLOCK>", true, "<FLOATING_CLOCK_TYPE>", 2);
        ServiceController<ClockService> c = Robolectric.buildService(ClockService.class).create();
        ClockService s = start(c);
        assertEquals(Arrays.asList((View) s.clockText), windows(s));
        assertEquals("10:07", s.clockText.getText().toString());
        // A tick broadcast after moving to 10:08 refreshes the digital text.
        tickAt(s, Calendar.MONDAY, 10, 8);
        assertEquals("10:08", s.clockText.getText().toString());
        WindowManager wm = s.windowManager;
        c.destroy();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());

        // 3: the time meter counts the seconds from its own timer thread.
        prefs("USER_OPTION", "<FLOATING_CLOCK_TYPE>", 3);
        at(Calendar.MONDAY, 10, 7);
        c = Robolectric.buildService(ClockService.class).create();
        s = start(c);
        // The meter's text comes from a timer thread, so the loop waits up to 100 rounds of 20 ms
        // for it to be posted and run on the looper.
        for (int i = 0; i < 100 && s.clockText.getText().length() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(s.clockText.getText().toString(), s.clockText.getText().toString().matches("10:07:\\d\\d"));
        c.destroy();
        // Destroying cancels the meter and clears its task field.
        assertNull(s.timerTask);
    }

    /** A host that refuses overlay windows, as Android does without the overlay permission. */
    @Implements(WindowManagerImpl.class)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            throw new WindowManager.BadTokenException("permission denied for window type");
        }
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void refusedFloatingClockWindowLeavesTheServiceRunningAndStoppable() {
        prefs("USER_OPTION", "<FLOATING_CLOCK>", true, "<FLOATING_CLOCK_TYPE>", 1);
        ServiceController<ClockService> c = Robolectric.buildService(ClockService.class).create();
        // The test passes only if neither start nor destroy throws, even though every addView
        // fails.
        start(c);
        c.destroy();
    }

    @Test
    public void autorunLaunchesClockViewUnlessItIsInFrontOrAudioIsBusy() {
        ServiceController<ClockService> c = Robolectric.buildService(ClockService.class).create();
        ClockService s = start(c);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenvifen.clockview.ClockView", started.getComponent().getClassName());
        // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // <AUTORUN_POWER> is off by default: screen off is ignored.
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs("USER_OPTION", "<AUTORUN_POWER>", true);
        // The service is started again so that it reads the new preference.
        start(c);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals("com.zenvifen.clockview.ClockView", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs("SERVICE_OPTION", "<SERVICE_ON_RESUME>", true);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        broadcast(Intent.ACTION_SCREEN_OFF);
        // With <SERVICE_ON_RESUME> true, neither power nor screen-off launches ClockView.
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs("SERVICE_OPTION", "<SERVICE_ON_RESUME>", false);
        ((AudioManager) s.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        broadcast(Intent.ACTION_POWER_CONNECTED);
        // An audio mode of MODE_IN_CALL also blocks the launch.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hourlyChimeAndVoiceAlarmSpeakAndOneTimeAlarmIsSwitchedOff() {
        prefs("USER_OPTION", "<TALKING_SERVICE>", true);
        ServiceController<ClockService> c = Robolectric.buildService(ClockService.class).create();
        ClockService s = start(c);
        // <TALKING_SERVICE> alone speaks on the hour and plays the alarm sound once, and no popup
        // is started.
        assertEquals("exactly 10 AM", tickAt(s, Calendar.MONDAY, 10, 0));
        assertEquals(1, sounds());
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs("USER_OPTION", "<TKMSG2>", true, "<THOUR2>", 15, "<TMIN2>", 7, "<TMSG2>", "Tea time");
        s = start(c);
        assertEquals("3:7 PM, Tea time", tickAt(s, Calendar.WEDNESDAY, 15, 7));
        assertEquals(2, sounds());
        assertEquals(2, userOption().getInt("<VoiceAlarmMsgIdx>", 0));
        // Alarm 2 speaks its time and message, plays the sound and records index 2. Because it
        // does not repeat, it switches itself off.
        assertFalse(userOption().getBoolean("<TKMSG2>", true));
        // The one-time alarm does not speak again the next day.
        assertNull(tickAt(s, Calendar.THURSDAY, 15, 7));
        // The Thursday tick spoke nothing, so the next started activity is the popup queued by
        // Wednesday's alarm; the hourly chime earlier queued none.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenvifen.clockview.VoiceAlarmPopup", popup.getComponent().getClassName());
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void chimeRulesWeekdaysQuietHoursAndAlarmPrecedence() {
        prefs("USER_OPTION", "<TALKING_SERVICE>", true, "<TKHOURNO>", true);
        ServiceController<ClockService> c = Robolectric.buildService(ClockService.class).create();
        ClockService s = start(c);
        // Weekdays: Monday to Friday by default, only at minute 0.
        assertNull(tickAt(s, Calendar.SUNDAY, 10, 0));
        assertNull(tickAt(s, Calendar.SATURDAY, 10, 0));
        assertNull(tickAt(s, Calendar.FRIDAY, 10, 1));
        // None of the three ticks above played a sound.
        assertEquals(0, sounds());
        assertEquals("exactly 10 AM", tickAt(s, Calendar.FRIDAY, 10, 0));
        // Quiet hours 22:30 to 6 run over midnight: 22 still chimes, 23 to 6 do not, 7 does.
        assertEquals("exactly 10 PM", tickAt(s, Calendar.MONDAY, 22, 0));
        assertNull(tickAt(s, Calendar.MONDAY, 23, 0));
        assertNull(tickAt(s, Calendar.TUESDAY, 0, 0));
        assertNull(tickAt(s, Calendar.TUESDAY, 6, 0));
        assertEquals("exactly 7 AM", tickAt(s, Calendar.TUESDAY, 7, 0));
        // Three chimes so far: Friday at 10 AM, 10 PM and 7 AM.
        assertEquals(3, sounds());

        // Alarm 1 wins over alarm 2 and over the chime at the same time; a repeating alarm stays on.
        prefs("USER_OPTION", "<TKMSG1>", true, "<THOUR1>", 8, "<TMIN1>", 0, "<TMSG1>", "One",
                "<TKMSG1RPT>", true, "<ADAY1_3>", true,
                "<TKMSG2>", true, "<THOUR2>", 8, "<TMIN2>", 0, "<TMSG2>", "Two");
        s = start(c);
        assertEquals("8 AM, One", tickAt(s, Calendar.TUESDAY, 8, 0));
        assertEquals(1, userOption().getInt("<VoiceAlarmMsgIdx>", 0));
        assertTrue(userOption().getBoolean("<TKMSG1>", false));
        // Alarm 2 at the same minute neither spoke nor switched itself off, and <TKMSG1RPT> keeps
        // alarm 1 on.
        assertTrue(userOption().getBoolean("<TKMSG2>", false));
        // On a day the repeating alarm 1 skips, its time still shadows alarm 2: the chime speaks.
        assertEquals("exactly 8 AM", tickAt(s, Calendar.WEDNESDAY, 8, 0));
        // An alarm speaks in quiet hours.
        prefs("USER_OPTION", "<THOUR1>", 23, "<TMIN1>", 30);
        s = start(c);
        // 11:30 PM falls inside the quiet hours, yet the alarm is still spoken.
        assertEquals("11:30 PM, One", tickAt(s, Calendar.TUESDAY, 23, 30));
    }

    @Test
    public void widgetsAreUpdatedOncePerMinute() {
        // A digital floating type left over while the floating clock is off does not stop the tick.
        prefs("USER_OPTION", "<FLOATING_CLOCK_TYPE>", 2);
        ServiceController<ClockService> c = Robolectric.buildService(ClockService.class).create();
        start(c);
        at(Calendar.MONDAY, 9, 1);
        broadcast(Intent.ACTION_TIME_TICK);
        broadcast(Intent.ACTION_TIME_TICK);
        TreeSet<String> names = new TreeSet<>();
        int count = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE".equals(i.getAction())) {
                names.add(i.getComponent().getShortClassName());
                count++;
            }
        }
        // The start and two ticks in the same minute together sent 8 intents to 8 distinct widget
        // classes, so each widget was updated exactly once.
        assertEquals(8, count);
        assertEquals("[.AnalogWidget22td, .AnalogWidget22wd, .DigiWidget11bcd, .DigiWidget11bwd, .DigiWidget11cd, "
                + ".DigiWidget11wd, .DigiWidget22cd, .DigiWidget22wd]", names.toString());
    }

    @Test
    public void serviceRunsInTheForegroundWithItsNotification() {
        // Only create is called, so the service enters the foreground in onCreate.
        ClockService s = Robolectric.buildService(ClockService.class).create().get();
        ShadowService shadow = shadowOf(s);
        assertEquals(621, shadow.getLastForegroundNotificationId());
        Notification n = shadow.getLastForegroundNotification();
        assertEquals(app.getString(R.string.service_msg), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent opens ClockView.
        assertEquals("com.zenvifen.clockview.ClockView",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bootCompletedStartsTheService() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // The boot broadcast results in a start of ClockService.
        assertEquals(ClockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
