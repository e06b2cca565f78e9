/*
 * Click listener that flips the clock view's screen saver flag, saves it under "<SCREEN_SAVER>" in
 * the "USER_OPTION" preferences, then calls the clock view's onResume directly.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class ToggleScreenSaverListener implements View.OnClickListener 
{
    final ClockView clockView;

    ToggleScreenSaverListener(ClockView activity) 
    { 
		clockView = activity;
	}

	@Override 
	public void onClick(View v) 
	{
	    SharedPreferences.Editor editor;
	    
	    if (clockView.screenSaver)
	    {
	    	clockView.screenSaver = false;
	    }
	    else
	    {
	    	clockView.screenSaver = true;
	    }
	    
		SharedPreferences prefs = clockView.getApplicationContext()
		                          .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		editor = prefs.edit();
		    	    	
		editor.putBoolean("<SCREEN_SAVER>", clockView.screenSaver);
		editor.commit();
	    
	    // Called directly, so the clock view's resume logic runs again with the new flag, which
	    // was already saved above.
	    clockView.onResume();
	}
}
