/*
 * Popup activity for a voice alarm. While resumed, it wakes and unlocks the screen, shows the
 * message chosen in settings, blinks a button and prepares a TextToSpeech engine. onResume reads
 * "<VoiceAlarmMsgIdx>" to pick one of three stored messages, starts the blink animation, creates
 * the engine and registers a time-tick receiver on the application context. onPause undoes that
 * work: it clears the screen flags and the animation, unregisters the receiver and shuts the
 * engine down, so each resume builds a fresh engine.
 */
package com.zenvifen.clockview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.viktor.rmb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceAlarmPopup extends Activity 
{
	TextToSpeech ttsEngine;
	
	private Animation fadeAnimation;
	Button blinkButton;	
	
	private final int displaySeconds = 5;	
	int playCount = 0;
	String messageText = "";
	
	boolean ttsReady = false;
	
	boolean alarmShown = false;
	
	/**
	 * Read in onResume: 1, 2 and 3 select "<TMSG1>" to "<TMSG3>"; any other stored value leaves
	 * messageText as it was.
	 */
	private int messageIndex = 1;
	
	/**
	 * Holds at most one player: playAlarmSound releases the previous one before creating the next,
	 * and onDestroy releases the last.
	 */
	private MediaPlayer player = null;
	
	String lastMinuteStamp = "";
	String currentMinuteStamp = "";

	/**
	 * Ensures onPause unregisters only a receiver that onResume registered; unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Created once per activity instance. It is registered on the application context rather than
	 * on the activity, so it must be unregistered explicitly, which onPause does.
	 */
	private BroadcastReceiver timeTickReceiver = new VoiceAlarmTickReceiver(this);

	public VoiceAlarmPopup()
	{
	}
	
	/**
	 * Returns 1 for "ja", 2 for "ko" and 0 for any other language of the app's locale.
	 */
	public int getLanguageIndex() 
	{
        int langIndex = 0;
        String language = this.getApplicationContext().getResources().getConfiguration().locale.getLanguage();
        
        if (language.equals("ja"))
        {
            langIndex = 1;
        }
        else if(language.equals("ko"))
        {
            langIndex = 2;
        }
        
        return langIndex;
    }
	
	/**
	 * Formats the current time with the given SimpleDateFormat pattern in the default locale; for
	 * example, "HH:mm" at 7:05 pm gives "19:05".
	 */
	public String formatDate(String dateFormat)
	{
		Date nowDate = new Date();
        Locale locale = Locale.getDefault();
	    SimpleDateFormat sdfDateFormat = new SimpleDateFormat(dateFormat, locale);
		
	    return sdfDateFormat.format(nowDate);
	}	
	
    /**
     * Turning off clears all four flags, so once paused the popup no longer keeps the screen on,
     * shows over the lock screen or dismisses the keyguard.
     */
    public void setScreenOn(boolean bOn)
	{
		if (bOn)
			getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); 
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
 	}
	        		
    /**
     * Stops and releases any current player before MediaPlayer.create builds a new one for
     * R.raw.alarm, which plays once without looping. create returns null on failure, hence the
     * check before starting.
     */
    public void playAlarmSound()
    {
    	try
    	{	
        	if (player != null)
        	{
        		player.stop();
        		player.release();
        	}
        	
    	    player = MediaPlayer.create(getBaseContext(), R.raw.alarm);
	       	
	        if (player != null)
	        {
	    	    player.setLooping(false);
	            player.start();
	        }
    	}
        catch (UnsupportedOperationException e)
        {}
        catch (IllegalStateException e)
        {}
        catch (RuntimeException e)
        {}
        catch (Exception e)
        {}
    }
	
    /**
     * The engine initialises asynchronously, and VoiceAlarmTtsInitListener is called when setup
     * completes. Until then, ttsEngine may be set while speech is not yet usable.
     */
    public void initTts()
    {
    	try
        {
    		ttsEngine = new TextToSpeech (this,
                     new VoiceAlarmTtsInitListener(this));
        }
        catch (UnsupportedOperationException e)
        {}
        catch (IllegalStateException e)
        {}
        catch (IllegalArgumentException e)
        {}
        catch (OutOfMemoryError e)
        {}
        catch (NullPointerException e)
        {}
        catch (RuntimeException e)
        {}
        catch (Exception e)
        {}
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		setContentView(R.layout.voice_alarm_popup);
		
		// setFinishOnTouchOutside exists only from API 11, hence the version check; with false,
		// touches outside the popup do not close it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{
		    setFinishOnTouchOutside(false);
		}

		// Transparent window background, so only the layout's own views are drawn over whatever
		// lies behind the popup.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);		
	}
    
    @Override
	protected void onDestroy() 
	{		
    	ViewCleaner.releaseView(getWindow().getDecorView());
		// Null when playAlarmSound never ran or create failed; otherwise this releases the last
		// player.
		if (player != null)
		{
			player.release();
		}
		
		super.onDestroy();
	}    
    
    @Override
	protected void onPause() 
	{
		setScreenOn(false);
				
		// blinkButton is assigned in onResume, which runs before any onPause.
		blinkButton.clearAnimation();
	
		if (receiverRegistered)
		{
			if (timeTickReceiver != null)
			{
				getApplicationContext().unregisterReceiver(timeTickReceiver);
				receiverRegistered = false;
			}
		}
		
		// Shut down on every pause and recreated by initTts on the next resume; the field is
		// nulled so nothing uses the dead engine.
		if (ttsEngine != null)
		{
			ttsEngine.shutdown();
			ttsEngine = null;
		}

		super.onPause(); 	
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		setScreenOn(true);
		
		SharedPreferences prefs = this.getApplicationContext()
                                      .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		
		// Defaults to 1, so the first message slot is used when nothing is saved.
		messageIndex = prefs.getInt("<VoiceAlarmMsgIdx>", 1);		
		
		switch (messageIndex)
		{
		    case 1:
			    messageText = prefs.getString("<TMSG1>", "");
			    break;
			    
		    case 2:
		    	messageText = prefs.getString("<TMSG2>", "");
			    break;
			    
		    case 3:
		    	messageText = prefs.getString("<TMSG3>", "");
			    break;
		}
		
		// Press the touchable label
		TextView tvPressLabel = (TextView) findViewById(R.id.pressTextView);
		tvPressLabel.setText(this.getString(2131296410));
		tvPressLabel.setPaintFlags(tvPressLabel.getPaintFlags() |
				Paint.UNDERLINE_TEXT_FLAG);		    				

		TextView tvMessage = (TextView) findViewById(R.id.messageTextView);
		tvMessage.setText(messageText);		
		
		blinkButton = (Button) findViewById(R.id.blinkButton);	
		
		// Fades from fully opaque to transparent in 500 ms and then reverses, repeating without
		// end, so one full blink takes one second.
		fadeAnimation = new AlphaAnimation(1, 0);
		fadeAnimation.setDuration(500);
		fadeAnimation.setInterpolator(new LinearInterpolator());
		fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        blinkButton.startAnimation(fadeAnimation);
        
        // Runs on each resume, after onPause has shut the previous engine down.
        initTts();

		alarmShown = true;
        
        blinkButton.setOnClickListener(new VoiceAlarmCloseListener(this));

        // Prevents a second registration if onResume runs again without a matching onPause.
        if (!receiverRegistered)
        {
            // ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in
            // code, which is why it is registered here.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
	
            getApplicationContext().registerReceiver(timeTickReceiver, intentFilter);
            receiverRegistered = true;
        }
	}
}
