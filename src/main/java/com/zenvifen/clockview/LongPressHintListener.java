/*
 * Shows a short toast with a fixed string resource when the clock frame is long-pressed, and
 * returns true so the long press is consumed and no click follows.
 */
package com.zenvifen.clockview;

import android.view.View;

class LongPressHintListener implements View.OnLongClickListener {
    final ClockView clockView;

    LongPressHintListener(ClockView activity) { 
		clockView = activity;
	}

	@Override 
	public boolean onLongClick(View v) 
	{                    		               		                   		                    		                
	    clockView.showToast(clockView.getString(2131296413));
    		                    		                		      
	    return true;
	}
}
