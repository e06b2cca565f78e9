/*
 * Robolectric tests that drive the ClockView activity through its lifecycle and its buttons, and
 * check what it shows, stores, registers and starts. Each test first commits options through
 * options() into the "USER_OPTION" preferences and then calls launch(), which builds a new
 * activity. Helpers read back the window's keep-screen-on flag and brightness. They also send
 * minute ticks and drain the main looper so queued work runs, and they lay a view out at 480 by
 * 800 and draw it into a bitmap whose shadow canvas records the drawing calls. setUp posts a
 * sticky battery broadcast, so the battery state is in place before any launch.
 */
package com.zenvifen.clockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClockViewTest {
    private Application app;

    @Before
    public void setUp() {
        // The same application object receives the broadcasts and records the started services and
        // receivers that the tests inspect later.
        app = RuntimeEnvironment.getApplication();
        // The host's battery state, which the digital and hybrid clocks read when they draw.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Returns a new editor each call; callers must commit() before launch(), because ClockView
     * reads these options while it starts.
     */
    private SharedPreferences.Editor options() {
        return app.getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible. Every
     * call gives a new instance, so a test that launches more than once tears the earlier one down
     * itself.
     */
    private ActivityController<ClockView> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, ClockView.class);
        return Robolectric.buildActivity(ClockView.class, launcher).setup();
    }

    /**
     * Runs every task queued on the main looper; without it, work posted by receivers or handlers
     * would not have happened yet when the assertions read state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Nonzero after masking means the window still asks the display to stay on.
     */
    private static boolean keptOn(ClockView c) {
        return (c.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Reads BRIGHTNESS_OVERRIDE_NONE when nothing overrides the screen and 0.1 while the clock is
     * dimmed, as the tests below assert.
     */
    private static float brightness(ClockView c) {
        return c.getWindow().getAttributes().screenBrightness;
    }

    /**
     * A broadcast is delivered to registered receivers only when the looper runs, so idle() must
     * follow it before anything is checked.
     */
    private static void tick() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
    }

    /**
     * EXACTLY measure specs and a matching layout give the view a real 480 by 800 size, so its
     * drawing code works with nonzero bounds; the returned canvas keeps the drawn calls in its
     * shadow.
     */
    private static Canvas draw(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return canvas;
    }

    @Test
    public void startShowsTheStoredClockKindAndStartsTheService() {
        // Kind k must show only ids[k-1]; for example kind 2 shows digi_clock and hides the analog
        // and hybrid views.
        int[] ids = {R.id.analog_clock, R.id.digi_clock, R.id.hybrid_clock};
        for (int kind = 1; kind <= 3; kind++) {
            // The same clock type, date format and time-zone flag go into every round, so each
            // kind is drawn with these options in force.
            options().putInt("<CURRENT_CLOCK>", kind).putInt("<CLOCKTYPE>", 4).putInt("<DATE_FORMAT>", 3)
                    .putBoolean("<TZSHOW1>", true).commit();
            ActivityController<ClockView> controller = launch();
            ClockView c = controller.get();
            for (int i = 0; i < 3; i++)
                assertEquals("kind " + kind, i == kind - 1, c.findViewById(ids[i]).getVisibility() == View.VISIBLE);
            // Drawing the visible clock runs its drawing code with the stored options and the
            // sticky battery state; an exception here fails the test.
            draw(c.findViewById(ids[kind - 1]));
            // getNextStartedService removes the entry it returns, so each round reads the start
            // made by this launch and not one from an earlier round.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(ClockService.class.getName(), service.getComponent().getClassName());
            // A running service is stopped first, so it keeps one floating clock.
            assertEquals(ClockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            // Tearing each screen down before the next launch keeps only one activity alive at a
            // time.
            controller.pause().stop().destroy();
        }
        // The analog style and hand colours reach the clock.
        options().putInt("<CURRENT_CLOCK>", 1).putInt("<HOUR_COLOR>", 0xFF112233).commit();
        // The options committed in the loop stay stored, so the clock type of 4 written there is
        // what faceStyle reports; this commit changes only the kind and the hour-hand colour.
        MyAnalogClock analog = (MyAnalogClock) launch().get().findViewById(R.id.analog_clock);
        assertEquals(4, analog.faceStyle);
        assertTrue(analog.filledFace);
        assertEquals(0xFF112233, analog.hourHandColor);
        // The font chosen in the settings (<DFONT>, 1-based) reaches the digital clock.
        options().putInt("<CURRENT_CLOCK>", 2).putInt("<DFONT>", 3).commit();
        MyDigiClock digi = (MyDigiClock) launch().get().findViewById(R.id.digi_clock);
        // With the stored value 3 the digital clock loads the asset fonts/font04.otf, which the
        // shadow typeface keeps as its family name.
        assertEquals("fonts/font04.otf", shadowOf(digi.typeface).getFontDescription().getFamilyName());
        // The hybrid clock, 12-hour with seconds in English, shows the AM/PM marker after the time.
        options().putInt("<CURRENT_CLOCK>", 3).putBoolean("<SHOW_SECONDS>", true).commit();
        ActivityController<ClockView> controller = launch();
        ShadowCanvas canvas = shadowOf(draw(controller.get().findViewById(R.id.hybrid_clock)));
        // Joins every text the canvas received, one per line, so the pattern can match a whole
        // line.
        String texts = "";
        for (int i = 0; i < canvas.getTextHistoryCount(); i++)
            texts += canvas.getDrawnTextEvent(i).text + "\n";
        // DOTALL lets the pattern span lines; it needs one line that ends in a time such as
        // "3:04:05 PM": a digit, a colon, two digits, a colon, two digits, a space, then AM or PM.
        assertTrue(texts, texts.matches("(?s).*\\d:\\d\\d:\\d\\d [AP]M\n.*"));
        controller.pause().stop().destroy();
    }

    @Test
    public void timeTickRedrawsTheClockAndEndsKeepScreenOnAfterTheStoredMinutes() throws InterruptedException {
        // With two minutes stored, the keep-screen-on flag must drop on the second counted tick.
        options().putInt("<SCREEN_ON_MINUTES>", 2).commit();
        ClockView c = launch().get();
        View analog = c.findViewById(R.id.analog_clock);
        assertTrue(keptOn(c));
        // Clearing the flag first means a later wasInvalidated() can only come from the tick.
        shadowOf(analog).clearWasInvalidated();
        // Reads the real wall clock, so at 58.5 s past a minute the loop sleeps until the next
        // minute begins.
        while (System.currentTimeMillis() % 60000 > 58000)   // the next two ticks fall in one real minute
            Thread.sleep(100);
        tick();
        assertTrue(shadowOf(analog).wasInvalidated());
        // Only the first tick in a minute raises the counter.
        assertEquals(1, c.tickCounter);
        tick();                                   // same minute: not counted again
        assertEquals(1, c.tickCounter);
        assertTrue(keptOn(c));
        c.lastTickMinute = "";                     // the last minute handled: a new minute comes
        tick();
        assertEquals(2, c.tickCounter);
        // The counter has reached the stored two minutes, so the screen is no longer kept on.
        assertFalse(keptOn(c));
        // Coming back to the screen keeps it on again and counts anew.
        c.onPause();
        c.onResume();
        assertTrue(keptOn(c));
        assertEquals(0, c.tickCounter);
    }

    @Test
    public void nightModeButtonDimsStoresAndIsReadBackAtStart() {
        ActivityController<ClockView> controller = launch();
        ClockView c = controller.get();
        c.nightModeButton.performClick();
        assertTrue(c.nightMode);
        // Night mode sets the window brightness to 0.1; the 0.001 tolerance absorbs float
        // rounding.
        assertEquals(0.1f, brightness(c), 0.001f);
        assertTrue(((MyAnalogClock) c.findViewById(R.id.analog_clock)).darkMode);
        // Destroying the first screen before the next launch means the second one can learn night
        // mode only from what was stored.
        controller.pause().stop().destroy();

        ClockView again = launch().get();
        assertTrue(again.nightMode);
        assertEquals(0.1f, brightness(again), 0.001f);
        again.nightModeButton.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(again), 0.001f);
        // The default of true means a missing "<NM>" key would also fail here, so the key must
        // have been written as false.
        assertFalse(app.getSharedPreferences("USER_OPTION", 0).getBoolean("<NM>", true));
    }

    @Test
    public void memoButtonOpensALayerThatDrawsTheFingerAndClosesIt() {
        ClockView c = launch().get();
        c.colorButton.performClick();
        SignatureView memo = c.quickMemoView;
        assertNotNull(memo);
        // The memo layer is added as a direct child of rootLayout.
        assertEquals(c.rootLayout, memo.getParent());
        assertEquals(0x7f020020, shadowOf(c.colorButton.getBackground()).getCreatedFromResId());
        // Opening the memo also dims the window to 0.1, just as night mode does.
        assertEquals(0.1f, brightness(c), 0.001f);

        long t = SystemClock.uptimeMillis();
        // Down, move and up make one stroke, so the memo draws exactly one path, painted in
        // memoColor.
        memo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        memo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 80, 0));
        memo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 120, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        memo.draw(canvas);
        assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount());
        assertEquals(c.memoColor, shadowOf(canvas).getDrawnPathPaint(0).getColor());

        // A second click on the same button closes the layer, detaches it from its parent and
        // clears the field.
        c.colorButton.performClick();
        assertNull(c.quickMemoView);
        assertNull(memo.getParent());
        assertEquals(0x7f02001f, shadowOf(c.colorButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void bounceButtonOpensALayerWhoseBallMovesAndClosesIt() {
        ClockView c = launch().get();
        c.hotCornerButton.performClick();
        BounceView bounce = c.widgetView;
        assertNotNull(bounce);
        assertEquals(c.rootLayout, bounce.getParent());
        assertEquals(R.drawable.hot_corner_on, shadowOf(c.hotCornerButton.getBackground()).getCreatedFromResId());
        Canvas first = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        Canvas second = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        // Giving the view 300 by 300 bounds first means the ball moves inside a real area.
        bounce.layout(0, 0, 300, 300);
        bounce.draw(first);
        bounce.draw(second);
        // Two draws in a row must put the circle at different x centres, so each draw moves the
        // ball.
        assertFalse(shadowOf(first).getDrawnCircle(0).centerX == shadowOf(second).getDrawnCircle(0).centerX);

        c.hotCornerButton.performClick();
        assertNull(c.widgetView);
        assertEquals(R.drawable.hot_corner_off, shadowOf(c.hotCornerButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void overlaysExcludeEachOtherAndClosingRestoresNightMode() {
        ClockView c = launch().get();
        c.colorButton.performClick();
        c.hotCornerButton.performClick();           // ignored while the memo is open
        assertNull(c.widgetView);
        c.colorButton.performClick();
        // Closing the memo brings back the undimmed window, because night mode was off.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, brightness(c), 0.001f);

        c.nightModeButton.performClick();
        c.hotCornerButton.performClick();
        // The bounce layer is open here, so the memo button does nothing.
        c.colorButton.performClick();               // ignored while the bounce layer is open
        assertNull(c.quickMemoView);
        c.hotCornerButton.performClick();
        assertEquals(0.1f, brightness(c), 0.001f);  // night mode stays after the layer closes

        // Screen-saver mode is switched on before the bounce button is tried again.
        c.findViewById(R.id.screen_saver_button).performClick();
        c.hotCornerButton.performClick();           // ignored in screen-saver mode
        assertNull(c.widgetView);
    }

    @Test
    public void screenSaverButtonMovesTheClockAndIsStored() {
        ClockView c = launch().get();
        View frame = c.findViewById(R.id.clock_frame);
        c.findViewById(R.id.screen_saver_button).performClick();
        // The default of false means the key must have been written as true.
        assertTrue(app.getSharedPreferences("USER_OPTION", 0).getBoolean("<SCREEN_SAVER>", false));
        Animation moving = frame.getAnimation();
        assertTrue(moving instanceof TranslateAnimation);
        assertEquals(Animation.INFINITE, moving.getRepeatCount());
        android.util.DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // Duration scales with the screen's height-to-width ratio; for example a 400 by 800 screen
        // and a scrollDuration of 3000 give 800 / 400 × 3000 = 6000 ms.
        long expected = (long) ((float) dm.heightPixels / dm.widthPixels * c.scrollDuration);
        moving.setDuration(1);                      // each pass rescales to the screen
        // With a duration of 1, a start at time 0 and a reading at time 5 end one pass, so the
        // repeat handling runs and replaces the forced duration before it is read.
        moving.getTransformation(0, new android.view.animation.Transformation());
        moving.getTransformation(5, new android.view.animation.Transformation());
        assertEquals(expected, moving.getDuration());

        c.findViewById(R.id.screen_saver_button).performClick();
        // Turning screen saver off clears the frame's animation and stores false.
        assertNull(frame.getAnimation());
        assertFalse(app.getSharedPreferences("USER_OPTION", 0).getBoolean("<SCREEN_SAVER>", true));
    }

    @Test
    public void tapOnTheClockTogglesTheButtonsAfterTheTimeoutAndLongPressShowsTheHint() {
        ClockView c = launch().get();
        View frame = c.findViewById(R.id.clock_frame);
        frame.performClick();
        // The tap's toggle waits for timeoutMs, so right after the click the bar still shows as it
        // did at launch.
        assertEquals(View.VISIBLE, c.topLayout.getVisibility());
        // Moving the looper clock on by timeoutMs runs the delayed task, and it hides the bar and
        // the buttons.
        shadowOf(Looper.getMainLooper()).idleFor(c.timeoutMs, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, c.topLayout.getVisibility());
        assertEquals(View.GONE, c.infoButton.getVisibility());
        assertEquals(View.GONE, c.nightModeButton.getVisibility());

        frame.performClick();                       // a double tap cancels itself
        frame.performClick();
        // After the double tap, no toggle is left pending, so the bar stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(c.timeoutMs, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, c.topLayout.getVisibility());
        frame.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(c.timeoutMs, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, c.topLayout.getVisibility());

        // Returns true when the long press is consumed; it shows a toast with a string from the
        // resources.
        assertTrue(frame.performLongClick());
        assertEquals(c.getString(0x7f09009d), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenSettingsTalkingClockAndCalendar() {
        ClockView c = launch().get();
        c.infoButton.performClick();
        // Started activities are removed in the order they were started, so each read here matches
        // the button just clicked.
        Intent settings = shadowOf(c).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings intent carries FLAG_ACTIVITY_NO_USER_ACTION.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) != 0);
        c.alarmButton.performClick();
        assertEquals(SetTalkingClockActivity.class.getName(),
                shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        c.findViewById(R.id.calendar_button).performClick();
        assertEquals(CalendarPopup.class.getName(),
                shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inFrontItHoldsOffAutorunAndLeavingFreesWhatItStarted() {
        SharedPreferences service = app.getSharedPreferences("SERVICE_OPTION", 0);
        // With weather info on, the screen also listens for the location-changed broadcast.
        options().putBoolean("<WEATHER_INFO>", true).commit();
        ActivityController<ClockView> controller = launch();
        // "<SERVICE_ON_RESUME>" in "SERVICE_OPTION" is true only while the screen is in front; a
        // pause writes it back to false.
        assertTrue(service.getBoolean("<SERVICE_ON_RESUME>", false));
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        assertEquals(1, shadowOf(app).getReceiversForIntent(
                new Intent("com.zenvifen.clockview.MYLOCATION_CHANGED")).size());
        assertTrue(shadowOf(app).getNextStartedService() != null);

        // Pausing removes both receivers, so no tick or location broadcast reaches a screen that
        // is not in front.
        controller.pause();
        assertFalse(service.getBoolean("<SERVICE_ON_RESUME>", true));
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        assertEquals(0, shadowOf(app).getReceiversForIntent(
                new Intent("com.zenvifen.clockview.MYLOCATION_CHANGED")).size());
        // A rotation builds a new screen that registers once again.
        controller.resume();
        controller.recreate();
        // A count of 2 would mean the destroyed instance still kept its receiver.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
    }
}
