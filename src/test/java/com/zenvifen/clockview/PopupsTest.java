/*
 * Robolectric tests for the calendar popup and the voice alarm popup, built on shared helpers from
 * ClockServiceTest. The calendar tests compare the month title and the column of day 1 in the
 * first grid row with a Calendar moved in step with each button press. The alarm tests choose the
 * stored message by its index, send minute ticks, and count what the text-to-speech shadow spoke
 * and which media players were created. The JVM default time zone is saved when each test instance
 * is built and restored afterwards, so a change made in one test cannot reach the next.
 */
package com.zenvifen.clockview;

import static com.zenvifen.clockview.ClockServiceTest.at;
import static com.zenvifen.clockview.ClockServiceTest.idle;
import static com.zenvifen.clockview.ClockServiceTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    static void tick() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The tick reaches receivers only when the looper runs.
        idle();
    }

    /** The month title and the column of day 1 in the first grid row. */
    static String shown(MyCalendarView v) {
        // Child 0 is the month title and child 2 is the first row of day cells; the loop counts
        // the cells before the one that reads "1".
        LinearLayout firstRow = (LinearLayout) v.getChildAt(2);
        int col = 0;
        while (!"1".equals(((TextView) firstRow.getChildAt(col)).getText().toString())) col++;
        return ((TextView) v.getChildAt(0)).getText() + " col " + col;
    }

    static String expected(Calendar c) {
        // Sunday gives column 0; for example, a month whose first day is a Wednesday (DAY_OF_WEEK
        // 4) expects "col 3".
        return new SimpleDateFormat("yyyy-MM").format(c.getTime()) + " col " + (c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    @Test
    public void calendarShowsThisMonthAndPagesAcrossTheYearBothWays() {
        at(Calendar.MONDAY, 12, 0); // midday: the month cannot turn while the test runs
        CalendarPopup popup = Robolectric.buildActivity(CalendarPopup.class).setup().get();
        MyCalendarView view = popup.findViewById(R.id.calendar_layout);
        Calendar month = Calendar.getInstance();
        // Moving to day 1 makes DAY_OF_WEEK give the column where the month starts.
        month.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(expected(month), shown(view));
        // Thirteen months back always crosses a January.
        for (int i = 0; i < 13; i++) {
            popup.findViewById(R.id.previous_month_btn).performClick();
            month.add(Calendar.MONTH, -1);
            assertEquals(expected(month), shown(view));
        }
        // Twenty-six forward, with the right and the centre button, cross December twice.
        for (int i = 0; i < 26; i++) {
            // Clicks with i equal to 0, 3, 6 and so on up to 24 use the centre button (9 of the
            // 26), and every click moves forward one month.
            popup.findViewById(i % 3 == 0 ? R.id.center_button : R.id.next_month_btn).performClick();
            month.add(Calendar.MONTH, 1);
            assertEquals(expected(month), shown(view));
        }
    }

    @Test
    public void calendarTimeLineChangesOnTheMinuteTick() {
        at(Calendar.MONDAY, 3, 4);
        CalendarPopup popup = Robolectric.buildActivity(CalendarPopup.class).setup().get();
        TextView time = popup.findViewById(R.id.time_text);
        assertEquals("3:04 AM", time.getText().toString());
        at(Calendar.MONDAY, 15, 5);
        tick();
        // Hour 15 shows as "3:05 PM", so the popup uses a 12-hour format and updates its time text
        // on the tick.
        assertEquals("3:05 PM", time.getText().toString());
    }

    @Test
    public void alarmPopupShowsTheStoredMessage() {
        prefs("USER_OPTION", "<TMSG1>", "Stretch", "<TMSG2>", "Water the plants", "<TMSG3>", "Call home");
        String[] messages = { "Stretch", "Water the plants", "Call home" };
        // The stored index picks the matching "<TMSGn>"; for example an index of 2 shows "Water
        // the plants".
        for (int idx = 1; idx <= 3; idx++) {
            prefs("USER_OPTION", "<VoiceAlarmMsgIdx>", idx);
            VoiceAlarmPopup popup = Robolectric.buildActivity(VoiceAlarmPopup.class).setup().get();
            assertEquals(messages[idx - 1], ((TextView) popup.findViewById(R.id.messageTextView)).getText().toString());
            assertEquals("Press to close", ((TextView) popup.findViewById(R.id.pressTextView)).getText().toString());
        }
    }

    @Test
    public void alarmPopupSpeaksOnFiveTicksThenStopsAndClosesOnItsButton() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each media source gets a 500 ms length so the shadow players can be prepared and played,
        // and every player created is collected for counting.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Marks the device locale as available so the engine's language check passes.
        ShadowTextToSpeech.addLanguageAvailability(RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        prefs("USER_OPTION", "<VoiceAlarmMsgIdx>", 2, "<TMSG2>", "Water the plants");
        at(Calendar.MONDAY, 9, 30);
        VoiceAlarmPopup popup = Robolectric.buildActivity(VoiceAlarmPopup.class).setup().get();
        TextToSpeech tts = popup.ttsEngine;
        // The engine counts as ready only once the test calls its init listener with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(popup.blinkButton.getAnimation() != null);

        // The six ticks fall at 9:31 to 9:36, but only the first five speak, so the tick at 9:36
        // finds the alarm already ended.
        for (int i = 0; i < 6; i++) {
            at(Calendar.MONDAY, 9, 31 + i);
            tick();
        }
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals(5, spoken.size());
        // Each spoken line is the time, the greeting, then the stored message.
        assertEquals("9:31 Good morning., Water the plants", spoken.get(0));
        assertEquals("9:35 Good morning., Water the plants", spoken.get(4));
        int sounds = 0;
        // Counts only the players whose source is R.raw.alarm: one sound for each spoken tick.
        for (ShadowMediaPlayer p : players) if (p.getSourceResId() == R.raw.alarm) sounds++;
        assertEquals(5, sounds);
        assertFalse(popup.alarmShown);
        // Once the alarm ends, alarmShown is false and the blink animation is cleared.
        assertNull(popup.blinkButton.getAnimation());

        popup.blinkButton.performClick();
        assertTrue(popup.isFinishing());
    }
}
