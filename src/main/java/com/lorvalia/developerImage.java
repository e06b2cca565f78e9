/*
 * Shows one of four asset images, chosen by the current hour, and refreshes it every five seconds.
 * The constructor creates a Handler on the constructing thread's looper and posts a TimeUpdater.
 * Its run calls updateTime and then reposts itself, and the attach and detach hooks cancel and
 * restart that loop. updateTime opens the matching asset, decodes it into a Drawable, sets it on
 * this view and then closes the stream.
 */
package com.lorvalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Calendar;

public class developerImage extends ImageView {
	private Context mContext;
	private static final int TIME_MORNING = 5; // Morning is any time from 5 to 11.
	private static final int TIME_NOON = 11; // Noon is any time from 11 to 15.
	private static final int TIME_EVENING = 15; // Evening is any time from 15 to 18.
	private static final int TIME_NIGHT = 18; // Night is any other time.
	String backgroundStyle;
	String brotkes;
	BroadcastReceiver mReceiver;
	private ImageView imageView = this;
	private Handler handler;
	private TimeUpdater updater;
	
private static final Calendar CAL_AGUSTUSAN = Calendar.getInstance();
private static final Calendar CAL_NEWYEARSDAY= Calendar.getInstance();
	public developerImage(Context context, AttributeSet attrs)
	{
		super (context, attrs);
		handler = new Handler();
		updater = new TimeUpdater(context, handler);
		// The first image appears before the view is attached; onAttachedToWindow removes this
		// post before reposting, so only one loop runs.
		handler.post(updater);
	
	}

	// The updater reposts itself, so it is removed when the view leaves its window and started
	// again when the view is attached.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.removeCallbacks(updater);
		handler.post(updater);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(updater);
		super.onDetachedFromWindow();
	}

	/**
	 * Compares month and day of month only, so a date from any year matches.
	 */
	private static boolean isItToday(Calendar date) {
	    Calendar cal = Calendar.getInstance();
	    return cal.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
	           cal.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH);
	}
	
	class TimeUpdater implements Runnable {
		private final Context context;
		private final Handler handler;
		
		TimeUpdater(Context context, Handler handler) {
			this.context = context;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			updateTime(context);
			// Reposting after the update leaves a fixed 5000 ms gap between updates.
			handler.postDelayed(this, 5000);
		}
	}
	
	protected void updateTime(Context context) {
		context.getAssets();
	    InputStream inputStream = null;
		Drawable drawable;
		// HOUR_OF_DAY runs from 0 to 23; for example, 16 falls in the 15 to 17 branch and loads
		// theme_sore.theme.
		int currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				/*
				 * Depending on the hour of the day, show the matching image from the assets.
				 */
				if ((currentTime>=TIME_MORNING) && (currentTime<TIME_NIGHT)) {
					

					// The outer test covers hours 5 to 17, and these branches split it at 11 and
					// 15, so exactly one of them matches; hours 18 to 4 go to the else branch.
					if ((currentTime>=TIME_MORNING) && (currentTime<TIME_NOON)) {
						try {
							inputStream = context.getAssets().open("theme_pagi.theme");
							drawable = Drawable.createFromStream(inputStream, null);
							imageView.setImageDrawable(drawable);
						} catch (Exception e)
						{
							// A missing or unreadable asset is only logged, and the previous image
							// stays until the next try five seconds later.
							e.printStackTrace();
						}

					} else if ( (currentTime>=TIME_EVENING) && (currentTime < TIME_NIGHT) ) {
						try {
							inputStream = context.getAssets().open("theme_sore.theme");
							drawable = Drawable.createFromStream(inputStream, null);
							imageView.setImageDrawable(drawable);
						} catch (Exception e) {
							e.printStackTrace();	
						}

					} else if ((currentTime>=TIME_NOON) && (currentTime<TIME_EVENING) ) {
	try {
							inputStream = context.getAssets().open("theme_siang.theme");
							drawable = Drawable.createFromStream(inputStream, null);
							imageView.setImageDrawable(drawable);
						} catch (Exception e) {
							e.printStackTrace();	
						}

					} 

				} else {
				
					try {
							inputStream = context.getAssets().open("theme_malam.theme");
							drawable = Drawable.createFromStream(inputStream, null);
							imageView.setImageDrawable(drawable);
						} catch (Exception e) {
							e.printStackTrace();	
						}

				} 
				
				// Each update opens a new stream, so the one just read is closed.
				try {
					// inputStream stays null when open threw, hence the check.
					if (inputStream != null) inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				mContext = context;		
	}
}
