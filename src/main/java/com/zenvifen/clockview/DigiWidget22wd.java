/*
 * Widget provider that renders two lines into one bitmap: the home date and time, then a labelled
 * date and time for a second zone taken from preferences, both in one fixed color. onUpdate and
 * the app's custom broadcast both call updateWidget. It reads the "USER_OPTION" preferences,
 * formats each piece through ClockFormatter, joins the pieces with a separator and sends the image
 * to all instances of this provider. Tapping the widget opens the app's ClockView activity.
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

public class DigiWidget22wd extends AppWidgetProvider {

	ClockFormatter renderer = new ClockFormatter();
	
	/**
	 * Returns 1 for Japanese, 2 for Korean and 0 otherwise; nonzero switches to the parenthesized
	 * patterns and the marker-first time layout.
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
			SharedPreferences prefs = context.getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);

			boolean userOption24Hour = prefs.getBoolean("<24HOUR>", false);
			// With nothing stored, the second zone is Los Angeles with the label "LA".
			String optionOtherTZ = prefs.getString("<TZ_ID>", "America/Los_Angeles");
			String optionOtherTZCN = prefs.getString("<TZ_CN>", "LA");
			int optionDateForm = prefs.getInt("<DATE_FORMAT>", 1);
			int currentLangIdx = getLanguageIndex(context);
			
			RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_digi_22_wd);
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.ClockView"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The click target is given as a raw view ID. The tap starts ClockView in a new task
			// because it comes from the home screen.
			updateView.setOnClickPendingIntent(2131558448,
					PendingIntent.getActivity(context, 0, intent, 0));
			
			String l1Text, l2Text, l1HomeTimeTxt,l2OtherTimeTxt;
			String l1HomeDateTxt, l2OtherDateTxt;
			
			// ---- date
			if (optionDateForm < 6) {
				if (currentLangIdx > 0) {
					l1HomeDateTxt = renderer.formatNow(renderer.longDateFormatsParen[optionDateForm-1]);
				} else {
					l1HomeDateTxt = renderer.formatNow(renderer.longDateFormats[optionDateForm-1]);
				}
			} else if (optionDateForm == 6) {
				l1HomeDateTxt = renderer.formatDateForLocale(currentLangIdx, true);
			} else {
				l1HomeDateTxt = renderer.formatDateForLocale(currentLangIdx, false);
			}

			// The other zone uses the short patterns evaluated in optionOtherTZ, so its date can
			// lead or trail the home date.
			if (optionDateForm < 6) {
				if (currentLangIdx > 0) {
					l2OtherDateTxt = renderer.formatNowInZone(renderer.shortDateFormatsParen[optionDateForm-1], optionOtherTZ);
				} else {
					l2OtherDateTxt = renderer.formatNowInZone(renderer.shortDateFormats[optionDateForm-1], optionOtherTZ);	
				}
			} else if (optionDateForm == 6) {
				l2OtherDateTxt = renderer.formatCurrentDate(currentLangIdx, optionOtherTZ, true);
			} else {
				l2OtherDateTxt = renderer.formatCurrentDate(currentLangIdx, optionOtherTZ, false);
			}		
		
			//time			
			if (userOption24Hour) { //24
				// An hour field of 24 becomes 0 plus the minutes. Each zone is checked separately
				// since the two hours differ.
				if (Integer.parseInt(renderer.formatNow("kk")) == 24) {
					l1HomeTimeTxt = "0:" + renderer.formatNow("mm");
				} else {
					l1HomeTimeTxt = renderer.formatNow("kk:mm");
				}
				
				if (Integer.parseInt(renderer.formatZonedTime("kk", optionOtherTZ)) == 24) {
					l2OtherTimeTxt = "0:" + renderer.formatZonedTime("mm", optionOtherTZ);
				} else {
					l2OtherTimeTxt = renderer.formatZonedTime("kk:mm", optionOtherTZ);
				}
				
			} else { //12
				// Both zones share the same am/pm layout, chosen by the language index.
				if (currentLangIdx > 0) {
					l1HomeTimeTxt = renderer.formatNow("aa h:mm");
					l2OtherTimeTxt = renderer.formatZonedTime("aa h:mm", optionOtherTZ);
				}
				else {
					l1HomeTimeTxt = renderer.formatNow("h:mm aa");
					l2OtherTimeTxt = renderer.formatZonedTime("h:mm aa", optionOtherTZ);
				}
			}
			
			// First line: home date, separator, home time. Second line: zone label, separator,
			// zone date, separator, zone time.
			l1Text = l1HomeDateTxt + "\u318d" + l1HomeTimeTxt;
			l2Text = optionOtherTZCN + "\u318d" + l2OtherDateTxt + "\u318d" + l2OtherTimeTxt;
			
			// Both lines receive the same constant color value, so no color preferences are read
			// in this variant.
			updateView.setImageViewBitmap(R.id.app_main_text1, renderer.createTextBitmap(context, 
					l1Text, 
					l2Text, 
					-1642769,
					-1642769,
					32, 24));
			
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Pushing by component name replaces the view on every instance of this provider at
			// once.
			manager.updateAppWidget(new ComponentName(context.getPackageName(),
					DigiWidget22wd.class.getName()), updateView);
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
		// The app's broadcast redraws on demand; the system's own widget actions reach onUpdate
		// through super.onReceive.
		if (action.equals("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE")) {
			updateWidget(context);
		} else if (action.equals("ACTION_APPWIDGET_DISABLED")) {
		}
 
	}
 
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Rebuilds the view from the current preferences on each scheduled update.
		updateWidget(context);
 
	}
 
 
}
