/*
 * Click listener that toggles a drawing overlay, a SignatureView, on the clock view's root layout.
 * Closing clears and removes the view, drops the reference, sets dimming back to match night mode
 * and resets the color button. Opening shows the info, night mode and top controls, adds a
 * transparent full-size view using the clock's memo color, and forces dim mode. memoShown and
 * quickMemoView together record whether the overlay exists. Clicks are ignored while the hot
 * corner overlay is shown.
 */
package com.zenvifen.clockview;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

class ToggleOverlayListener implements View.OnClickListener 
{
    final ClockView clockView;

    ToggleOverlayListener(ClockView activity) 
    { 
		clockView = activity;
	}

	@Override
	public void onClick(View v) 
	{
	    // The two overlays exclude each other: while the hot corner view is shown, a tap here does
	    // nothing.
	    if (!clockView.hotCornerShown)
    	{
    		try
    		{
	    		// Both the flag and the view are checked, so a true flag with a null view takes
	    		// the else branch and builds a new overlay.
	    		if (clockView.memoShown && clockView.quickMemoView != null)
	    		{
				    clockView.quickMemoView.setWillNotDraw(true);
				    clockView.quickMemoView.clear();
	
				    clockView.rootLayout.removeView(clockView.quickMemoView);
		            clockView.quickMemoView = null;
		            
		            if (clockView.nightMode)
					{
					    clockView.setDimMode(true);
					}
					else
					{
					    clockView.setDimMode(false);
					}
		            
					clockView.memoShown = false;
					clockView.colorButton.setBackgroundResource(2130837535);					
						
				}
		        else
		        {
		        	clockView.infoButton.setVisibility(View.VISIBLE);
					clockView.nightModeButton.setVisibility(View.VISIBLE); 							
					clockView.topLayout.setVisibility(View.VISIBLE);
					
					clockView.quickMemoView = new SignatureView(clockView.getApplicationContext(), null);
					clockView.quickMemoView.setWillNotDraw(false);
	            	clockView.quickMemoView.setQPenColor(clockView.memoColor);
	            	clockView.quickMemoView.setBackgroundColor(Color.TRANSPARENT);
	            	
	                RelativeLayout.LayoutParams mainQuickLayout = new RelativeLayout.LayoutParams
	    		            (RelativeLayout.LayoutParams.FILL_PARENT,
	    		    		 RelativeLayout.LayoutParams.FILL_PARENT);
	            	// The margins leave 80 dp at the top and 90 dp at the bottom of the root
	            	// layout uncovered by the overlay.
	            	mainQuickLayout.leftMargin = 1;
	            	mainQuickLayout.rightMargin = 1;
	            	mainQuickLayout.topMargin = (int) clockView.dpToPx(80);
	            	mainQuickLayout.bottomMargin = (int) clockView.dpToPx(90);
	
				    clockView.rootLayout.addView(clockView.quickMemoView, mainQuickLayout);
					
					clockView.setDimMode(true);
			        clockView.memoShown = true;
					clockView.colorButton.setBackgroundResource(2130837536);				
		        }
    		}
    		catch (NullPointerException e) 
            {}
		    catch (UnsupportedOperationException e) 
		    {}
			catch (RuntimeException e)
			{}
			catch (Exception e)
			{}
    	}
	}
}
