/*
 * Click listener that toggles a BounceView overlay, the hot corner, on the clock view's root
 * layout. It does nothing while the memo overlay is shown or the screen saver is on. Closing
 * clears and removes the view, sets dimming back from night mode and switches the hot corner
 * button to its off image. Opening shows the controls, adds a transparent view scaled by the
 * display's longer side, forces dim mode and switches the button on. hotCornerShown records which
 * state is current.
 */
package com.zenvifen.clockview;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.viktor.rmb.R;

class ToggleSecondOverlayListener implements View.OnClickListener
{
    final ClockView clockView;

    ToggleSecondOverlayListener(ClockView activity)
    {
		clockView = activity;
	}

	@Override 
	public void onClick(View v)
	{
	    boolean longSideY = false;
	    
	    // Returning early keeps the two overlays apart and keeps the hot corner off while the
	    // screen saver is on.
	    if (clockView.memoShown || clockView.screenSaver)
	    {
	        return;
	    }
	    
	    try
	    {
		    // Both the flag and the view are checked, so a true flag with a null view falls to the
		    // else branch and builds a new overlay.
		    if (clockView.hotCornerShown && clockView.widgetView != null)
		    {
		        clockView.widgetView.setWillNotDraw(true);
		        clockView.widgetView.clear();
		    
		        clockView.rootLayout.removeView(clockView.widgetView);
		        clockView.widgetView = null;
		    
		        if (clockView.nightMode)
				{
				    clockView.setDimMode(true);
				}
				else
				{
				    clockView.setDimMode(false);
				}
		        
		        clockView.hotCornerShown = false;
		        clockView.hotCornerButton.setBackgroundResource(R.drawable.hot_corner_off);
		    }
		    else
		    {
		        clockView.infoButton.setVisibility(View.VISIBLE);
		        clockView.nightModeButton.setVisibility(View.VISIBLE);
		        clockView.topLayout.setVisibility(View.VISIBLE);
		        
		        RelativeLayout.LayoutParams mainScreenLayout =
		               new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams.FILL_PARENT),
	            		                              (RelativeLayout.LayoutParams.FILL_PARENT));
		        int widgetSize;
		    
		        DisplayMetrics metrics = new DisplayMetrics();
		    
		        // Reads the default display's current pixel size, so width and height follow the
		        // present orientation.
		        clockView.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		        
		        // longSideY is true when width is less than or equal to height, and widgetSize is
		        // always the longer side. For example, 1080x1920 gives 1920 and true.
		        if (metrics.widthPixels <= metrics.heightPixels)
		        {
		            longSideY = true;
		            widgetSize = metrics.heightPixels;
		        }
		        else
		        {
		            longSideY = false;
		            widgetSize = metrics.widthPixels;
		        }
		    
		        mainScreenLayout.leftMargin = 1;
		        mainScreenLayout.rightMargin = 1;
		        mainScreenLayout.topMargin = (int) clockView.dpToPx(80);
		        mainScreenLayout.bottomMargin = (int) clockView.dpToPx(90);        
		   
		        clockView.widgetView = new BounceView(clockView.getApplicationContext(), null);
		        
		        clockView.widgetView.setWillNotDraw(false);
		        clockView.widgetView.setBackgroundColor(Color.TRANSPARENT);
		        // Passes the longer side and its axis, computed above, before the view is added to
		        // the layout.
		        clockView.widgetView.scaleSpeed(widgetSize, longSideY);
		                    		                        		                        
		        clockView.rootLayout.addView(clockView.widgetView, mainScreenLayout);
		    
				clockView.setDimMode(true);
			
				clockView.hotCornerShown = true;
				clockView.hotCornerButton.setBackgroundResource(R.drawable.hot_corner_on);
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
