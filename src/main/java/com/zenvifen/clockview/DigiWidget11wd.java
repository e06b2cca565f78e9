/*
 * Home-screen widget provider that draws the current time above a date as one bitmap, and opens
 * the app's launcher activity when tapped. A scheduled widget update and a custom broadcast from
 * the app both lead to updateWidget. It reads the 24-hour and date-format choices from the
 * "USER_OPTION" preferences, builds the text through a ClockFormatter, renders it to an image and
 * pushes it to every instance of this provider.
 */
package com.zenvifen.clockview;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.Locale;

import com.viktor.rmb.R;

public class DigiWidget11wd extends AppWidgetProvider {

	/**
	 * Supplies both the formatted text and the rendered bitmap used in updateWidget.
	 */
	ClockFormatter renderer = new ClockFormatter();
	
	/**
	 * Maps the device language to the index the formatter expects: Japanese gives 1, Korean 2, any
	 * other language 0. A nonzero index also moves the am/pm marker in front of the time further
	 * down.
	 */
	static public int getLanguageIndex(Context ctx) {

		Locale lc = ctx.getResources().getConfiguration().locale;
		String currentLanguage = lc.getLanguage();
		
		if (currentLanguage.equals("ja")) {
			return 1;
		} else if (currentLanguage.equals("ko")) {
			return 2;			
		}
		return 0;
	}
	
	public void updateWidget(Context context) {
		try {
			// Read through the application context; missing keys fall back to 12-hour time and
			// date format 1.
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);

			boolean userOption24Hour = prefs.getBoolean("<24HOUR>", false);
			int optionDateForm = prefs.getInt("<DATE_FORMAT>", 1);
			int currentLangIdx = getLanguageIndex(context);
			
			RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_digi_11_wd);
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.ClockView"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The tap launches the app's ClockView activity as a new task, because a widget click
			// starts it from outside any activity.
			updateView.setOnClickPendingIntent(2131558446,
					PendingIntent.getActivity(context, 0, intent, 0));
			
			String dateText, timeText;
			
			// Formats 1, 2, 5 and 6 take formatter style 0; every other value, such as 3, 4 or 7,
			// takes style 1.
			if (optionDateForm == 1 || optionDateForm == 2 || optionDateForm == 5 || optionDateForm == 6) {
				dateText = renderer.formatLocalDate(currentLangIdx, 0);
			} else {
				dateText = renderer.formatLocalDate(currentLangIdx, 1);
			}
			
			if (userOption24Hour) { //24
				// The hour field is parsed as a number, and when it reads 24 the text is rebuilt
				// from 0, so a time just after midnight shows as 0:05 rather than 24:05.
				if (Integer.parseInt(renderer.formatNow("kk")) == 24) {
					timeText = "0:" + renderer.formatNow("mm");
				} else {
					timeText = renderer.formatNow("kk:mm");
				}													
			} else {
				// Japanese and Korean put the marker first ("aa h:mm"); all other languages put it
				// last.
				if (currentLangIdx > 0) {
					timeText = renderer.formatNow("aa h:mm");
				}
				else {
					timeText = renderer.formatNow("h:mm aa");
				}
			}
			
			// The time is the first line and the date the second, and both lines get the same
			// color value.
			updateView.setImageViewBitmap(R.id.app_main_text1, renderer.createTextBitmap(context, 
					timeText, 
					dateText, 
					-1642769,
					-1642769,
					32, 24));
			
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Updating by component name redraws every placed instance of this provider with the
			// same view, so no widget IDs are needed.
			manager.updateAppWidget(new ComponentName(context.getPackageName(),
					DigiWidget11wd.class.getName()), updateView);
		}  catch (java.lang.IllegalStateException e) {
			// need not to care...
		} catch (java.lang.UnsupportedOperationException e) {
			// need not to care...
		} catch ( RuntimeException e) {
			// need not to care...
		} catch (Exception e) {
		}

	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
 
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}
 
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}
 
 
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		// The app's own broadcast forces a redraw outside the system schedule; super.onReceive has
		// already routed the standard widget actions to onUpdate and the other callbacks.
		if (action.equals("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE")) {
			updateWidget(context);
		} else if (action.equals("ACTION_APPWIDGET_DISABLED")) {
		}
 
	}
 
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each scheduled update rebuilds the whole view from the current preferences.
		updateWidget(context);
 
	}
 
 
}
