/*
 * Settings screen for a talking clock. It holds an on/off switch, a quiet period with a start and
 * end time, and seven day cells, plus three spoken messages that each have a time, seven day
 * cells, an enable switch and a text. onCreate reads everything from the private "USER_OPTION"
 * preferences, paints the day cells and formats the times as 12-hour labels. It then attaches
 * separate listener and watcher objects built with this activity. onPause releases the media
 * player and speech engine and writes every value back under the same keys, and onResume rebuilds
 * the speech engine and asks for overlay permission.
 */
package com.zenvifen.clockview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

/**
 * Fields have package access. Listener and watcher classes in the same package, each built with
 * this activity, can therefore reach them. Whatever the fields hold when onPause runs is what gets
 * saved.
 */
public class SetTalkingClockActivity extends Activity{
	
	/**
	 * Test buttons for the three message rows. onPause clears any running animation on all three.
	 */
	Button soundButton1;
	Button soundButton2;
	Button soundButton3;
	/**
	 * Set in onCreate from getLanguageIndex. Any value above 0 puts the am or pm word before the
	 * time in every label, and 0 puts it after.
	 */
	int languageIndex = 0;
	TextView quietStartLabel;
	TextView quietEndLabel;
	EditText messageInput1;
	EditText messageInput2;
	EditText messageInput3;
	/**
	 * Created by initTextToSpeech, then shut down and set to null in onPause, so it is null
	 * between a pause and the next resume. It also stays null if construction threw.
	 */
	TextToSpeech tts;
	
	/**
	 * Quiet-period check box. Its state is loaded from and saved to the "<TKHOURNO>" key.
	 */
	private CheckBox quietHourCheck;
	
	/**
	 * Quiet-period bounds in 24-hour form, as the label formatting in onCreate reads them.
	 * onCreate overwrites these initial values with the stored ones before anything is shown.
	 */
	int quietStartHour = 22;
	int quietStartMinute = 0;
	int quietEndHour = 6;
	int quietEndMinute = 0;
	
	/**
	 * Message texts, where empty means no text was stored. onCreate loads them and onPause
	 * replaces them with the edit-field contents before saving.
	 */
	String message1 = "";
	String message2 = "";
	String message3 = "";
	/**
	 * Holds at most one player at a time. playSound releases the previous one before creating
	 * another, and onPause releases it and resets this to null.
	 */
	private MediaPlayer mediaPlayer = null;
	
	/**
	 * Uses the language of the resources' configuration locale rather than Locale.getDefault. For
	 * example, a configuration locale of ko_KR gives "ko" and returns 2, "ja" returns 1, and any
	 * other language returns 0.
	 */
	public int getLanguageIndex() {
		String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		return language.equals("ja") ? 1 : language.equals("ko") ? 2 : 0;
	}
	
	/**
	 * Called with true from onResume and false from onPause. Turning it on adds four window flags
	 * so the screen stays on and the window can show over the keyguard. Turning it off clears only
	 * FLAG_KEEP_SCREEN_ON, so the other three flags stay on the window.
	 */
	public void setKeepScreenOn(boolean keepon)
	{
		if(keepon)
		{
			getWindow().addFlags(
	                  	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
			            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
			            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}		
	}
	
	/**
	 * Plays the raw alarm resource once, without looping.
	 */
	public void playSound() {
		
		// Any exception while stopping, releasing or creating is caught and ignored, so a failure
		// just means no sound plays.
		try{
	        // Stopping and releasing the earlier player first means a second tap does not overlap
	        // the first clip and does not leave an unreleased player behind.
	        if(this.mediaPlayer != null) {      
	        	mediaPlayer.stop();
	        	mediaPlayer.release();
	        }

	        // MediaPlayer.create returns null when the resource cannot be prepared, hence the null
	        // check. The new player stays in the field until the next call or onPause releases it.
	        mediaPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.alarm);

	        if(mediaPlayer != null) {
	            mediaPlayer.setLooping(false);
	            mediaPlayer.start();
	        }
		}catch(UnsupportedOperationException ue){
		}catch(IllegalStateException ise){
		}catch(RuntimeException re){
		}catch(Exception e){
		}
	}
	
	/**
	 * Construction only starts the engine. Initialisation ends later, when the listener receives
	 * SUCCESS or an error status.
	 */
	public void initTextToSpeech()
	 {
		 // Construction failures, including OutOfMemoryError, are caught and ignored. The tts
		 // field is then left null, so the null check in onResume creates it again.
		 try{
			 tts = new TextToSpeech(this,
			 new TextToSpeech.OnInitListener() {
				 	@Override
					 public void onInit(int status) {
						 // The language is switched to the default locale only on success, and
						 // only when isLanguageAvailable reports at least LANG_AVAILABLE.
						 // Otherwise the engine keeps its own language.
						 if (status == TextToSpeech.SUCCESS) {
							 Locale locale = Locale.getDefault();
							 if (tts.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE)
								 tts.setLanguage(locale);
						 }
						 // TtsInitListener runs for every status, success or failure, and only
						 // after the locale step above.
						 new TtsInitListener(SetTalkingClockActivity.this).onInit(status);
					 }
				 }
			 );
		 }catch(UnsupportedOperationException ue){
		 }catch(IllegalStateException ise){
		 }catch(IllegalArgumentException iae){
		 }catch(OutOfMemoryError oe){
		 }catch(NullPointerException np){
		 }catch(RuntimeException re){
		 }catch(Exception e){
		 }
	 }
			
	/**
	 * The only request code handled is 2124, the one onResume uses to open the overlay-permission
	 * settings page. Other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode)
		{
			case 2124:
				try{
					super.onActivityResult(requestCode, resultCode, intent );
					// Returning from settings without the overlay permission closes this screen.
					// Errors from the check are caught and ignored.
					if (!Settings.canDrawOverlays(this))
						finish();
				}catch(NullPointerException np){
				}catch(UnsupportedOperationException ue){
				}catch(RuntimeException re){
				}catch(Exception e){
				}
				break;
		}
	}
	 
	/**
	 * Finishes explicitly after the default back handling. The action-bar up arrow reaches this
	 * method through onOptionsItemSelected.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	 
	/**
	 * The layout must be set before any findViewById call. The stored values are loaded before the
	 * labels are formatted and before the text watchers are added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// getActionBar returns null when the theme has no action bar, hence the check. The up
		// arrow enabled here is handled in onOptionsItemSelected.
		final ActionBar actionBar = getActionBar();
		if ( actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.option_talkclock);
			actionBar.setSubtitle(R.string.desc_talkclock);
		}
		
		setContentView(R.layout.activity_talkingclock);
		
		languageIndex = getLanguageIndex();
		// Every stored value comes from the private "USER_OPTION" file. onPause writes back to the
		// same file with the same keys, so any key renamed here must be renamed there too.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);

		quietStartLabel = (TextView)findViewById(R.id.setting_start);
		quietEndLabel = (TextView)findViewById(R.id.setting_end);
		
		alarm1TimeLabel = (TextView)findViewById(R.id.alarm1_time);
		alarm2TimeLabel = (TextView)findViewById(R.id.alarm2_time);
		alarm3TimeLabel = (TextView)findViewById(R.id.alarm3_time);
		
		hourSwitch = (Switch)findViewById(R.id.tkhour_check);
		quietHourCheck = (CheckBox)findViewById(R.id.tkhourno_check);
		message1Switch = (Switch)findViewById(R.id.alarm1_check);
		message2Switch = (Switch)findViewById(R.id.alarm2_check);
		message3Switch = (Switch)findViewById(R.id.alarm3_check);
		
		weekdayView1 = (TextView)findViewById(R.id.hday_1);
		weekdayView2 = (TextView)findViewById(R.id.hday_2);
		weekdayView3 = (TextView)findViewById(R.id.hday_3);
		weekdayView4 = (TextView)findViewById(R.id.hday_4);
		weekdayView5 = (TextView)findViewById(R.id.hday_5);
		weekdayView6 = (TextView)findViewById(R.id.hday_6);
		weekdayView7 = (TextView)findViewById(R.id.hday_7);
		
		// Slot 0 of each flag array is unused and slots 1 to 7 match the seven cells. With nothing
		// stored, cells 2 to 6 start on and cells 1 and 7 start off.
		weekdayFlags[1] = prefs.getBoolean("<HDAY_1>", false);
		weekdayFlags[2] = prefs.getBoolean("<HDAY_2>", true);
		weekdayFlags[3] = prefs.getBoolean("<HDAY_3>", true);
		weekdayFlags[4] = prefs.getBoolean("<HDAY_4>", true);
		weekdayFlags[5] = prefs.getBoolean("<HDAY_5>", true);
		weekdayFlags[6] = prefs.getBoolean("<HDAY_6>", true);
		weekdayFlags[7] = prefs.getBoolean("<HDAY_7>", false);

		// Each cell's background mirrors its flag: cellshape_on when set and cellshape when clear.
		if(weekdayFlags[1])
			weekdayView1.setBackgroundResource(R.drawable.cellshape_on);
		else
			weekdayView1.setBackgroundResource(R.drawable.cellshape);
		if(weekdayFlags[2])
			weekdayView2.setBackgroundResource(R.drawable.cellshape_on);
		else
			weekdayView2.setBackgroundResource(R.drawable.cellshape);
		if(weekdayFlags[3])
			weekdayView3.setBackgroundResource(R.drawable.cellshape_on);
		else
			weekdayView3.setBackgroundResource(R.drawable.cellshape);
		if(weekdayFlags[4])
			weekdayView4.setBackgroundResource(R.drawable.cellshape_on);
		else
			weekdayView4.setBackgroundResource(R.drawable.cellshape);
		if(weekdayFlags[5])
			weekdayView5.setBackgroundResource(R.drawable.cellshape_on);
		else
			weekdayView5.setBackgroundResource(R.drawable.cellshape);
		if(weekdayFlags[6])
			weekdayView6.setBackgroundResource(R.drawable.cellshape_on);
		else
			weekdayView6.setBackgroundResource(R.drawable.cellshape);
		if(weekdayFlags[7])
			weekdayView7.setBackgroundResource(R.drawable.cellshape_on);
		else
			weekdayView7.setBackgroundResource(R.drawable.cellshape);
		
		alarm1DayView1 = (TextView)findViewById(R.id.alarm1_1);
		alarm1DayView2 = (TextView)findViewById(R.id.alarm1_2);
		alarm1DayView3 = (TextView)findViewById(R.id.alarm1_3);
		alarm1DayView4 = (TextView)findViewById(R.id.alarm1_4);
		alarm1DayView5 = (TextView)findViewById(R.id.alarm1_5);
		alarm1DayView6 = (TextView)findViewById(R.id.alarm1_6);
		alarm1DayView7 = (TextView)findViewById(R.id.alarm1_7);
		
		alarm2DayView1 = (TextView)findViewById(R.id.alarm2_1);
		alarm2DayView2 = (TextView)findViewById(R.id.alarm2_2);
		alarm2DayView3 = (TextView)findViewById(R.id.alarm2_3);
		alarm2DayView4 = (TextView)findViewById(R.id.alarm2_4);
		alarm2DayView5 = (TextView)findViewById(R.id.alarm2_5);
		alarm2DayView6 = (TextView)findViewById(R.id.alarm2_6);
		alarm2DayView7 = (TextView)findViewById(R.id.alarm2_7);
		
		alarm3DayView1 = (TextView)findViewById(R.id.alarm3_1);
		alarm3DayView2 = (TextView)findViewById(R.id.alarm3_2);
		alarm3DayView3 = (TextView)findViewById(R.id.alarm3_3);
		alarm3DayView4 = (TextView)findViewById(R.id.alarm3_4);
		alarm3DayView5 = (TextView)findViewById(R.id.alarm3_5);
		alarm3DayView6 = (TextView)findViewById(R.id.alarm3_6);
		alarm3DayView7 = (TextView)findViewById(R.id.alarm3_7);
		
		// With nothing stored, every message day flag is off. A message with no stored days
		// therefore has its repeat key saved as false by onPause.
		alarm1DayFlags[1] = prefs.getBoolean("<ADAY1_1>", false);
		alarm1DayFlags[2] = prefs.getBoolean("<ADAY1_2>", false);
		alarm1DayFlags[3] = prefs.getBoolean("<ADAY1_3>", false);
		alarm1DayFlags[4] = prefs.getBoolean("<ADAY1_4>", false);
		alarm1DayFlags[5] = prefs.getBoolean("<ADAY1_5>", false);
		alarm1DayFlags[6] = prefs.getBoolean("<ADAY1_6>", false);
		alarm1DayFlags[7] = prefs.getBoolean("<ADAY1_7>", false);
		alarm2DayFlags[1] = prefs.getBoolean("<ADAY2_1>", false);
		alarm2DayFlags[2] = prefs.getBoolean("<ADAY2_2>", false);
		alarm2DayFlags[3] = prefs.getBoolean("<ADAY2_3>", false);
		alarm2DayFlags[4] = prefs.getBoolean("<ADAY2_4>", false);
		alarm2DayFlags[5] = prefs.getBoolean("<ADAY2_5>", false);
		alarm2DayFlags[6] = prefs.getBoolean("<ADAY2_6>", false);
		alarm2DayFlags[7] = prefs.getBoolean("<ADAY2_7>", false);
		alarm3DayFlags[1] = prefs.getBoolean("<ADAY3_1>", false);
		alarm3DayFlags[2] = prefs.getBoolean("<ADAY3_2>", false);
		alarm3DayFlags[3] = prefs.getBoolean("<ADAY3_3>", false);
		alarm3DayFlags[4] = prefs.getBoolean("<ADAY3_4>", false);
		alarm3DayFlags[5] = prefs.getBoolean("<ADAY3_5>", false);
		alarm3DayFlags[6] = prefs.getBoolean("<ADAY3_6>", false);
		alarm3DayFlags[7] = prefs.getBoolean("<ADAY3_7>", false);
		
		// The same on/off backgrounds are applied to the 21 message day cells, row by row.
		if(alarm1DayFlags[1])
			alarm1DayView1.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm1DayView1.setBackgroundResource(R.drawable.cellshape);
		if(alarm1DayFlags[2])
			alarm1DayView2.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm1DayView2.setBackgroundResource(R.drawable.cellshape);
		if(alarm1DayFlags[3])
			alarm1DayView3.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm1DayView3.setBackgroundResource(R.drawable.cellshape);
		if(alarm1DayFlags[4])
			alarm1DayView4.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm1DayView4.setBackgroundResource(R.drawable.cellshape);
		if(alarm1DayFlags[5])
			alarm1DayView5.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm1DayView5.setBackgroundResource(R.drawable.cellshape);
		if(alarm1DayFlags[6])
			alarm1DayView6.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm1DayView6.setBackgroundResource(R.drawable.cellshape);
		if(alarm1DayFlags[7])
			alarm1DayView7.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm1DayView7.setBackgroundResource(R.drawable.cellshape);
		
		if(alarm2DayFlags[1])
			alarm2DayView1.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm2DayView1.setBackgroundResource(R.drawable.cellshape);
		if(alarm2DayFlags[2])
			alarm2DayView2.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm2DayView2.setBackgroundResource(R.drawable.cellshape);
		if(alarm2DayFlags[3])
			alarm2DayView3.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm2DayView3.setBackgroundResource(R.drawable.cellshape);
		if(alarm2DayFlags[4])
			alarm2DayView4.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm2DayView4.setBackgroundResource(R.drawable.cellshape);
		if(alarm2DayFlags[5])
			alarm2DayView5.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm2DayView5.setBackgroundResource(R.drawable.cellshape);
		if(alarm2DayFlags[6])
			alarm2DayView6.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm2DayView6.setBackgroundResource(R.drawable.cellshape);
		if(alarm2DayFlags[7])
			alarm2DayView7.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm2DayView7.setBackgroundResource(R.drawable.cellshape);
		
		if(alarm3DayFlags[1])
			alarm3DayView1.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm3DayView1.setBackgroundResource(R.drawable.cellshape);
		if(alarm3DayFlags[2])
			alarm3DayView2.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm3DayView2.setBackgroundResource(R.drawable.cellshape);
		if(alarm3DayFlags[3])
			alarm3DayView3.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm3DayView3.setBackgroundResource(R.drawable.cellshape);
		if(alarm3DayFlags[4])
			alarm3DayView4.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm3DayView4.setBackgroundResource(R.drawable.cellshape);
		if(alarm3DayFlags[5])
			alarm3DayView5.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm3DayView5.setBackgroundResource(R.drawable.cellshape);
		if(alarm3DayFlags[6])
			alarm3DayView6.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm3DayView6.setBackgroundResource(R.drawable.cellshape);
		if(alarm3DayFlags[7])
			alarm3DayView7.setBackgroundResource(R.drawable.cellshape_on);
		else
			alarm3DayView7.setBackgroundResource(R.drawable.cellshape);
		
		messageInput1 = (EditText)findViewById(R.id.alarm1_message_edit);
		messageInput2 = (EditText)findViewById(R.id.alarm2_message_edit);
		messageInput3 = (EditText)findViewById(R.id.alarm3_message_edit);
		soundButton1 = (Button)findViewById(R.id.alarm1_test);
		soundButton2 = (Button)findViewById(R.id.alarm2_test);
		soundButton3 = (Button)findViewById(R.id.alarm3_test);
		
		
		// With nothing stored, the switch starts checked and the quiet-period box unchecked.
		boolean tkhour = prefs.getBoolean("<TKHOUR>", true);
		if(tkhour){
			hourSwitch.setChecked(true);
	    }else{
	    	hourSwitch.setChecked(false);
	    }
		
		boolean tkhourno = prefs.getBoolean("<TKHOURNO>", false);
		if(tkhourno){
			quietHourCheck.setChecked(true);
	    }else{
	    	quietHourCheck.setChecked(false);
	    }
		
		// These fallbacks use minute 30, unlike the field initialisers. With nothing stored, the
		// quiet period therefore reads 22:30 to 6:30.
		quietStartHour = prefs.getInt("<TKHOURNOSTARTHOUR>", 22);
		quietStartMinute = prefs.getInt("<TKHOURNOSTARTMIN>", 30);
		quietEndHour = prefs.getInt("<TKHOURNOENDHOUR>", 6);
		quietEndMinute = prefs.getInt("<TKHOURNOENDMIN>", 30);

		// With nothing stored, all three message switches start off.
		boolean tkmsg1 = prefs.getBoolean("<TKMSG1>", false);
		boolean tkmsg2 = prefs.getBoolean("<TKMSG2>", false);
		boolean tkmsg3 = prefs.getBoolean("<TKMSG3>", false);
		
		if(tkmsg1){
			message1Switch.setChecked(true);
	    }else{
	    	message1Switch.setChecked(false);
	    }
		
		if(tkmsg2){
			message2Switch.setChecked(true);
	    }else{
	    	message2Switch.setChecked(false);
	    }
		
		if(tkmsg3){
			message3Switch.setChecked(true);
	    }else{
	    	message3Switch.setChecked(false);
	    }
		
		// With nothing stored, the message times are 6:00, 12:00 and 18:00 and the texts are
		// empty.
		alarm1Hour = prefs.getInt("<THOUR1>", 6);
		alarm1Minute = prefs.getInt("<TMIN1>", 0);
		message1 = prefs.getString("<TMSG1>", "");		

		alarm2Hour = prefs.getInt("<THOUR2>", 12);
		alarm2Minute = prefs.getInt("<TMIN2>", 0);
		message2 = prefs.getString("<TMSG2>", "");
		
		alarm3Hour = prefs.getInt("<THOUR3>", 18);
		alarm3Minute = prefs.getInt("<TMIN3>", 0);
		message3 = prefs.getString("<TMSG3>", "");
		
		// Every view gets its own listener object, each built with this activity. Changing what
		// one cell does means editing that cell's own class.
		hourSwitch.setOnClickListener(new WeekdayMasterClickListener(this));
		weekdayView1.setOnClickListener(new WeekdayDay1ClickListener(this));
		weekdayView2.setOnClickListener(new WeekdayDay2ClickListener(this));
		weekdayView3.setOnClickListener(new WeekdayDay3ClickListener(this));
		weekdayView4.setOnClickListener(new ToggleDay4Listener(this));
		weekdayView5.setOnClickListener(new ToggleDay5Listener(this));
		weekdayView6.setOnClickListener(new ToggleDay6Listener(this));
		weekdayView7.setOnClickListener(new ToggleDay7Listener(this));
		
		alarm1DayView1.setOnClickListener(new ToggleRepeatDay1Listener(this));
		alarm1DayView2.setOnClickListener(new ToggleRepeatDay2Listener(this));
		alarm1DayView3.setOnClickListener(new ToggleRepeatDay3Listener(this));
		alarm1DayView4.setOnClickListener(new ToggleRepeatDay4Listener(this));
		alarm1DayView5.setOnClickListener(new ToggleRepeatDay5Listener(this));
		alarm1DayView6.setOnClickListener(new ToggleRepeatDay6Listener(this));
		alarm1DayView7.setOnClickListener(new ToggleRepeatDay7Listener(this));
		
		alarm2DayView1.setOnClickListener(new ToggleSecondDay1Listener(this));
		alarm2DayView2.setOnClickListener(new ClockDay2Listener(this));
		alarm2DayView3.setOnClickListener(new ClockDay3Listener(this));
		alarm2DayView4.setOnClickListener(new ClockDay4Listener(this));
		alarm2DayView5.setOnClickListener(new ClockDay5Listener(this));
		alarm2DayView6.setOnClickListener(new ClockDay6Listener(this));
		alarm2DayView7.setOnClickListener(new ClockDay7Listener(this));
		
		alarm3DayView1.setOnClickListener(new AlarmDay1Listener(this));
		alarm3DayView2.setOnClickListener(new AlarmDay2Listener(this));
		alarm3DayView3.setOnClickListener(new AlarmDay3Listener(this));
		alarm3DayView4.setOnClickListener(new AlarmDay4Listener(this));
		alarm3DayView5.setOnClickListener(new AlarmDay5Listener(this));
		alarm3DayView6.setOnClickListener(new AlarmDay6Listener(this));
		alarm3DayView7.setOnClickListener(new AlarmDay7Listener(this));
		
		// Turns the 24-hour start into a 12-hour label. Hour 0 shows as 12 am, 1 to 11 as am, 12
		// as 12 pm, and anything above 12 as the hour minus 12 with pm. For example, 22:30 gives
		// displayedHour 10 and minutes "30". With index 0 that yields "10:30" followed by the pm
		// string, and for Japanese or Korean the pm string comes first.
		String startMm = String.format("%02d", quietStartMinute);
		String startTime = "";
		if(quietStartHour == 0){
			if(languageIndex > 0)
				startTime = getString(R.string.setting_am)+ " 12:"+startMm;
			else	
				startTime = "12:"+startMm+" "+getString(R.string.setting_am);
		}else if(quietStartHour >0 && quietStartHour < 12){
			if(languageIndex > 0)
				startTime = getString(R.string.setting_am)+" "+quietStartHour+":"+startMm;
			else
				startTime = quietStartHour+":"+startMm+" "+getString(R.string.setting_am);
		}else if(quietStartHour ==12){
			if(languageIndex > 0)
				startTime = getString(R.string.setting_pm)+ " 12:"+startMm;
			else
				startTime = "12:"+startMm+" "+getString(R.string.setting_pm);
		}else{
			int displayedHour = quietStartHour - 12;
			if(languageIndex > 0)
				startTime = getString(R.string.setting_pm)+" "+displayedHour+":"+startMm;
			else
				startTime = displayedHour+":"+startMm+" "+getString(R.string.setting_pm);
		}
		// The start label gets a trailing marker character and a tilde separator, so it reads as
		// the first half of a range. The end label gets only the marker.
		quietStartLabel.setText(startTime+" "+"\u25BD"+"  ~  ");
		
		// Same conversion for the quiet-period end. For example, 6:30 falls in the 1 to 11 branch
		// and shows as 6:30 with the am string.
		String endMm = String.format("%02d", quietEndMinute);
		String endTime = "";
		if(quietEndHour == 0){
			if(languageIndex > 0)
				endTime = getString(R.string.setting_am)+ " 12:"+endMm;
			else				
				endTime = "12:"+endMm + " " +getString(R.string.setting_am);
		}else if(quietEndHour >0 && quietEndHour < 12){
			if(languageIndex > 0)
				endTime = getString(R.string.setting_am)+" "+quietEndHour +":"+endMm;
			else
				endTime = quietEndHour +":"+endMm + " " +getString(R.string.setting_am);
		}else if(quietEndHour == 12){
			if(languageIndex > 0)
				endTime = getString(R.string.setting_pm)+ " 12:"+endMm;
			else
				endTime = "12:"+endMm + " " +getString(R.string.setting_pm);
		}else{
			int displayedHour = quietEndHour - 12;
			if(languageIndex > 0)
				endTime = getString(R.string.setting_pm)+" "+displayedHour +":"+endMm;
			else
				endTime = displayedHour +":"+endMm + " " +getString(R.string.setting_pm);
		}
		quietEndLabel.setText(endTime+" "+"\u25BD");
		
		// Same conversion for message 1's time. For example, the default 6:00 becomes 6:00 am.
		String alarm1Mm = String.format("%02d", alarm1Minute);
		String alarm1Time = "";
		if(alarm1Hour == 0){
			if(languageIndex > 0)
				alarm1Time = getString(R.string.setting_am)+ " 12:"+alarm1Mm;
			else
				alarm1Time = "12:"+alarm1Mm + " " +getString(R.string.setting_am);
		}else if(alarm1Hour >0 && alarm1Hour < 12){
			if(languageIndex > 0)
			alarm1Time = getString(R.string.setting_am)+" "+alarm1Hour +":"+alarm1Mm;
			else
				alarm1Time = alarm1Hour +":"+alarm1Mm + " " +getString(R.string.setting_am);
		}else if(alarm1Hour ==12){
			if(languageIndex > 0)
				alarm1Time = getString(R.string.setting_pm)+ " 12:"+alarm1Mm;
			else
				alarm1Time = "12:"+alarm1Mm + " " +getString(R.string.setting_pm);
		}else{
			int displayedHour = alarm1Hour - 12;
			if(languageIndex > 0)
				alarm1Time = getString(R.string.setting_pm)+" "+displayedHour +":"+alarm1Mm;
			else
				alarm1Time = displayedHour +":"+alarm1Mm + " " +getString(R.string.setting_pm);
		}
		alarm1TimeLabel.setText(alarm1Time+" "+"\u25BD");
		// An empty stored text shows the default message resource instead. onPause saves whatever
		// the field contains, so that default text is what gets stored unless the user clears it.
		if(message1.length() < 1){
			messageInput1.setText(getString(R.string.setting_message_default));
		}else{
			messageInput1.setText(message1);
		}
		// Places the cursor after the loaded text so typing appends to it.
		messageInput1.setSelection(messageInput1.getText().length());
		
		// Same conversion for message 2. For example, the default 12:00 takes the hour-12 branch
		// and shows as 12:00 pm.
		String alarm2Mm = String.format("%02d", alarm2Minute);
		String alarm2Time = "";
		if(alarm2Hour == 0){
			if(languageIndex > 0)
				alarm2Time = getString(R.string.setting_am)+ " 12:"+alarm2Mm;
			else
			alarm2Time = "12:"+alarm2Mm + " " +getString(R.string.setting_am);
		}else if(alarm2Hour >0 && alarm2Hour < 12){
			if(languageIndex > 0)
				alarm2Time = getString(R.string.setting_am)+" "+alarm2Hour +":"+alarm2Mm;
			else
				alarm2Time = alarm2Hour +":"+alarm2Mm + " " +getString(R.string.setting_am);
		}else if(alarm2Hour ==12){
			if(languageIndex > 0)
				alarm2Time = getString(R.string.setting_pm)+ " 12:"+alarm2Mm;
			else
				alarm2Time = "12:"+alarm2Mm + " " +getString(R.string.setting_pm);
		}else{
			int displayedHour = alarm2Hour - 12;
			if(languageIndex > 0)
				alarm2Time = getString(R.string.setting_pm)+" "+displayedHour +":"+alarm2Mm;
			else
				alarm2Time = displayedHour +":"+alarm2Mm + " " +getString(R.string.setting_pm);
		}
		
		alarm2TimeLabel.setText(alarm2Time+" "+"\u25BD");
		if(message2.length() < 1){
			messageInput2.setText(getString(R.string.setting_message_default));
		}else{
			messageInput2.setText(message2);
		}
		messageInput2.setSelection(messageInput2.getText().length());
		
		// Same conversion for message 3. For example, the default 18:00 becomes 6:00 pm.
		String alarm3Mm = String.format("%02d", alarm3Minute);
		String alarm3Time = "";
		if(alarm3Hour == 0){
			if(languageIndex > 0)
				alarm3Time = getString(R.string.setting_am)+ " 12:"+alarm3Mm;
			else
				alarm3Time = "12:"+alarm3Mm + " " +getString(R.string.setting_am);
		}else if(alarm3Hour >0 && alarm3Hour < 12){
			if(languageIndex > 0)
				alarm3Time = getString(R.string.setting_am)+" "+alarm3Hour +":"+alarm3Mm;
			else
				alarm3Time = alarm3Hour +":"+alarm3Mm + " " +getString(R.string.setting_am);
		}else if(alarm3Hour ==12){
			if(languageIndex > 0)
				alarm3Time = getString(R.string.setting_pm)+ " 12:"+alarm3Mm;
			else
				alarm3Time = "12:"+alarm3Mm + " " +getString(R.string.setting_pm);
		}else{
			int displayedHour = alarm3Hour - 12;
			if(languageIndex > 0)
				alarm3Time = getString(R.string.setting_pm)+" "+displayedHour +":"+alarm3Mm;
			else
				alarm3Time = displayedHour +":"+alarm3Mm + " " +getString(R.string.setting_pm);			
		}
		alarm3TimeLabel.setText(alarm3Time+" "+"\u25BD");
		
		if(message3.length() < 1){
			messageInput3.setText(getString(R.string.setting_message_default));
		}else{
			messageInput3.setText(message3);
		}
		
		messageInput3.setSelection(messageInput3.getText().length());

		// Runs after the layout and values are loaded. The engine's readiness arrives later
		// through its init listener.
		initTextToSpeech();
		// The watchers are added after setText has loaded the messages, so that loading does not
		// trigger them.
		messageInput1.addTextChangedListener(new MessageOneTextWatcher(this));
		messageInput2.addTextChangedListener(new MessageTwoTextWatcher(this));
		messageInput3.addTextChangedListener(new MessageThreeTextWatcher(this));
		quietStartLabel.setOnClickListener(new QuietStartClickListener(this));
		quietEndLabel.setOnClickListener(new QuietEndClickListener(this));
		alarm1TimeLabel.setOnClickListener(new OpenTimePickerListener(this));
		alarm2TimeLabel.setOnClickListener(new Time2ClickListener(this));
		alarm3TimeLabel.setOnClickListener(new Time3ClickListener(this));
		soundButton1.setOnClickListener(new SpeakFirstClickListener(this));
		soundButton2.setOnClickListener(new SpeakSecondClickListener(this));
		soundButton3.setOnClickListener(new SpeakThirdClickListener(this));
	}
	
	/**
	 * ViewCleaner.releaseView receives the decor view before super.onDestroy runs.
	 */
	@Override 
	protected void onDestroy()
	{
		View view = getWindow().getDecorView();
		ViewCleaner.releaseView(view);
		super.onDestroy();
	}
	
	/**
	 * The home item, which is the up arrow enabled in onCreate, goes through onBackPressed so it
	 * finishes like the back key. Every other item falls through to the default handling.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
	    switch (item.getItemId())
        {
        case android.R.id.home:
        	onBackPressed();
            res = true;
            break;

        default:
            res = super.onOptionsItemSelected(item);
            break;
        }
 
       return res;
	}

	/**
	 * Releases audio and speech and saves every setting of this screen. Changes made here are kept
	 * only once the activity pauses.
	 */
	@Override
	protected void onPause() {
		
		setKeepScreenOn(false);
	
		// The released player is set to null, so a later playSound creates a new one.
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// tts is created in onCreate, and again in onResume after this shutdown.
		if(tts != null ){
			tts.shutdown();
			tts = null;
		}

		// Stops any animation still running on the test buttons.
		soundButton1.clearAnimation();
		soundButton2.clearAnimation();
		soundButton3.clearAnimation();

		SharedPreferences.Editor prefs = getApplicationContext()
				.getSharedPreferences("USER_OPTION",Context.MODE_PRIVATE).edit();
		// Switch states are read from the widgets, while times and day flags are read from the
		// fields.
		boolean hourOk = hourSwitch.isChecked();
		boolean hourNo = quietHourCheck.isChecked();
		prefs.putBoolean("<TKHOUR>", hourOk);
		prefs.putBoolean("<TKHOURNO>", hourNo);
		prefs.putInt("<TKHOURNOSTARTHOUR>", quietStartHour);
		prefs.putInt("<TKHOURNOSTARTMIN>", quietStartMinute);
		prefs.putInt("<TKHOURNOENDHOUR>", quietEndHour);
		prefs.putInt("<TKHOURNOENDMIN>", quietEndMinute);
		
		// A message is marked as repeating when at least one of its seven day flags is set. For
		// example, if only alarm2DayFlags[3] is on, msgLoop2 is true, and with all seven off it
		// stays false.
		boolean msgLoop1 = false;
		// This reflects the switch only for now. It is forced to false further down when the text
		// turns out empty.
		boolean msg1 = message1Switch.isChecked();
		if(alarm1DayFlags[1] || alarm1DayFlags[2] || alarm1DayFlags[3] || alarm1DayFlags[4] || alarm1DayFlags[5] || 
				alarm1DayFlags[6] || alarm1DayFlags[7])
			msgLoop1 = true;
		boolean msgLoop2 = false;
		boolean msg2 = message2Switch.isChecked();
		if(alarm2DayFlags[1] || alarm2DayFlags[2] || alarm2DayFlags[3] || alarm2DayFlags[4] || alarm2DayFlags[5] || 
				alarm2DayFlags[6] || alarm2DayFlags[7])
			msgLoop2 = true;
		boolean msgLoop3 = false;
		boolean msg3 = message3Switch.isChecked();
		if(alarm3DayFlags[1] || alarm3DayFlags[2] || alarm3DayFlags[3] || alarm3DayFlags[4] || alarm3DayFlags[5] || 
				alarm3DayFlags[6] || alarm3DayFlags[7])
			msgLoop3 = true;
		
		// Texts are taken from the edit fields now, so the saved strings match the screen rather
		// than the values onCreate loaded.
		message1 = messageInput1.getText().toString();
		message2 = messageInput2.getText().toString();
		message3 = messageInput3.getText().toString();

		prefs.putBoolean("<TKMSG1RPT>", msgLoop1);
		prefs.putBoolean("<TKMSG2RPT>", msgLoop2);
		prefs.putBoolean("<TKMSG3RPT>", msgLoop3);
		
		prefs.putBoolean("<HDAY_1>", weekdayFlags[1]);
		prefs.putBoolean("<HDAY_2>", weekdayFlags[2]);
		prefs.putBoolean("<HDAY_3>", weekdayFlags[3]);
		prefs.putBoolean("<HDAY_4>", weekdayFlags[4]);
		prefs.putBoolean("<HDAY_5>", weekdayFlags[5]);
		prefs.putBoolean("<HDAY_6>", weekdayFlags[6]);
		prefs.putBoolean("<HDAY_7>", weekdayFlags[7]);
		
		prefs.putBoolean("<ADAY1_1>", alarm1DayFlags[1]);
		prefs.putBoolean("<ADAY1_2>", alarm1DayFlags[2]);
		prefs.putBoolean("<ADAY1_3>", alarm1DayFlags[3]);
		prefs.putBoolean("<ADAY1_4>", alarm1DayFlags[4]);
		prefs.putBoolean("<ADAY1_5>", alarm1DayFlags[5]);
		prefs.putBoolean("<ADAY1_6>", alarm1DayFlags[6]);
		prefs.putBoolean("<ADAY1_7>", alarm1DayFlags[7]);
		
		prefs.putBoolean("<ADAY2_1>", alarm2DayFlags[1]);
		prefs.putBoolean("<ADAY2_2>", alarm2DayFlags[2]);
		prefs.putBoolean("<ADAY2_3>", alarm2DayFlags[3]);
		prefs.putBoolean("<ADAY2_4>", alarm2DayFlags[4]);
		prefs.putBoolean("<ADAY2_5>", alarm2DayFlags[5]);
		prefs.putBoolean("<ADAY2_6>", alarm2DayFlags[6]);
		prefs.putBoolean("<ADAY2_7>", alarm2DayFlags[7]);
		
		prefs.putBoolean("<ADAY3_1>", alarm3DayFlags[1]);
		prefs.putBoolean("<ADAY3_2>", alarm3DayFlags[2]);
		prefs.putBoolean("<ADAY3_3>", alarm3DayFlags[3]);
		prefs.putBoolean("<ADAY3_4>", alarm3DayFlags[4]);
		prefs.putBoolean("<ADAY3_5>", alarm3DayFlags[5]);
		prefs.putBoolean("<ADAY3_6>", alarm3DayFlags[6]);
		prefs.putBoolean("<ADAY3_7>", alarm3DayFlags[7]);
		
		prefs.putInt("<THOUR1>", alarm1Hour);
		prefs.putInt("<TMIN1>", alarm1Minute);
		prefs.putString("<TMSG1>", message1);
		
		prefs.putInt("<THOUR2>", alarm2Hour);
		prefs.putInt("<TMIN2>", alarm2Minute);
		prefs.putString("<TMSG2>", message2);
		
		prefs.putInt("<THOUR3>", alarm3Hour);
		prefs.putInt("<TMIN3>", alarm3Minute);
		prefs.putString("<TMSG3>", message3);
		
		// A message with empty text is saved as disabled even if its switch is checked. Its text,
		// time and day flags are still saved above.
		if(message1.length() < 1)
			msg1 = false;
		if(message2.length() < 1)
			msg2 = false;
		if(message3.length() < 1)
			msg3 = false;
		
		prefs.putBoolean("<TKMSG1>", msg1);
		prefs.putBoolean("<TKMSG2>", msg2);
		prefs.putBoolean("<TKMSG3>", msg3);
		
		// commit writes every key above in one synchronous batch before super.onPause runs.
		prefs.commit();
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Undone by the matching call in onPause.
		setKeepScreenOn(true);
		// A resume that follows onCreate finds tts already set, so no second engine is started.
		if(tts == null)
			initTextToSpeech();
		// Without the draw-over-other-apps permission, this opens the system page for this
		// package. onActivityResult closes the screen if the user comes back without granting it.
		if(!Settings.canDrawOverlays(this.getApplicationContext()))
		{
	         Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION , Uri.parse("package:" + getPackageName()));
	         startActivityForResult(intent, 2124);
		}  
	}
	
	/**
	 * Message times in 24-hour form. onCreate replaces these zeros with the stored values, and the
	 * same label conversion formats them.
	 */
	int alarm1Hour = 0;
	int alarm1Minute = 0;
	int alarm2Hour = 0;
	int alarm2Minute = 0;
	int alarm3Hour = 0;
	int alarm3Minute = 0;
	
	Switch hourSwitch;
	Switch message1Switch;
	Switch message2Switch;
	Switch message3Switch;
	TextView weekdayView1;
	TextView weekdayView2;
	TextView weekdayView3;
	TextView weekdayView4;
	TextView weekdayView5;
	TextView weekdayView6;
	TextView weekdayView7;
	
	TextView alarm1DayView1;
	TextView alarm1DayView2;
	TextView alarm1DayView3;
	TextView alarm1DayView4;
	TextView alarm1DayView5;
	TextView alarm1DayView6;
	TextView alarm1DayView7;
	
	TextView alarm2DayView1;
	TextView alarm2DayView2;
	TextView alarm2DayView3;
	TextView alarm2DayView4;
	TextView alarm2DayView5;
	TextView alarm2DayView6;
	TextView alarm2DayView7;
	
	TextView alarm3DayView1;
	TextView alarm3DayView2;
	TextView alarm3DayView3;
	TextView alarm3DayView4;
	TextView alarm3DayView5;
	TextView alarm3DayView6;
	TextView alarm3DayView7;
	
	boolean ttsReady = false;
	TextView alarm1TimeLabel;
	TextView alarm2TimeLabel;
	TextView alarm3TimeLabel;
	/**
	 * Length 8 so day numbers 1 to 7 index directly. Slot 0 is never read or written in this
	 * class.
	 */
	boolean[] weekdayFlags = new boolean[8];
	boolean[] alarm1DayFlags = new boolean[8];
	boolean[] alarm2DayFlags = new boolean[8];
	boolean[] alarm3DayFlags = new boolean[8];
	
	/**
	 * These are field initialisers, so each listener is built with this activity when the activity
	 * is constructed, before onCreate runs.
	 */
	TimePickerDialog.OnTimeSetListener quietStartTimeSetListener = new StartTimeSetListener(this);
	TimePickerDialog.OnTimeSetListener quietEndTimeSetListener = new EndTimeSetListener(this);
	TimePickerDialog.OnTimeSetListener alarm1TimeSetListener = new FirstTimeSetListener(this);
	TimePickerDialog.OnTimeSetListener alarm2TimeSetListener = new SecondTimeSetListener(this);
	TimePickerDialog.OnTimeSetListener alarm3TimeSetListener = new ThirdTimeSetListener(this);

	/**
	 * Hides the status and navigation bars in sticky immersive mode. The layout flags let the
	 * content extend under the bars, so it does not shift when the bars reappear.
	 */
	final void hideSystemUi() {
	    // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from KitKat (API 19), so older versions return
	    // without changing anything.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	        return;
	    }
	    View v = this.getWindow().getDecorView();

	    v.setSystemUiVisibility(
	        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // navigation bar hidden
	        | View.SYSTEM_UI_FLAG_FULLSCREEN // status bar hidden
	        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // sticky immersive mode
	}
}
