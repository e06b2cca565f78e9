/*
 * Click listener that flips the clock view's double-tap toggle and restarts its timeout with the
 * new state and timeoutMs, but ignores clicks while the double-tap hint is showing.
 */
package com.zenvifen.clockview;

import android.view.View;

class ToggleDoubleTapListener implements View.OnClickListener {
    final ClockView clockView;

    ToggleDoubleTapListener(ClockView activity) { 
		clockView = activity;
	}

	@Override 
	public void onClick(View v) 
	{               		                                		                    		                
	    if (!clockView.showDoubleTapHint)
	    {
	        clockView.doubleTapToggle = !clockView.doubleTapToggle;
		                   		    
	        clockView.startTimeout(clockView.doubleTapToggle, clockView.timeoutMs);
	    }
	}
}
