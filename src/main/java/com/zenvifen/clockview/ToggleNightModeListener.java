/*
 * Click listener that flips the clock view's night mode, applies it through setDimMode and stores
 * the new value under "<NM>" in the "USER_OPTION" preferences.
 */
package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class ToggleNightModeListener implements View.OnClickListener 
{
    final ClockView clockView;

    ToggleNightModeListener(ClockView activity) 
    { 
		clockView = activity;
	}

	@Override 
	public void onClick(View v) 
    {
	    if (clockView.nightMode)
	    {
	    	clockView.nightMode = false;
	        clockView.setDimMode(false);
	    }
	    else
	    {
	    	clockView.nightMode = true;
	        clockView.setDimMode(true);
	    }
	    
		SharedPreferences prefs = clockView.getApplicationContext()
		                          .getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		    	    	
		// Saved after the change, so the stored value matches what setDimMode just applied.
		editor.putBoolean("<NM>", clockView.nightMode);
		editor.commit();    	   
	}
}
