/*
 * Shows a greeting for the time of day, which two fixed calendar days can replace, and refreshes
 * it every five seconds. A Handler posts a TimeUpdater whose run calls updateTime and then reposts
 * itself after 5000 ms, and the attach and detach hooks cancel and restart that loop. updateTime
 * pins the two static calendars to January 1 and August 17, picks the text by hour, and then lets
 * the date checks overwrite it.
 */
package com.lorvalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class developerText extends TextView {
	private Context mContext;
	private static final int TIME_MORNING = 5; // Morning is any time from 5 to 12.
	private static final int TIME_NOON = 12; // Noon is any time from 12 to 18.
	private static final int TIME_EVENING = 18; // Evening is any time from 18 to 22.
	private static final int TIME_NIGHT = 22; // Night is any other time.
	String backgroundStyle;
	String brotkes;
	BroadcastReceiver mReceiver;
	private TextView textView = this;
	private Handler handler;
	private TimeUpdater updater;
	
/**
 * Both calendars are static and shared by every instance; updateTime rewrites only their month and
 * day, which are the only fields isItToday reads.
 */
private static final Calendar CAL_AGUSTUSAN = Calendar.getInstance();
private static final Calendar CAL_NEWYEARSDAY= Calendar.getInstance();
	public developerText(Context context, AttributeSet attrs)
	{
		super (context, attrs);
		handler = new Handler();
		updater = new TimeUpdater(context, handler);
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
			handler.postDelayed(this, 5000);
		}
	}
	
	protected void updateTime(Context context) {
		CAL_AGUSTUSAN.set(Calendar.MONTH, Calendar.AUGUST);
		CAL_NEWYEARSDAY.set(Calendar.DAY_OF_MONTH, 1);
		CAL_NEWYEARSDAY.set(Calendar.MONTH, Calendar.JANUARY);
		CAL_AGUSTUSAN.set(Calendar.DAY_OF_MONTH, 17);
		// For example, at hour 19 the 18 to 21 branch shows the Selamat Malam text.
		int currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				/*
				 * Depending on the hour of the day, show the matching greeting.
				 * Special days override the greeting.
				 */
				if ((currentTime>=TIME_MORNING) && (currentTime<TIME_NIGHT)) {
					

					// The outer test covers hours 5 to 21, and these branches split it at 12 and
					// 18: 5 to 11, 12 to 17 and 18 to 21.
					if ((currentTime>=TIME_MORNING) && (currentTime<TIME_NOON)) {
						textView.setText("🔹🔹🔹🔹🔹❣️Selamat pagi❣️🔹🔹🔹🔹🔹");
					} else if ( (currentTime>=TIME_EVENING) && (currentTime < TIME_NIGHT) ) {
	textView.setText("🔹🔹🔹🔹🔹❣️Selamat Malam❣️🔹🔹🔹🔹🔹");
					} else if ((currentTime>=TIME_NOON) && (currentTime<TIME_EVENING) ) {
					textView.setText("🔹🔹🔹🔹🔹❣️Selamat sore Menjelang malam❣️🔹🔹🔹🔹🔹");
					} 

				} else {
					// Hours 22 to 4 get the same text as hours 18 to 21.
					textView.setText("🔹🔹🔹🔹🔹❣️Selamat Malam❣️🔹🔹🔹🔹🔹");
				} 
				
				// The date checks run after the hourly text, so they overwrite it; on August 17
				// the independence greeting shows at every hour.
				if (isItToday(CAL_AGUSTUSAN)) {
					textView.setText("Selamat Hari Kemerdekaan");
				} else if (isItToday(CAL_NEWYEARSDAY)) {
					// On January 1 only hours 0 to 4 and 22 to 23 change; from 5 to 21 the hourly
					// greeting stays.
					if ((currentTime<TIME_MORNING) || (currentTime>=TIME_NIGHT)) {
					textView.setText("🔹🔹🔹🔹🔹❣️Selamat Pagi sahabat saya❣️🔹🔹🔹🔹🔹");
					}
				}
				
				
				mContext = context;		
	}
}
