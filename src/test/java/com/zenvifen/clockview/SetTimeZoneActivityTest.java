/*
 * Robolectric tests for the world-clock screen. They start SetTimeZoneActivity either directly or
 * through the "worldClock" row of UserSettingActivity, then work its three slots, each with a
 * switch, a zone spinner and a city field. They check the labels, the zoneIds array and the
 * USER_OPTION values written on Back or Up, and that ClockView's digital and hybrid clocks later
 * read those values. ClockFormatter's time and day strings are compared with java.time output for
 * language indexes 0 to 2, with every time-dependent comparison going through assertNow.
 */
package com.zenvifen.clockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.viktor.rmb.R;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetTimeZoneActivityTest {

    /**
     * The same "USER_OPTION" file the activities read and write. Robolectric resets application
     * state between tests, so each test starts with no saved slots and sees the defaults, such as
     * "LA" for slot 0.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
    }

    private SetTimeZoneActivity start() {
        // setup() takes the activity through create, start, resume and visible. Idling the main
        // looper afterwards runs posted work, such as spinner selection callbacks, so the labels
        // are filled before the test reads them.
        ActivityController<SetTimeZoneActivity> controller = Robolectric.buildActivity(SetTimeZoneActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Opens the screen from its entry on the settings screen, as the user does. */
    private SetTimeZoneActivity openFromSettings() {
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Rows are matched by identity against the adapter items because list positions also count
        // category headers; clicking the row makes the preference start its intent.
        Preference entry = settings.findPreference("worldClock");
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == entry) {
                settings.getListView().performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // Building the activity from the intent the settings screen actually started proves the
        // entry points here and carries along whatever that intent holds.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetTimeZoneActivity.class.getName(), intent.getComponent().getClassName());
        SetTimeZoneActivity a = Robolectric.buildActivity(SetTimeZoneActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private void choose(SetTimeZoneActivity a, int spinnerId, String zone) {
        Spinner spinner = a.findViewById(spinnerId);
        // The spinner position is taken to match the order of TimeZone.getAvailableIDs(); a zone
        // missing from that array gives -1. Idling lets the selection listener run, since it is
        // dispatched on a later looper pass.
        spinner.setSelection(Arrays.asList(TimeZone.getAvailableIDs()).indexOf(zone));
        ShadowLooper.idleMainLooper();
    }

    private String text(SetTimeZoneActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The value a clock shows now; actual is taken between two readings of expected, so a minute turning still matches. */
    private static void assertNow(Supplier<String> expected, Supplier<String> actual) {
        // If the first reading is "9:59 PM" and the minute turns before actual runs, actual gives
        // "10:00 PM", which matches the second reading.
        String before = expected.get();
        String value = actual.get();
        assertTrue(value + " vs " + before, value.equals(before) || value.equals(expected.get()));
    }

    @Test
    public void choosingAZoneFillsItsSlot() {
        SetTimeZoneActivity a = start();
        // With nothing saved, slot 0 holds Los Angeles and slot 1's spinner shows Seoul.
        assertEquals("America/Los_Angeles", a.zoneIds[0]);
        assertEquals("Asia/Seoul", ((Spinner) a.findViewById(R.id.zoneSpin2)).getSelectedItem());

        ClockFormatter f = new ClockFormatter();
        String tokyo = TimeZone.getTimeZone("Asia/Tokyo").getDisplayName(false, TimeZone.SHORT);
        // Expected label is city, language-0 day string and time; the sub-label is the zone's
        // short standard-time name with the time in brackets. Choosing happens inside the actual
        // supplier so the labels are read between the two expected readings.
        assertNow(() -> "Tokyo / " + f.getDayString("Asia/Tokyo", 0) + " / " + f.getTimeDisplay("Asia/Tokyo", false, 0)
                + "|" + tokyo + " (" + f.getTimeDisplay("Asia/Tokyo", false, 0) + ")", () -> {
            choose(a, R.id.zoneSpin1, "Asia/Tokyo");
            return text(a, R.id.zoneLabel1) + "|" + text(a, R.id.zoneSubLabel1);
        });
        choose(a, R.id.zoneSpin2, "America/Argentina/Buenos_Aires");
        choose(a, R.id.zoneSpin3, "Australia/Adelaide");

        // The city field takes the zone ID's last segment with underscores turned into spaces,
        // e.g. "America/Argentina/Buenos_Aires" gives "Buenos Aires".
        assertEquals("Tokyo", ((EditText) a.findViewById(R.id.cityEdit1)).getText().toString());
        assertEquals("Buenos Aires", ((EditText) a.findViewById(R.id.cityEdit2)).getText().toString());
        assertEquals("Adelaide", ((EditText) a.findViewById(R.id.cityEdit3)).getText().toString());
        assertEquals("America/Argentina/Buenos_Aires", a.zoneIds[1]);

        assertTrue(text(a, R.id.zoneLabel3).startsWith("Adelaide / "));
        assertTrue(text(a, R.id.zoneSubLabel2).endsWith(")"));
    }

    @Test
    public void backAndUpSaveAllThreeSlots() throws Exception {
        SetTimeZoneActivity a = openFromSettings();
        ((Switch) a.findViewById(R.id.zoneSw1)).setChecked(false);
        ((Switch) a.findViewById(R.id.zoneSw3)).setChecked(true);
        choose(a, R.id.zoneSpin2, "Europe/Paris");
        choose(a, R.id.zoneSpin3, "Asia/Kolkata");
        ((EditText) a.findViewById(R.id.cityEdit3)).setText("Mumbai");

        // Back saves and finishes. The keys count slots from 0, so zoneSw1 writes <TZSHOW0> and
        // cityEdit3 writes <TZCN2>.
        a.onBackPressed();

        assertTrue(a.isFinishing());
        // The defaults passed are the opposite of the expected value, so each check proves a value
        // was actually written; slot 1 was never switched on and is stored off.
        assertFalse(prefs.getBoolean("<TZSHOW0>", true));
        assertFalse(prefs.getBoolean("<TZSHOW1>", true));
        assertTrue(prefs.getBoolean("<TZSHOW2>", false));
        assertEquals("America/Los_Angeles", prefs.getString("<TZID0>", null));
        assertEquals("Europe/Paris", prefs.getString("<TZID1>", null));
        assertEquals("Asia/Kolkata", prefs.getString("<TZID2>", null));
        // Slot 0's untouched default city is saved along with the changed slots.
        assertEquals("LA", prefs.getString("<TZCN0>", null));
        assertEquals("Paris", prefs.getString("<TZCN1>", null));
        assertEquals("Mumbai", prefs.getString("<TZCN2>", null));

        // The next start reads the slots back; Up saves them as Back does.
        a = start();
        assertFalse(((Switch) a.findViewById(R.id.zoneSw1)).isChecked());
        assertEquals("Asia/Kolkata", ((Spinner) a.findViewById(R.id.zoneSpin3)).getSelectedItem());
        assertEquals("Mumbai", ((EditText) a.findViewById(R.id.cityEdit3)).getText().toString());
        ((Switch) a.findViewById(R.id.zoneSw2)).setChecked(true);
        ((EditText) a.findViewById(R.id.cityEdit1)).setText("LA");

        // clickMenuItem with android.R.id.home acts as the Up arrow and returns true only if the
        // activity handled it.
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));

        assertTrue(a.isFinishing());
        assertTrue(prefs.getBoolean("<TZSHOW1>", false));
        assertEquals("LA", prefs.getString("<TZCN0>", null));
        assertEquals("Asia/Kolkata", prefs.getString("<TZID2>", null));

        // The digital and hybrid clocks on the main screen show the saved slots.
        prefs.edit().putInt("<CURRENT_CLOCK>", 2).commit();
        // <CURRENT_CLOCK> 2 brings up the digital clock. Slot 0 is switched off, so its line label
        // and zone are empty strings, while slots 1 and 2 give their saved city and zone.
        MyDigiClock digi = Robolectric.buildActivity(ClockView.class).setup().get().findViewById(R.id.digi_clock);
        assertEquals(Arrays.asList("", prefs.getString("<TZCN1>", null), prefs.getString("<TZCN2>", null)),
                Arrays.asList((String[]) field(digi, "lineLabels")));
        assertEquals(Arrays.asList("", "Europe/Paris", "Asia/Kolkata"), Arrays.asList((String[]) field(digi, "lineZoneIds")));
        // Value 3 brings up the hybrid clock; switching slot 0 back on makes it show that slot's
        // city and zone.
        prefs.edit().putInt("<CURRENT_CLOCK>", 3).putBoolean("<TZSHOW0>", true).commit();
        MyHybridClock hybrid = Robolectric.buildActivity(ClockView.class).setup().get().findViewById(R.id.hybrid_clock);
        assertEquals("LA", field(hybrid, "cityName"));
        assertEquals("America/Los_Angeles", field(hybrid, "timeZoneId"));
    }

    /**
     * The clock views expose these values only in private fields. getDeclaredField looks only at
     * the runtime class itself, so a field inherited from a superclass would throw
     * NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void timeAndDayOfAZoneInEachLanguage() {
        ClockFormatter f = new ClockFormatter();
        String zone = "Pacific/Kiritimati";
        ZoneId id = ZoneId.of(zone);
        // Language 0 puts the marker after the time ("3:07 PM"); languages 1 and 2 put it first
        // ("PM 3:07"). Locale.US keeps the marker as AM/PM and the weekday in English.
        Supplier<String> hm = () -> ZonedDateTime.now(id).format(DateTimeFormatter.ofPattern("h:mm", Locale.US));
        Supplier<String> marker = () -> ZonedDateTime.now(id).format(DateTimeFormatter.ofPattern("a", Locale.US));
        assertNow(() -> hm.get() + " " + marker.get(), () -> f.getTimeDisplay(zone, false, 0));
        assertNow(() -> marker.get() + " " + hm.get(), () -> f.getTimeDisplay(zone, false, 1));
        // With true as the second argument, language 2 still gives the 12-hour, marker-first form.
        assertNow(() -> marker.get() + " " + hm.get(), () -> f.getTimeDisplay(zone, true, 2));

        Supplier<String> dow = () -> ZonedDateTime.now(id).format(DateTimeFormatter.ofPattern("EEE", Locale.US));
        Supplier<String> month = () -> ZonedDateTime.now(id).format(DateTimeFormatter.ofPattern("MMM", Locale.US));
        Supplier<Integer> m = () -> ZonedDateTime.now(id).getMonthValue();
        Supplier<Integer> d = () -> ZonedDateTime.now(id).getDayOfMonth();
        // On 5 January, a Wednesday, the three languages give "Wed, Jan 5", "1月5日(Wed)" and "1월
        // 5일(Wed)"; the weekday stays English in all three.
        assertNow(() -> dow.get() + ", " + month.get() + " " + d.get(), () -> f.getDayString(zone, 0));
        assertNow(() -> m.get() + "月" + d.get() + "日(" + dow.get() + ")", () -> f.getDayString(zone, 1));
        assertNow(() -> m.get() + "월 " + d.get() + "일(" + dow.get() + ")", () -> f.getDayString(zone, 2));
        // Kiritimati (UTC+14) and Pago Pago (UTC-11) are always on different days.
        assertNotEquals(f.getDayString("Pacific/Kiritimati", 0), f.getDayString("Pacific/Pago_Pago", 0));
    }
}
