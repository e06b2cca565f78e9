/*
 * Robolectric tests for the layout views, each built with an activity and an empty attribute set:
 * four web views, an hourly greeting text, an hourly theme image, a spectrum view fed from a
 * shadowed Visualizer, and Band's level arithmetic. The hour-driven views are steered by swapping
 * the default time zone so that the local hour is the one wanted, and restoreZone puts the zone
 * back after each test. Updaters posted to the main looper are run by idling it. The music checker
 * fires from a real timer, so runChecker sleeps between idles.
 */
package com.lorvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import boss.rizki.rizaldi.facebookrizal;
import boss.rizki.rizaldi.instagramrizal;
import boss.rizki.rizaldi.twitterrizal;
import boss.rizki.rizaldi.youtuberizal;
import com.lorvalia.mlarat.mum_2;
import java.io.InputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import jeck.emiaj.Visualizer.Band;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

/** The views made to be placed in a layout, each made as a layout inflater makes it: (Context, AttributeSet). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LayoutViewsTest.HostVisualizer.class)
public class LayoutViewsTest {
  /** The static capture limits a device reports (Robolectric leaves them null). */
  @Implements(Visualizer.class)
  public static class HostVisualizer extends ShadowVisualizer {
    @Implementation
    protected static int[] getCaptureSizeRange() {
      return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
      return 20000;
    }
  }

  /**
   * JUnit makes a new test instance for every test, so each test gets its own activity that has
   * already been set up.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final AttributeSet attrs = Robolectric.buildAttributeSet().build();
  /**
   * This is captured when the instance is made, before any test changes the zone, so restoreZone
   * can put back the zone the run started with.
   */
  private final TimeZone savedZone = TimeZone.getDefault();

  @After
  public void restoreZone() {
    TimeZone.setDefault(savedZone);
  }

  @Test
  public void webViewsLoadStartPageAndKeepLinksInside() {
    WebView[] views = {new facebookrizal(activity, attrs), new instagramrizal(activity, attrs),
        new twitterrizal(activity, attrs), new youtuberizal(activity, attrs)};
    String[] start = {"https://m.facebook.com", "https://www.instagram.com", "https://www.twitter.com", "https://www.youtube.com"};
    for (int i = 0; i < views.length; i++) {
      // The constructor has already loaded the start page; getLastLoadedUrl reports the URL most
      // recently passed to loadUrl.
      assertEquals(start[i], shadowOf(views[i]).getLastLoadedUrl());
      assertTrue(views[i].getSettings().getJavaScriptEnabled());
      // The client returns true for a followed link and loads it in the same view, which is why
      // the last loaded URL then becomes the followed one.
      assertTrue(shadowOf(views[i]).getWebViewClient().shouldOverrideUrlLoading(views[i], start[i] + "/followed"));
      assertEquals(start[i] + "/followed", shadowOf(views[i]).getLastLoadedUrl());
    }
  }

  @Test
  public void greetingChangesWithTheHourAndSpecialDays() {
    int[] hours = {3, 8, 14, 19, 23};
    String[] greetings = {"Selamat Malam", "Selamat pagi", "Selamat sore Menjelang malam", "Selamat Malam", "Selamat Malam"};
    for (int i = 0; i < hours.length; i++) {
      // A new view is made after each zone change, so its greeting is worked out for that hour.
      TimeZone.setDefault(zoneAtHour(hours[i]));
      developerText view = new developerText(activity, attrs);
      // This runs what the new view posted to the main looper, which sets its text.
      shadowOf(Looper.getMainLooper()).idle();
      // 17 August and the night of 1 January have their own greeting.
      Calendar today = Calendar.getInstance();
      // Months count from zero, so 17 August encodes as 7 * 100 + 17 = 717 and 1 January as 0 *
      // 100 + 1 = 1.
      int day = today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH);
      String expected = day == Calendar.AUGUST * 100 + 17 ? "Selamat Hari Kemerdekaan"
          : day == 1 && (hours[i] < 5 || hours[i] >= 22) ? "\u2763\uFE0FSelamat Pagi sahabat saya\u2763\uFE0F"
          : "\u2763\uFE0F" + greetings[i] + "\u2763\uFE0F";
      // Only containment is checked, so any extra text the view shows around the greeting does not
      // fail the test.
      assertTrue("hour " + hours[i] + ": " + view.getText(), view.getText().toString().contains(expected));
    }
    // Once the view leaves its window, its updater stops.
    developerText view = new developerText(activity, attrs);
    activity.setContentView(view);
    // Replacing the content detaches the view. The text set afterwards survives 6 s of looper time
    // only if no update runs any more.
    activity.setContentView(new FrameLayout(activity));
    view.setText("gone");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertEquals("gone", view.getText().toString());
  }

  @Test
  public void imageChangesWithTheHour() throws Exception {
    int[] hours = {2, 6, 12, 16, 20};
    String[] assets = {"theme_malam", "theme_pagi", "theme_siang", "theme_sore", "theme_malam"};
    for (int i = 0; i < hours.length; i++) {
      TimeZone.setDefault(zoneAtHour(hours[i]));
      developerImage view = new developerImage(activity, attrs);
      shadowOf(Looper.getMainLooper()).idle();
      Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
      // One pixel at (32, 32) of the shown bitmap is compared with the same pixel of the asset
      // decoded from its .theme file.
      try (InputStream asset = activity.getAssets().open(assets[i] + ".theme")) {
        assertEquals("hour " + hours[i], BitmapFactory.decodeStream(asset).getPixel(32, 32), shown.getPixel(32, 32));
      }
    }
    developerImage view = new developerImage(activity, attrs);
    activity.setContentView(view);
    activity.setContentView(new FrameLayout(activity));
    // The drawable is cleared after detaching; any update that still ran during the 6 s idled
    // below would set a drawable again.
    view.setImageDrawable(null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertNull(view.getDrawable());
  }

  @Test
  public void visualizerShowsBarsWhileMusicPlays() throws Exception {
    AudioManager audio = activity.getSystemService(AudioManager.class);
    // The view consults this flag to choose between showing with a running visualizer and hiding.
    shadowOf(audio).setIsMusicActive(true);
    mum_2 view = new mum_2(activity, attrs);
    // This hooks the visualizer made by the constructor, before attaching, so that its release on
    // attach can be seen.
    boolean[] first = feed(ReflectionHelpers.getField(view, "visualizer"), new byte[0]);
    FrameLayout layout = new FrameLayout(activity);
    layout.addView(view);
    activity.setContentView(layout);
    Visualizer visualizer = ReflectionHelpers.getField(view, "visualizer");
    assertTrue(visualizer.getEnabled());
    // Attaching resumes again: the constructor's visualizer is released, not left running.
    assertTrue(first[0]);

    // Band 1 takes the pair at bytes 3-4 (loud), band 2 the pair at 5-6 (soft); the rest is silent.
    boolean[] released = feed(visualizer, new byte[] {0, 0, 0, 100, -100, 10, 0});
    ((HostVisualizer) Shadow.extract(visualizer)).triggerDataCapture();
    Band[] bands = ReflectionHelpers.getField(view, "bands");
    // The loud pair gives round(10000 * log10(100² + 100²)) = round(10000 * log10(20000)) = 43010.
    // The soft pair gives 10000 * log10(10²) = 20000.
    assertEquals(43010, bands[1].getLevel());
    assertEquals(20000, bands[2].getLevel());
    assertEquals(0, bands[0].getLevel());
    // Zero bytes give a mean power of 0, and calculate maps any mean of 1 or less to level 0.
    assertEquals(0, bands[39].getLevel());

    shadowOf(audio).setIsMusicActive(false);
    // The checker posts from its timer, so up to 30 rounds of 100 ms (3 s) are allowed for the
    // visibility change.
    runChecker(() -> view.getVisibility() == View.GONE, 30);
    assertEquals(View.GONE, view.getVisibility());
    // Going hidden released the hooked visualizer, as the flag set by feed's release callback
    // shows.
    assertTrue(released[0]);

    shadowOf(audio).setIsMusicActive(true);
    runChecker(() -> view.getVisibility() == View.VISIBLE, 30);
    assertEquals(View.VISIBLE, view.getVisibility());
    // The field is read again because hiding released the visualizer read before.
    Visualizer again = ReflectionHelpers.getField(view, "visualizer");
    assertTrue(again.getEnabled());
    // Under 64 px of height each level is one pixel high.
    view.layout(0, 0, 400, 40);
    // A bare Canvas is enough to run the drawing path at this small height.
    view.draw(new Canvas());
    // This hooks the current visualizer so that its release on the next hide can be checked.
    released = feed(again, new byte[0]);

    // Hidden again, then removed: the released visualizer is not paused a second time.
    shadowOf(audio).setIsMusicActive(false);
    runChecker(() -> view.getVisibility() == View.GONE, 30);
    assertTrue(released[0]);
    layout.removeView(view);
  }

  @Test
  public void bandLevelInThousandthsOfADecibel() {
    Band band = new Band();
    band.add((byte) 0, (byte) 0);
    band.calculate();
    assertEquals(0, band.getLevel());

    band.add((byte) -128, (byte) -128);
    band.calculate();
    // (-128, -128) gives mean power 32768, and log10(32768) = 4.5154, so the level is 10000 *
    // 4.5154 = 45154.
    assertEquals(45154, band.getLevel());

    // The next capture starts over: the same bin gives the same level again.
    band.add((byte) -128, (byte) -128);
    band.calculate();
    assertEquals(45154, band.getLevel());
  }

  /** Hands the visualizer an FFT capture that starts with the given bytes; the flag turns true on release. */
  private static boolean[] feed(Visualizer visualizer, byte[] start) {
    // A one-element array lets the anonymous source set a flag that the caller still holds and
    // reads later.
    boolean[] released = new boolean[1];
    ((HostVisualizer) Shadow.extract(visualizer)).setSource(new ShadowVisualizer.VisualizerSource() {
      @Override
      public int getFft(byte[] fft) {
        // Only the first start.length bytes are written; the rest of fft stays as it came in.
        System.arraycopy(start, 0, fft, 0, start.length);
        return Visualizer.SUCCESS;
      }

      @Override
      public void release() {
        released[0] = true;
      }
    });
    return released;
  }

  /** Runs what the view's music checker (a timer every 100 ms) posts, until done or after so many rounds. */
  private static void runChecker(BooleanSupplier done, int rounds) throws InterruptedException {
    // The loop stops as soon as done holds. Otherwise it sleeps real time, because the timer runs
    // on its own thread, then idles the looper to run what the timer posted.
    for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** A fixed-offset zone where the local hour is now the given one. */
  private static TimeZone zoneAtHour(int hour) {
    // The offset is the wanted hour minus the current UTC hour, kept in -12..11. With UTC at 20
    // and a wanted hour of 3: floorMod(3 - 20 + 12, 24) = 19, and 19 - 12 = 7, so the zone is
    // GMT+07:00 and 20 + 7 = 27 reads as 3.
    int offset = Math.floorMod(hour - (int) (System.currentTimeMillis() / 3600000 % 24) + 12, 24) - 12;
    // %+03d writes a sign and two digits, such as +07 or -05, and Locale.US keeps the digits ASCII
    // so the zone ID parses.
    return TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset));
  }
}
