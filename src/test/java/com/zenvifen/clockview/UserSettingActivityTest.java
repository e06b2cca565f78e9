/*
 * Robolectric tests for UserSettingActivity. Each test starts the screen, taps rows through the
 * list adapter or picks an entry in the dialog a list preference opens. It then checks the
 * USER_OPTION values, summaries, enabled states, raised dialogs and started activities. The
 * helpers idle the main looper before and after each action, so listeners and dialog callbacks
 * have run before anything is asserted. Pro tests record a purchase through BillingHelper before
 * starting, since the screen decides at start whether Pro is unlocked. The stored unlock lives in
 * EncryptedPrefs file "clockviewgoogleinapp".
 */
package com.zenvifen.clockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvifen.clockview.billing.BillingHelper;
import com.zenvifen.clockview.billing.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
    }

    private UserSettingActivity start() {
        UserSettingActivity a = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent(app, UserSettingActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Taps the preference's row in the settings list, as the user does; fails if it is not shown. */
    private void tap(UserSettingActivity a, Preference p) {
        // Idling first lets rows that earlier changes add or remove, such as the Pro category
        // after unlocking, appear in the adapter before the search.
        ShadowLooper.idleMainLooper();
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == p) {
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no adapter item is this preference, for instance when it is removed
        // from the screen.
        fail(p.getKey() + " is not on the screen");
    }

    private boolean shown(UserSettingActivity a, Preference p) {
        ShadowLooper.idleMainLooper();
        ListAdapter adapter = a.getListView().getAdapter();
        // Disabled rows are still in the adapter and count as shown; only removed ones count as
        // hidden, which the Pro tests rely on.
        for (int i = 0; i < adapter.getCount(); i++) if (adapter.getItem(i) == p) return true;
        return false;
    }

    /** Opens a list preference's dialog and picks the entry at index. */
    private void choose(UserSettingActivity a, ListPreference p, int index) {
        tap(a, p);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The 0-based index serves as both position and id. The tests expect the stored value to
        // be index + 1, so index 2 stores 3.
        d.getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event times are both 0 and meta state is empty; the wheel only needs the action
        // and coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // The analog style list stores its 1-based index, shows it, and the hand colours go with styles 2 and 4
    @Test
    public void analogStyleStoresIndexAndEnablesHandColours() {
        UserSettingActivity a = start();
        // With no stored style, the list shows value "2", and styles 2 and 4 enable both hand
        // colours while 1 and 3 disable them.
        assertEquals("2", a.anaClockTypePref.getValue());           // ClockView's default style
        assertTrue(a.anaHourColorPref.isEnabled() && a.anaMinColorPref.isEnabled());
        choose(a, a.anaClockTypePref, 2);
        assertEquals(3, prefs.getInt("<CLOCKTYPE>", 0));
        assertEquals("Numerals", a.anaClockTypePref.getSummary().toString());
        assertFalse(a.anaHourColorPref.isEnabled() || a.anaMinColorPref.isEnabled());
        choose(a, a.anaClockTypePref, 3);
        assertEquals(4, prefs.getInt("<CLOCKTYPE>", 0));
        assertTrue(a.anaHourColorPref.isEnabled() && a.anaMinColorPref.isEnabled());
        choose(a, a.anaClockTypePref, 0);
        assertEquals(1, prefs.getInt("<CLOCKTYPE>", 0));
        // a new start shows the stored style, hand colours off
        UserSettingActivity b = start();
        assertEquals("1", b.anaClockTypePref.getValue());
        assertFalse(b.anaHourColorPref.isEnabled());
    }

    // The date format list stores its 1-based index, which a widget reads back
    @Test
    public void dateFormatStoresIndex() {
        UserSettingActivity a = start();
        choose(a, a.dateFormatPref, 6);
        assertEquals(7, prefs.getInt("<DATE_FORMAT>", 0));
        assertEquals("Day, D Month", a.dateFormatPref.getSummary().toString());
        // A fresh start reads the stored int 7 back and shows it as the string value "7".
        assertEquals("7", start().dateFormatPref.getValue());
    }

    // The floating clock type list stores its 1-based index and shows the chosen entry
    @Test
    public void floatingClockTypeStoresIndex() {
        UserSettingActivity a = start();
        choose(a, a.floatingClockTypePref, 2);
        assertEquals(3, prefs.getInt("<FLOATING_CLOCK_TYPE>", 0));
        assertEquals("Time meter", a.floatingClockTypePref.getSummary().toString());
    }

    // The font dialog checks the stored font, shows each font in itself and stores the new choice
    @Test
    public void fontDialogChecksStoredFontAndStoresNewOne() {
        // The stored font is 1-based, so font 3 makes row 2 the checked one in the ten-row list.
        prefs.edit().putInt("<DFONT>", 3).commit();
        UserSettingActivity a = start();
        tap(a, a.fontPref);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(((CheckedTextView) list.getAdapter().getView(2, null, list)).isChecked());
        assertFalse(((CheckedTextView) list.getAdapter().getView(0, null, list)).isChecked());
        // Tapping a row stores its 1-based number (row 9 gives 10) at once, before OK is pressed;
        // OK then only closes the dialog.
        list.performItemClick(null, 9, 9);
        assertEquals(10, prefs.getInt("<DFONT>", 0));
        assertTrue(((CheckedTextView) list.getAdapter().getView(9, null, list)).isChecked());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
    }

    // Turning the weather on while the location is off asks to open the location settings
    @Test
    public void weatherWithLocationOffAsksForLocationSettings() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, location counts as off, so ticking the weather
        // raises the dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        UserSettingActivity a = start();
        tap(a, a.weatherInfoPref);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Cancel unticks it again
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.weatherInfoPref.isChecked());
        assertFalse(prefs.getBoolean("<WEATHER_INFO>", true));
        // Settings opens the location settings; coming back with the location still off unticks it
        tap(a, a.weatherInfoPref);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, sent.intent.getAction());
        // The result comes back under request code 4321. A RESULT_CANCELED result with location
        // still off makes the screen untick the weather and store false.
        assertEquals(4321, sent.requestCode);
        assertTrue(a.weatherInfoPref.isChecked());
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("<WEATHER_INFO>", true));
        // with the location on, no dialog is raised
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        tap(a, a.weatherInfoPref);
        assertTrue(prefs.getBoolean("<WEATHER_INFO>", false));
        // The latest dialog is still the one from before, so turning the weather on with location
        // on raised no new dialog.
        assertEquals(d, ShadowDialog.getLatestDialog());
    }

    // The colour picker stores the colour picked on the wheel under the entry's key
    @Test
    public void colourPickerStoresPickedColour() {
        UserSettingActivity a = start();
        tap(a, a.anaHourColorPref);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ColorPickerDialog);
        View wheel = d.findViewById(android.R.id.content);
        wheel = ((android.view.ViewGroup) wheel).getChildAt(0);
        // The wheel has to be measured and laid out before touch coordinates mean anything; at
        // 400×400 its centre is (200, 200), and (200, 350) is 150 pixels below it.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 400, 400);
        // a touch straight below the centre, on the ring, picks magenta; a tap in the centre commits it
        touch(wheel, MotionEvent.ACTION_DOWN, 200, 350);
        touch(wheel, MotionEvent.ACTION_UP, 200, 350);
        assertTrue(d.isShowing());
        touch(wheel, MotionEvent.ACTION_DOWN, 200, 200);
        touch(wheel, MotionEvent.ACTION_UP, 200, 200);
        // Opaque magenta is stored under <HOUR_COLOR>, the key behind anaHourColorPref, and the
        // dialog closes.
        assertEquals(0xFFFF00FF, prefs.getInt("<HOUR_COLOR>", 0));
        assertFalse(d.isShowing());
    }

    // The Pro category stays locked through setup, inventory and a purchase attempt
    @Test
    public void proStaysLockedWithoutPurchase() {
        UserSettingActivity a = start();
        assertFalse(a.proUnlocked);
        assertFalse(shown(a, a.widgetTransPref));
        // With no purchase recorded, tapping the Get Pro row leaves the category locked and the
        // row still enabled.
        tap(a, a.getProPref);
        assertFalse(a.proUnlocked);
        assertTrue(shown(a, a.getProPref) && a.getProPref.isEnabled());
        assertFalse(shown(a, a.proInfoPref) || a.widgetTransPref.isEnabled());
        // Opening the file with the same key name shows nothing stored under <InAppAdvanced>.
        assertNull(new EncryptedPrefs(app, "clockviewgoogleinapp", "YOUR_PREFS_KEY", true)
                .getString("<InAppAdvanced>"));
    }

    // A purchase on record (this test's own call) is unlocked by the inventory, stored encrypted
    @Test
    public void recordedPurchaseUnlocksProThroughInventory() {
        // Recorded before start so the inventory check made while the screen starts finds the
        // purchase.
        new BillingHelper(app).recordPurchase("advanced", Purchase.STATE_PURCHASED);
        UserSettingActivity a = start();
        assertTrue(a.proUnlocked);
        assertFalse(shown(a, a.getProPref));
        assertTrue(shown(a, a.widgetTransPref) && a.widgetTransPref.isEnabled());
        assertEquals(app.getString(R.string.title_pro_settings), a.proInfoPref.getTitle().toString());
        assertEquals("enabled", new EncryptedPrefs(app, "clockviewgoogleinapp", "YOUR_PREFS_KEY", true)
                .getString("<InAppAdvanced>"));
        // The raw file holds neither the value nor the key name in plain text, and a reader with
        // another key gets null instead of the value.
        String raw = app.getSharedPreferences("clockviewgoogleinapp", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(raw, raw.contains("enabled") || raw.contains("InAppAdvanced"));
        assertNull(new EncryptedPrefs(app, "clockviewgoogleinapp", "OTHER_KEY", true)
                .getString("<InAppAdvanced>"));
        // a refunded purchase locks it again
        new BillingHelper(app).recordPurchase("advanced", Purchase.STATE_REFUNDED);
        UserSettingActivity b = start();
        assertFalse(b.proUnlocked);
        assertTrue(shown(b, b.getProPref));
    }

    // Each USER_OPTION key that the code reads gets a preference writing the readers' type and default
    @Test
    public void everyReadKeyHasItsPreference() {
        new BillingHelper(app).recordPurchase("advanced", Purchase.STATE_PURCHASED);
        UserSettingActivity a = start();
        // opening the screen keeps the readers' defaults
        assertTrue(prefs.getBoolean("<AUTORUN_PLUG>", false));
        assertEquals("America/Los_Angeles", prefs.getString("<TZ_ID>", ""));
        assertEquals("LA", prefs.getString("<TZ_CN>", ""));
        for (String key : new String[] {"<24HOUR>", "<AUTORUN_PLUG>", "<AUTORUN_POWER>",
                "<FLOATING_CLOCK>", "<TALKING_SERVICE>", "<TEMPF>", "<SHOW_SECONDS>"}) {
            // An absent key reads as false. Tapping the checkbox row must store its opposite,
            // whichever way it started.
            boolean before = prefs.getBoolean(key, false);
            tap(a, a.findPreference(key));
            assertEquals(key, !before, prefs.getBoolean(key, before));
        }
        choose(a, (ListPreference) a.findPreference("<FLOATING_CLOCK_SIZE>"), 3);
        // Index 3 of the floating size list stores the int 100.
        assertEquals(100, prefs.getInt("<FLOATING_CLOCK_SIZE>", 0));
        choose(a, a.widgetTransPref, 2);
        ClockFormatter formatter = new ClockFormatter();
        // Creating a text bitmap makes ClockFormatter read the stored transparency, and index 2 of
        // the widget list gives 75.
        formatter.createTextBitmap(app, "12:00", "Wed", 0xFFFFFFFF, 0xFFFFFFFF, 20, 10);
        assertEquals(75, formatter.transparency);
        // Index 12 of the zone list stores "Asia/Seoul".
        choose(a, (ListPreference) a.findPreference("<TZ_ID>"), 12);
        assertEquals("Asia/Seoul", prefs.getString("<TZ_ID>", ""));
        EditTextPreference city = (EditTextPreference) a.findPreference("<TZ_CN>");
        tap(a, city);
        city.getEditText().setText("Seoul");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Seoul", prefs.getString("<TZ_CN>", ""));
        for (String key : new String[] {"<PCT>", "<PCD>", "<TZCOLOR>"}) {
            tap(a, a.findPreference(key));
            ColorPickerDialog d = (ColorPickerDialog) ShadowDialog.getLatestDialog();
            // Calls the dialog's listener directly with its own selection type, skipping the
            // wheel, and checks that each key stores the colour as an int.
            d.listener.onColorSelected(0xFF123456, d.selectionType);
            assertEquals(key, 0xFF123456, prefs.getInt(key, 0));
        }
        choose(a, (ListPreference) a.findPreference("<CURRENT_CLOCK>"), 2);
        // Index 2 stores 3, and index 1 of the screen-on list stores 5 minutes.
        assertEquals(3, prefs.getInt("<CURRENT_CLOCK>", 0));
        choose(a, (ListPreference) a.findPreference("<SCREEN_ON_MINUTES>"), 1);
        assertEquals(5, prefs.getInt("<SCREEN_ON_MINUTES>", 0));
        // The world-clock row carries its intent on the preference, while the talking-clock row
        // starts SetTalkingClockActivity only when tapped.
        Intent zone = a.findPreference("worldClock").getIntent();
        assertEquals(SetTimeZoneActivity.class.getName(), zone.getComponent().getClassName());
        tap(a, a.findPreference("talkingClock"));
        Intent talk = shadowOf(a).getNextStartedActivity();
        assertNotNull(talk);
        assertEquals(SetTalkingClockActivity.class.getName(), talk.getComponent().getClassName());
    }
}
