/*
 * Shows a full-screen, title-less popup with the current month in a MyCalendarView and a 12-hour
 * clock line, keeping the screen awake while it is visible. Setup happens in onResume rather than
 * onCreate. Each resume looks up the views, resets the calendar to today's month, draws the clock
 * and registers a TickReceiver for the per-minute time broadcast. onPause unregisters that
 * receiver and drops the keep-awake flag, and receiverRegistered keeps register and unregister
 * paired so neither runs twice.
 */
package com.zenvifen.clockview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.viktor.rmb.R;

import java.util.Calendar;

public class CalendarPopup extends Activity
{
    /**
     * This is true only between registration in onResume and unregistration in onPause. Both calls
     * go through the application context, which must be the same context for the unregister to
     * succeed.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver tickReceiver = new TickReceiver(this);

    /**
     * These are assigned in onResume, so they are still null if the activity is destroyed before
     * it first resumes.
     */
    private ImageView leftButton;
    private ImageView centerButton;
    private ImageView rightButton;

    Calendar calendar;
    MyCalendarView calendarView;
    int year;
    int month;
    ClockFormatter formatter = new ClockFormatter();

    /**
     * Holds 0, 1 or 2 from getLanguageCode and is re-read on each resume. It decides whether the
     * AM/PM marker goes before or after the time.
     */
    int languageType = 0;

    String prefix = "";
    String suffix = "";

    TextView timeText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 타이틀바 없애기

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.calendar_popup);

        // A transparent window background means only the layout's own drawing is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onDestroy()
    {
        // Catching NullPointerException covers the case where onResume never ran and the button
        // fields are still null.
        try
        {
            this.leftButton.setImageDrawable(null);
            this.centerButton.setImageDrawable(null);
            this.rightButton.setImageDrawable(null);
        }
        catch(OutOfMemoryError me) {}
        catch(IllegalArgumentException iea) {}
        catch(NullPointerException npe) {}
        catch(Exception e) {}

        ViewCleaner.releaseView(getWindow().getDecorView());

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        setKeepScreenOn(false);

        if(receiverRegistered && tickReceiver != null)
        {
            getApplicationContext().unregisterReceiver(tickReceiver);
            receiverRegistered = false;
        }

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        setKeepScreenOn(true);

        setImmersiveMode();

        languageType = getLanguageCode();

        calendarView = (MyCalendarView)findViewById(R.id.calendar_layout);

	    // Calendar.MONTH is zero-based, so March is passed as 2. Because this runs on every
	    // resume, returning to the popup always jumps back to the current month.
	    calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);

        calendarView.showMonth(year, month);

        leftButton = (ImageView)findViewById(R.id.previous_month_btn);
        centerButton = (ImageView)findViewById(R.id.center_button);
        rightButton = (ImageView)findViewById(R.id.next_month_btn);

        timeText = (TextView)findViewById(R.id.time_text);

        // Draws the time immediately, because the tick broadcast only arrives at the next minute
        // boundary.
        updateClock();

        // 시간을 1분마다 업데이트하기 위해 리시버 등록

        if(!receiverRegistered)
        {
            // ACTION_TIME_TICK can only be received by a receiver registered in code, not by one
            // declared in the manifest.
            getApplicationContext().registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            receiverRegistered = true;
        }

        // A new listener is attached on every resume and replaces the previous one. Each listener
        // receives this activity.
        leftButton.setOnClickListener(new PrevMonthListener(this));
        centerButton.setOnClickListener(new NextMonthListener(this));
        rightButton.setOnClickListener(new NextMonthListener(this));
    }

    // 뒤로 가기 버튼

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        finish();
    }

    /**
     * Reapplied on every resume. With the sticky immersive flag, a swipe shows the bars briefly
     * before they hide again.
     */
    private void setImmersiveMode( )
    {
        // 스테이터스바, 네비게이션 바 감추기
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
    }

    /**
     * Always uses a 12-hour format. For Japanese or Korean (languageType > 0) the marker leads, as
     * in "PM 3:07", and otherwise it trails, as in "3:07 PM".
     */
    public void updateClock()
    {
        String hourText = formatter.formatNow("h:mm");

        String ampmText = formatter.formatNow("aa");

        if(languageType > 0)
            timeText.setText(ampmText + " " + hourText);
        else
            timeText.setText(hourText + " " + ampmText);
    }

    /**
     * true adds the keep-awake, show-when-locked, turn-screen-on and dismiss-keyguard flags. false
     * clears only keep-awake, so the other three stay on the window.
     */
    public void setKeepScreenOn(boolean bAwake)
    {
        if(bAwake)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            );
        }
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Uses the same mapping as the widgets' static helpers (ja → 1, ko → 2, else 0), but reads it
     * from the application context's configuration.
     */
    public int getLanguageCode()
    {
        String displayLanguage = this.getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        if(displayLanguage.equals("ja"))
            return 1;
        else if(displayLanguage.equals("ko"))
            return 2;

        return 0;
    }
}
