/*
 * Robolectric tests for the talking-clock settings screen: weekday cells and the hourly chime
 * switch, quiet hours, and three timed messages, each with its repeat days, time and text, plus
 * the speak-test buttons. Each test commits starting values into "USER_OPTION", starts the screen,
 * works its views the way a user would, then pauses it; the assertions show that values reach the
 * preferences on pause. pick() drives a TimePickerDialog through its shadow and checks that it
 * opens at the time now shown. setUp grants overlay permission before any screen starts.
 */
package com.zenvifen.clockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowTimePickerDialog;

@RunWith(RobolectricTestRunner.class)
public class SetTalkingClockActivityTest {

    private SharedPreferences prefs;
    private ActivityController<SetTalkingClockActivity> controller;

    @Before
    public void setUp() {
        // Makes Settings.canDrawOverlays report true for every screen started in these tests.
        ShadowSettings.setCanDrawOverlays(true);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
    }

    private SetTalkingClockActivity start() {
        // Keeps the newest controller in the field, so pause() and later lifecycle calls act on
        // the screen most recently started.
        controller = Robolectric.buildActivity(SetTalkingClockActivity.class).setup();
        return controller.get();
    }

    /** Opens the screen as the user does: ClockView's talking-clock button, then the intent it starts. */
    private SetTalkingClockActivity openFromClockView() {
        ClockView clock = Robolectric.buildActivity(ClockView.class).setup().get();
        clock.alarmButton.performClick();
        Intent intent = shadowOf(clock).getNextStartedActivity();
        assertEquals(SetTalkingClockActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the screen from the very intent ClockView started, so whatever that intent
        // carries reaches it.
        controller = Robolectric.buildActivity(SetTalkingClockActivity.class, intent).setup();
        return controller.get();
    }

    private void click(SetTalkingClockActivity a, int id) {
        a.findViewById(id).performClick();
    }

    private String label(SetTalkingClockActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a time label, checks the picker opens at the given time, picks a new one and presses OK. */
    private void pick(SetTalkingClockActivity a, int id, int fromHour, int fromMinute, int hour, int minute) {
        click(a, id);
        // The latest dialog is the one the tap on the label just opened.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog shadow = (ShadowTimePickerDialog) shadowOf(dialog);
        assertEquals(fromHour, shadow.getHourOfDay());
        assertEquals(fromMinute, shadow.getMinute());
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued dialog and callback work run before the caller reads the label.
        ShadowLooper.idleMainLooper();
    }

    private void pause() {
        controller.pause();
    }

    @Test
    public void weekdayCellsToggleAndTheLastOneOffStopsTheHourlyChime() {
        // Days 2, 3, 5 and 6 start switched off, with the hourly chime on.
        prefs.edit().putBoolean("<TKHOUR>", true).putBoolean("<HDAY_2>", false).putBoolean("<HDAY_3>", false)
                .putBoolean("<HDAY_5>", false).putBoolean("<HDAY_6>", false).commit();
        SetTalkingClockActivity a = start();
        Switch hour = a.findViewById(R.id.tkhour_check);
        assertTrue(hour.isChecked());

        // Each click flips its day. The first round turns 5, 6 and 7 on and the second turns them
        // off again, so ic_title_back marks an on cell and ic_title an off one.
        click(a, R.id.hday_5);
        click(a, R.id.hday_6);
        click(a, R.id.hday_7);
        assertEquals(R.drawable.ic_title_back, shadowOf(a.findViewById(R.id.hday_7).getBackground()).getCreatedFromResId());
        click(a, R.id.hday_5);
        click(a, R.id.hday_6);
        click(a, R.id.hday_7);
        assertEquals(R.drawable.ic_title, shadowOf(a.findViewById(R.id.hday_7).getBackground()).getCreatedFromResId());
        assertTrue(hour.isChecked());
        // Day 4 was the only day left: switching it off turns the hourly chime off.
        click(a, R.id.hday_4);
        assertFalse(hour.isChecked());
        hour.performClick();                        // the switch does not stay on without a day
        assertFalse(hour.isChecked());
        // Turning a day back on does not turn the switch back on: "<TKHOUR>" is saved false while
        // "<HDAY_6>" is saved true.
        click(a, R.id.hday_6);
        pause();

        assertFalse(prefs.getBoolean("<TKHOUR>", true));
        assertFalse(prefs.getBoolean("<HDAY_4>", true));
        assertFalse(prefs.getBoolean("<HDAY_5>", true));
        assertTrue(prefs.getBoolean("<HDAY_6>", false));
        assertFalse(prefs.getBoolean("<HDAY_7>", true));
    }

    @Test
    public void repeatDaysOfEachMessageTurnItsSwitchOnAndAreSaved() {
        SetTalkingClockActivity a = start();
        String pkg = a.getPackageName();
        for (int msg = 1; msg <= 3; msg++) {
            // Ids are looked up by name, such as alarm2_check or alarm2_5, so each message's
            // switch and seven day cells are reached in one loop.
            Switch sw = a.findViewById(a.getResources().getIdentifier("alarm" + msg + "_check", "id", pkg));
            assertFalse(sw.isChecked());
            for (int day = 1; day <= 7; day++) {
                int id = a.getResources().getIdentifier("alarm" + msg + "_" + day, "id", pkg);
                click(a, id);
                assertTrue("message " + msg + " day " + day, sw.isChecked());
                assertEquals(R.drawable.ic_title_back, shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId());
            }
            // Unselecting a day never switches the message off.
            click(a, a.getResources().getIdentifier("alarm" + msg + "_" + msg, "id", pkg));
            assertTrue(sw.isChecked());
        }
        pause();

        for (int msg = 1; msg <= 3; msg++) {
            assertTrue(prefs.getBoolean("<TKMSG" + msg + "RPT>", false));
            assertTrue(prefs.getBoolean("<TKMSG" + msg + ">", false));
            for (int day = 1; day <= 7; day++) {
                // The default is the opposite of the expected value, so a missing key fails too;
                // for message 2, day 2 must read false and every other day true.
                assertEquals("message " + msg + " day " + day, day != msg, prefs.getBoolean("<ADAY" + msg + "_" + day + ">", day == msg));
            }
        }
    }

    @Test
    public void quietHoursArePickedShownAndSaved() {
        SetTalkingClockActivity a = start();
        // The start label ends with the separator that leads into the end label.
        assertEquals("10:30 PM \u25BD  ~  ", label(a, R.id.setting_start));
        assertEquals("6:30 AM \u25BD", label(a, R.id.setting_end));

        // The picker opens at the shown 22:30; choosing 23:05 displays "11:05 PM", and hour 0 for
        // the end displays as "12:15 AM".
        pick(a, R.id.setting_start, 22, 30, 23, 5);
        assertEquals("11:05 PM \u25BD  ~  ", label(a, R.id.setting_start));
        pick(a, R.id.setting_end, 6, 30, 0, 15);
        assertEquals("12:15 AM \u25BD", label(a, R.id.setting_end));
        ((CheckBox) a.findViewById(R.id.tkhourno_check)).performClick();
        pause();

        assertTrue(prefs.getBoolean("<TKHOURNO>", false));
        assertEquals(23, prefs.getInt("<TKHOURNOSTARTHOUR>", -1));
        assertEquals(5, prefs.getInt("<TKHOURNOSTARTMIN>", -1));
        assertEquals(0, prefs.getInt("<TKHOURNOENDHOUR>", -1));
        assertEquals(15, prefs.getInt("<TKHOURNOENDMIN>", -1));

        // The next start shows the stored times and opens the pickers there.
        a = start();
        assertEquals("11:05 PM \u25BD  ~  ", label(a, R.id.setting_start));
        pick(a, R.id.setting_end, 0, 15, 12, 0);
        // Hour 12 shows as "12:00 PM".
        assertEquals("12:00 PM \u25BD", label(a, R.id.setting_end));
    }

    @Test
    public void alarmTimesArePickedShownAndSaved() {
        prefs.edit().putInt("<THOUR2>", 7).putInt("<TMIN2>", 45).commit();
        SetTalkingClockActivity a = start();
        // A stored 7:45 is shown as "7:45 AM"; the other two messages open at 6:00 and 18:00
        // because nothing was stored for them.
        assertEquals("7:45 AM \u25BD", label(a, R.id.alarm2_time));

        pick(a, R.id.alarm1_time, 6, 0, 9, 10);
        pick(a, R.id.alarm2_time, 7, 45, 13, 20);
        pick(a, R.id.alarm3_time, 18, 0, 0, 5);
        assertEquals("9:10 AM \u25BD", label(a, R.id.alarm1_time));
        assertEquals("1:20 PM \u25BD", label(a, R.id.alarm2_time));
        assertEquals("12:05 AM \u25BD", label(a, R.id.alarm3_time));
        pause();

        assertEquals(9, prefs.getInt("<THOUR1>", -1));
        assertEquals(10, prefs.getInt("<TMIN1>", -1));
        assertEquals(13, prefs.getInt("<THOUR2>", -1));
        assertEquals(20, prefs.getInt("<TMIN2>", -1));
        assertEquals(0, prefs.getInt("<THOUR3>", -1));
        assertEquals(5, prefs.getInt("<TMIN3>", -1));
    }

    @Test
    public void messageFieldsKeepTheMessagesInStepAndAnEmptyOneIsSavedSwitchedOff() {
        prefs.edit().putString("<TMSG2>", "Lunch").putBoolean("<TKMSG1>", true).putBoolean("<TKMSG3>", true).commit();
        SetTalkingClockActivity a = start();
        EditText edit1 = a.findViewById(R.id.alarm1_message_edit);
        EditText edit2 = a.findViewById(R.id.alarm2_message_edit);
        EditText edit3 = a.findViewById(R.id.alarm3_message_edit);
        // No "<TMSG1>" is stored, so the first field shows the default message text.
        assertEquals(a.getString(R.string.setting_message_default), edit1.getText().toString());
        assertEquals("Lunch", edit2.getText().toString());

        edit1.setText("Stretch");
        edit2.append(" time");
        edit3.setText("");
        // The fields message1 to message3 follow the edit boxes as the text changes, before any
        // pause.
        assertEquals("Stretch", a.message1);
        assertEquals("Lunch time", a.message2);
        assertEquals("", a.message3);
        pause();

        assertEquals("Stretch", prefs.getString("<TMSG1>", null));
        assertEquals("Lunch time", prefs.getString("<TMSG2>", null));
        // The empty message is saved as "" and its "<TKMSG3>" switch as false, though it was
        // stored true; "<TKMSG1>" with its text stays on.
        assertEquals("", prefs.getString("<TMSG3>", null));
        assertTrue(prefs.getBoolean("<TKMSG1>", false));
        assertFalse(prefs.getBoolean("<TKMSG3>", true));
    }

    @Test
    public void speakButtonSpeaksTheMessageOnceTheEngineHasAUsableLanguage() {
        // Makes the default locale available so the speak test passes the language check.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        SetTalkingClockActivity a = start();
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ((EditText) a.findViewById(R.id.alarm2_message_edit)).setText("Meeting now");

        click(a, R.id.alarm2_test);

        assertEquals("Meeting now", shadowOf(a.tts).getLastSpokenText());
        // Speaking with a usable language shows no warning dialog.
        assertNull(ShadowDialog.getLatestDialog());
        click(a, R.id.alarm3_test);
        // Nothing is stored for message 3, so its field and the spoken text are the default
        // message.
        assertEquals(a.getString(R.string.setting_message_default), shadowOf(a.tts).getLastSpokenText());

        // After a pause and resume the engine and the sound work again.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media player created from here on is collected, and each source gets a 500 ms
        // length.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(a, R.id.alarm2_test);
        // A released player refuses further calls.
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.pause().resume();
        // After resume, the test calls the init listener again before any speech is tried.
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(a, R.id.alarm2_test);
        assertEquals("Meeting now", shadowOf(a.tts).getLastSpokenText());
        // Exactly one new player was created after the resume, and it is playing.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void speakButtonWarnsWhenTheEngineHasNoUsableLanguage() {
        // No language is marked available, so the speak button cannot speak.
        SetTalkingClockActivity a = start();
        shadowOf(a.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        click(a, R.id.alarm1_test);

        assertNull(shadowOf(a.tts).getLastSpokenText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The warning is an AlertDialog whose title is the tts_not_installed string.
        assertEquals(a.getString(R.string.tts_not_installed), shadowOf((AlertDialog) dialog).getTitle().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK and running the looper closes the warning.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void opensFromClockViewWithTheStoredValuesAndLeavingStoresEveryKey() {
        // Only some keys are stored; the rest must come back as the screen's own defaults once it
        // is left.
        prefs.edit().putBoolean("<TKHOUR>", false).putBoolean("<TKHOURNO>", true).putBoolean("<HDAY_1>", true)
                .putBoolean("<ADAY3_5>", true).putBoolean("<TKMSG3>", true).putInt("<THOUR3>", 12).putInt("<TMIN3>", 7)
                .putString("<TMSG3>", "Tea").putInt("<TKHOURNOSTARTHOUR>", 21).putInt("<TKHOURNOSTARTMIN>", 0).commit();
        SetTalkingClockActivity a = openFromClockView();
        assertFalse(((Switch) a.findViewById(R.id.tkhour_check)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.tkhourno_check)).isChecked());
        assertTrue(((Switch) a.findViewById(R.id.alarm3_check)).isChecked());
        // cellshape_on marks a selected day cell and cellshape an unselected one.
        assertEquals(R.drawable.cellshape_on, shadowOf(a.findViewById(R.id.hday_1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.cellshape, shadowOf(a.findViewById(R.id.hday_7).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.cellshape_on, shadowOf(a.findViewById(R.id.alarm3_5).getBackground()).getCreatedFromResId());
        // A stored start of 21:00 shows as "9:00 PM", and 12:07 shows as "12:07 PM".
        assertEquals("9:00 PM \u25BD  ~  ", label(a, R.id.setting_start));
        assertEquals("12:07 PM \u25BD", label(a, R.id.alarm3_time));
        assertEquals("Tea", label(a, R.id.alarm3_message_edit));

        // Back, then teardown down to destroy, runs the save path as a user leaving the screen
        // would.
        a.onBackPressed();
        controller.pause().stop().destroy();

        String[] keys = {"<TKHOUR>", "<TKHOURNO>", "<TKHOURNOSTARTHOUR>", "<TKHOURNOSTARTMIN>", "<TKHOURNOENDHOUR>",
                "<TKHOURNOENDMIN>", "<TKMSG1RPT>", "<TKMSG2RPT>", "<TKMSG3RPT>", "<TKMSG1>", "<TKMSG2>", "<TKMSG3>",
                "<THOUR1>", "<TMIN1>", "<TMSG1>", "<THOUR2>", "<TMIN2>", "<TMSG2>", "<THOUR3>", "<TMIN3>", "<TMSG3>"};
        for (String key : keys) {
            // Every key must exist after leaving, even the ones that were never stored.
            assertTrue(key, prefs.contains(key));
        }
        for (int day = 1; day <= 7; day++) {
            assertTrue(prefs.contains("<HDAY_" + day + ">"));
            for (int msg = 1; msg <= 3; msg++) {
                assertTrue(prefs.contains("<ADAY" + msg + "_" + day + ">"));
            }
        }
        // Stored values come back unchanged, the rest as the defaults the screen showed.
        assertFalse(prefs.getBoolean("<TKHOUR>", true));
        assertTrue(prefs.getBoolean("<TKHOURNO>", false));
        assertTrue(prefs.getBoolean("<HDAY_1>", false));
        // "<HDAY_2>" was never stored, yet it is saved as true, the value the screen showed.
        assertTrue(prefs.getBoolean("<HDAY_2>", false));
        // Message 3 had day 5 selected, so its repeat flag is saved as true, while message 2 had
        // no day and is saved as false.
        assertTrue(prefs.getBoolean("<TKMSG3RPT>", false));
        assertFalse(prefs.getBoolean("<TKMSG2RPT>", true));
        assertEquals(21, prefs.getInt("<TKHOURNOSTARTHOUR>", -1));
        // The end minute was never stored and is saved as 30, with the first message's hour saved
        // as 6.
        assertEquals(30, prefs.getInt("<TKHOURNOENDMIN>", -1));
        assertEquals(7, prefs.getInt("<TMIN3>", -1));
        assertEquals(6, prefs.getInt("<THOUR1>", -1));
        assertEquals("Tea", prefs.getString("<TMSG3>", null));
        assertEquals(a.getString(R.string.setting_message_default), prefs.getString("<TMSG1>", null));
    }
}
