/*
 * Checks ClockView's home-screen widget providers: each test places a widget as a home screen
 * would, taps its root to confirm it opens ClockView, then changes USER_OPTION settings and
 * re-sends the provider's update broadcast. Two shadows make the results readable. HomeScreen
 * forwards updates addressed by provider name to the placed widget ids. TextCanvas records every
 * drawn panel and text line on the bitmap's description, so widgets that draw into an ImageView
 * can be compared as strings. Expected text comes from SimpleDateFormat on the same clock, and
 * steady() keeps a draw and its expectation inside one minute. The default zone is moved so the
 * local hour is 14 before each test and restored afterwards.
 */
package com.zenvifen.clockview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import com.viktor.rmb.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The eight home-screen widgets, placed and redrawn as Android does it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetsTest.HomeScreen.class, WidgetsTest.TextCanvas.class})
public class WidgetsTest {
  // The action the providers handle; fromService sends it with an explicit component, so only the
  // placed provider gets it.
  static final String FROM_SERVICE = "com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE";
  static final String DOT = "\u318d";
  // Written the way TextCanvas records a colour, with "#" and lowercase hex including alpha, so it
  // can be appended straight to a text line.
  static final String WHITE = "#ffe6eeef";

  /** The home screen: an update by provider name redraws each placed widget of it (Robolectric drops that call). */
  @Implements(AppWidgetManager.class)
  public static class HomeScreen extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
      // Redraws every placed widget of that provider through the by-id call, so getViewFor returns
      // the new views.
      updateAppWidget(getAppWidgetIds(provider), views);
    }
  }

  /** Lets a bitmap tell what was drawn on it: panel alpha, then each text line with its colour. */
  @Implements(Canvas.class)
  public static class TextCanvas extends ShadowLegacyCanvas {
    /**
     * Kept from the constructor because the draw calls receive no bitmap.
     */
    private Bitmap target;

    @Implementation
    protected void __constructor__(Bitmap bitmap) {
      super.__constructor__(bitmap);
      target = bitmap;
    }

    @Implementation
    protected void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
      // Records the panel's paint alpha, e.g. "|panel@127" by default, "|panel@255" for
      // <WIDGET_TRANS> 100 and "|panel@0" for 0, as digi11cd expects.
      super.drawRoundRect(rect, rx, ry, paint);
      ((ShadowLegacyBitmap) Shadow.extract(target)).appendDescription("|panel@" + paint.getAlpha());
    }

    @Implementation
    protected void drawText(String text, float x, float y, Paint paint) {
      super.drawText(text, x, y, paint);
      ((ShadowLegacyBitmap) Shadow.extract(target)).appendDescription("|" + text + "#" + Integer.toHexString(paint.getColor()));
    }
  }

  private final Application context = RuntimeEnvironment.getApplication();
  private final SharedPreferences options = context.getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
  // Captured per test instance, since JUnit builds a new instance for each test, and restored in
  // restoreZone.
  private final TimeZone savedZone = TimeZone.getDefault();
  private final Locale savedLocale = Locale.getDefault();
  // Set by place() and used by fromService() and shown(), so every test must place its widget
  // first.
  private Class<? extends AppWidgetProvider> provider;
  private int widgetId;
  private int shownId;

  @Before
  public void afternoon() {
    // A 14 o'clock local hour makes 12-hour and 24-hour times differ visibly ("2:05 PM" against
    // "14:05").
    TimeZone.setDefault(zoneAtHour(14));
  }

  @After
  public void restoreZone() {
    TimeZone.setDefault(savedZone);
    Locale.setDefault(savedLocale);
  }

  @Test
  public void analog22tdShowsDateInChosenStyle() {
    options.edit().putInt("<DATE_FORMAT>", 3).apply();
    // For the analog widgets, the tests expect forms 3 and 4 to give day before month, and form 6
    // or no setting to give month before day.
    expect(() -> now("EE, d MMM"), place(AnalogWidget22td.class, R.layout.widget_analog_22td, R.id.analog_widget_date, R.id.widget_root_22td));
    options.edit().putInt("<DATE_FORMAT>", 6).apply();
    expect(() -> now("EE, MMM d"), fromService());
  }

  @Test
  public void analog22wdShowsDateInChosenStyle() {
    expect(() -> now("EE, MMM d"), place(AnalogWidget22wd.class, R.layout.widget_analog_22wd, R.id.analog_widget_date, R.id.widget_bg_22wd));
    options.edit().putInt("<DATE_FORMAT>", 4).apply();
    expect(() -> now("EE, d MMM"), fromService());
  }

  @Test
  public void digi11bcdShowsTimeAndBatteryInOwnColours() {
    battery(57, BatteryManager.BATTERY_PLUGGED_AC, 287);
    options.edit().putBoolean("<24HOUR>", true).putInt("<PCT>", 0xff112233).putInt("<PCD>", 0xff445566).apply();
    // The time uses <PCT>'s colour and the battery line uses <PCD>'s.
    expect(() -> "|panel@127|" + now("HH:mm") + "#ff112233|57%\u2191" + DOT + "29\u2103#ff445566",
        place(DigiWidget11bcd.class, R.layout.widget_digi_11_bcd, R.id.widget_digi_time, R.id.widget_bg));
    options.edit().putBoolean("<TEMPF>", true).apply();
    expect(() -> "|panel@127|" + now("HH:mm") + "#ff112233|57%\u2191" + DOT + "84\u2109#ff445566", fromService());
  }

  @Test
  public void digi11bwdShowsTimeAndBatteryInWhite() {
    battery(100, 0, 300);
    // Set only to show this widget ignores <PCT> and stays WHITE.
    options.edit().putInt("<PCT>", 0xff112233).apply();
    expect(() -> "|panel@127|" + now("h:mm a") + WHITE + "|100%" + DOT + "30\u2103" + WHITE,
        place(DigiWidget11bwd.class, R.layout.widget_digi_11_bwd, R.id.widget_digi_time, R.id.widget_bg_bwd));
    battery(20, 0, 300);
    expect(() -> "|panel@127|" + now("h:mm a") + WHITE + "|20%\u2193" + DOT + "30\u2103" + WHITE, fromService());
  }

  @Test
  public void digi11cdShowsTimeAndDateInOwnColours() {
    options.edit().putInt("<PCT>", 0xff112233).putInt("<PCD>", 0xff445566).putInt("<WIDGET_TRANS>", 100).apply();
    expect(() -> "|panel@255|" + now("h:mm a") + "#ff112233|" + now("EE, MMM d") + "#ff445566",
        place(DigiWidget11cd.class, R.layout.widget_digi_11_cd, R.id.widget_digi_time, R.id.widget_bg_cd));
    options.edit().putInt("<DATE_FORMAT>", 7).putInt("<WIDGET_TRANS>", 0).apply();
    expect(() -> "|panel@0|" + now("h:mm a") + "#ff112233|" + now("EE, d MMM") + "#ff445566", fromService());
  }

  @Test
  public void digi11wdShowsTimeAndDateInWhite() {
    options.edit().putBoolean("<24HOUR>", true).apply();
    expect(() -> "|panel@127|" + now("HH:mm") + WHITE + "|" + now("EE, MMM d") + WHITE,
        place(DigiWidget11wd.class, R.layout.widget_digi_11_wd, R.id.app_main_text1, R.id.widget_root_11wd));
    options.edit().putInt("<DATE_FORMAT>", 3).apply();
    expect(() -> "|panel@127|" + now("HH:mm") + WHITE + "|" + now("EE, d MMM") + WHITE, fromService());
  }

  @Test
  public void digi22cdShowsHomeAndOtherZoneInOwnColours() {
    // <TZ_ID> picks the second zone and <TZ_CN> its label; once both are removed, the widget falls
    // back to "LA" and America/Los_Angeles.
    options.edit().putInt("<PCT>", 0xff112233).putString("<TZ_ID>", "Asia/Tokyo").putString("<TZ_CN>", "Tokyo")
        .putInt("<TZCOLOR>", 0xff445566).apply();
    expect(() -> "|panel@127|" + now("EE, yyyy-MM-dd") + DOT + now("h:mm a") + "#ff112233|Tokyo" + DOT
        + in("Asia/Tokyo", "EE, MM-dd") + DOT + in("Asia/Tokyo", "h:mm a") + "#ff445566",
        place(DigiWidget22cd.class, R.layout.widget_digi_22_cd, R.id.app_main_text1, R.id.widget_root_22cd));
    options.edit().remove("<TZ_ID>").remove("<TZ_CN>").apply();
    expect(() -> "|panel@127|" + now("EE, yyyy-MM-dd") + DOT + now("h:mm a") + "#ff112233|LA" + DOT
        + in("America/Los_Angeles", "EE, MM-dd") + DOT + in("America/Los_Angeles", "h:mm a") + "#ff445566", fromService());
  }

  @Test
  public void digi22wdShowsHomeAndOtherZoneInWhite() {
    options.edit().putBoolean("<24HOUR>", true).putString("<TZ_ID>", "Europe/Paris").putString("<TZ_CN>", "Paris")
        .putInt("<TZCOLOR>", 0xff445566).apply();
    expect(() -> "|panel@127|" + now("EE, yyyy-MM-dd") + DOT + now("HH:mm") + WHITE + "|Paris" + DOT
        + in("Europe/Paris", "EE, MM-dd") + DOT + in("Europe/Paris", "HH:mm") + WHITE,
        place(DigiWidget22wd.class, R.layout.widget_digi_22_wd, R.id.app_main_text1, R.id.widget_root_22wd));
    options.edit().putInt("<DATE_FORMAT>", 7).apply();
    expect(() -> "|panel@127|" + now("EE, d MMM") + DOT + now("HH:mm") + WHITE + "|Paris" + DOT
        + in("Europe/Paris", "EE, d MMM") + DOT + in("Europe/Paris", "HH:mm") + WHITE, fromService());
  }

  /** Date forms 1-5 pick the long/short patterns, 6 and above the named forms; 24-hour midnight reads 0:mm. */
  @Test
  public void dateFormsAndTwentyFourHourRules() {
    // Indexed by form - 1: home is the home zone's date, other is the second zone's shorter date.
    String[] home = {"EE, yyyy-MM-dd", "EE, MM/dd/yyyy", "EE, dd/MM/yyyy", "EE, dd.MM.yyyy", "EE, MM.dd.yyyy", "EE, MMM d", "EE, d MMM"};
    String[] other = {"EE, MM-dd", "EE, MM/dd", "EE, dd/MM", "EE, dd.MM", "EE, MM.dd", "EE, MMM d", "EE, d MMM"};
    options.edit().putString("<TZ_ID>", "Asia/Tokyo").putString("<TZ_CN>", "T").putBoolean("<24HOUR>", true).apply();
    place(DigiWidget22cd.class, R.layout.widget_digi_22_cd, R.id.app_main_text1, R.id.widget_root_22cd);
    for (int form = 1; form <= 7; form++) {
      options.edit().putInt("<DATE_FORMAT>", form).apply();
      steady();
      // Set after steady() so the local hour is 0; 24-hour midnight must read "0:mm", where HH
      // would give "00:mm". With neither <PCT> nor <TZCOLOR> set, the widget's default colours are
      // expected.
      TimeZone.setDefault(zoneAtHour(0));
      String shown = fromService();
      String midnight = "0:" + now("mm");
      assertEquals("form " + form, "|panel@127|" + now(home[form - 1]) + DOT + midnight + "#ffffd700|T" + DOT
          + in("Asia/Tokyo", other[form - 1]) + DOT + in("Asia/Tokyo", "HH:mm") + "#ff0099ff", shown);
    }
    options.edit().putBoolean("<24HOUR>", false).putInt("<DATE_FORMAT>", 1).apply();
    // In Japanese, both the resources and the formats change: the weekday follows the date in
    // brackets and the AM/PM marker comes first, and the zone is still at hour 0 from the loop.
    RuntimeEnvironment.setQualifiers("ja");
    Locale.setDefault(Locale.JAPANESE);
    String shown = fromService();
    assertEquals("|panel@127|" + now("yyyy-MM-dd(EE)") + DOT + now("a h:mm") + "#ffffd700|T" + DOT
        + in("Asia/Tokyo", "MM-dd(EE)") + DOT + in("Asia/Tokyo", "a h:mm") + "#ff0099ff", shown);
  }

  /** Places the widget as the home screen does (APPWIDGET_UPDATE); checks its tap opens ClockView; returns what it shows. */
  private String place(Class<? extends AppWidgetProvider> provider, int layout, int shownId, int rootId) {
    this.provider = provider;
    this.shownId = shownId;
    steady();
    // createWidget runs the provider's update for the new id, so the widget is drawn before the
    // tap below.
    widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(provider, layout);
    View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
    widget.findViewById(rootId).performClick();
    Intent started = shadowOf(context).getNextStartedActivity();
    assertEquals(new ComponentName(context, ClockView.class), started.getComponent());
    // Only the NEW_TASK bit is compared, because starting an activity from a widget's non-activity
    // context needs it while other flags may vary.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    return shown();
  }

  /** Checks what a widget shows against the clock read after the draw, so both fall in one steady() minute. */
  private static void expect(Supplier<String> expected, String shown) {
    // The Supplier is only evaluated here, after the draw that produced shown, so both read the
    // clock in the same steady() minute.
    assertEquals(expected.get(), shown);
  }

  /** Sends the minute broadcast the way ClockService does and returns what the widget then shows. */
  private String fromService() {
    steady();
    context.sendBroadcast(new Intent(context, provider).setAction(FROM_SERVICE));
    // Runs the receiver on the main looper; without this, the broadcast is not delivered before
    // shown() reads.
    shadowOf(Looper.getMainLooper()).idle();
    return shown();
  }

  // Reads a TextView's text directly; otherwise it reads the ImageView's bitmap description and
  // cuts it at the first '|', dropping what the shadow wrote before the entries TextCanvas
  // appended.
  private String shown() {
    View view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId).findViewById(shownId);
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    Bitmap drawn = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    String description = shadowOf(drawn).getDescription();
    return description.substring(description.indexOf('|'));
  }

  private static void battery(int level, int plugged, int tenthsCelsius) {
    // Sticky, so a later registerReceiver call for ACTION_BATTERY_CHANGED returns it at once. The
    // scale of 100 makes the level a percentage, and "temperature" is in tenths of a degree.
    RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra("temperature", tenthsCelsius));
  }

  private static String now(String pattern) {
    // Uses the default zone and locale, so it follows afternoon(), zoneAtHour and
    // Locale.setDefault.
    return new SimpleDateFormat(pattern).format(new Date());
  }

  private static String in(String zone, String pattern) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    format.setTimeZone(TimeZone.getTimeZone(zone));
    return format.format(new Date());
  }

  /** A fixed-offset zone where the local hour is now the given one. */
  static TimeZone zoneAtHour(int hour) {
    // Offset = desired hour minus the current UTC hour, folded into -12..+11. For example, wanting
    // 14 at UTC hour 5: floorMod(14 - 5 + 12, 24) - 12 = 9, so "GMT+09:00". Wanting 0 at UTC hour
    // 20: floorMod(-8, 24) - 12 = 4, so "GMT+04:00".
    int offset = Math.floorMod(hour - (int) (System.currentTimeMillis() / 3600000 % 24) + 12, 24) - 12;
    return TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset));
  }

  /** Keeps a draw and its expected text inside one minute. */
  static void steady() {
    // Waits out the last 5 s of each minute in 100 ms steps, so a draw and its expected text
    // cannot fall on opposite sides of a minute change. All test zones are whole-hour offsets, so
    // the UTC minute boundary is the local one.
    while (System.currentTimeMillis() % 60000 > 55000) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // Restores the interrupt status swallowed by the catch.
        Thread.currentThread().interrupt();
      }
    }
  }
}
