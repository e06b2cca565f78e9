/*
 * Two-line widget provider that shows the home date and time on the first line and a second,
 * user-chosen time zone on the second, each line in its own user-chosen color. updateWidget reads
 * the zone ID, its short label, both colors, the date format and the 24-hour flag from the
 * "USER_OPTION" preferences. It builds both lines through ClockFormatter, renders them into one
 * bitmap and pushes it to every instance of the provider. Scheduled updates and the app's custom
 * broadcast both lead into updateWidget.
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

public class DigiWidget22cd extends AppWidgetProvider {

	ClockFormatter renderer = new ClockFormatter();
	
	/**
	 * Japanese gives 1, Korean 2, any other language 0; a nonzero index selects the parenthesized
	 * date patterns and puts the am/pm marker first.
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
			// Until the app stores a choice, the defaults are Los Angeles as the other zone,
			// labelled "LA", and date format 1.
			int optionHomePCT = prefs.getInt("<PCT>", -10496);
			String optionOtherTZ = prefs.getString("<TZ_ID>", "America/Los_Angeles");
			String optionOtherTZCN = prefs.getString("<TZ_CN>", "LA");
			int optionOtherTZCOLOR = prefs.getInt("<TZCOLOR>", -16737793);
			int optionDateForm = prefs.getInt("<DATE_FORMAT>", 1);
			int currentLangIdx = getLanguageIndex(context);
			
			RemoteViews updateView = new RemoteViews(context.getPackageName(), R.layout.widget_digi_22_cd);
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.ClockView"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			updateView.setOnClickPendingIntent(2131558447,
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

			// Same selection as the home date but with the short patterns, rendered in the other
			// zone, so near midnight this date can differ from the home date.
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
				// In 24-hour mode an hour field of 24 is rewritten as 0, so 24 with 07 minutes
				// becomes 0:07. The other zone is checked on its own because its hour differs.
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
				// A nonzero language index puts the am/pm marker before the time for both zones.
				if (currentLangIdx > 0) {
					l1HomeTimeTxt = renderer.formatNow("aa h:mm");
					l2OtherTimeTxt = renderer.formatZonedTime("aa h:mm", optionOtherTZ);
				}
				else {
					l1HomeTimeTxt = renderer.formatNow("h:mm aa");
					l2OtherTimeTxt = renderer.formatZonedTime("h:mm aa", optionOtherTZ);
				}
			}
			
			// Both lines use the same separator character. The second line starts with the zone
			// label, then the zone's date and time, for example LA, date, time.
			l1Text = l1HomeDateTxt + "\u318d" + l1HomeTimeTxt;
			l2Text = optionOtherTZCN + "\u318d" + l2OtherDateTxt + "\u318d" + l2OtherTimeTxt;
			
			// The home line takes the <PCT> color and the other-zone line takes the <TZCOLOR>
			// color.
			updateView.setImageViewBitmap(R.id.app_main_text1, renderer.createTextBitmap(context, 
					l1Text, 
					l2Text, 
					optionHomePCT,
					optionOtherTZCOLOR,
					32, 24));
			
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Keyed by provider component, so all instances of this widget receive the same view.
			manager.updateAppWidget(new ComponentName(context.getPackageName(),
					DigiWidget22cd.class.getName()), updateView);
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
		// The custom broadcast from the app triggers a redraw; super.onReceive has already routed
		// the standard widget broadcasts to onUpdate.
		if (action.equals("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE")) {
			updateWidget(context);
		} else if (action.equals("ACTION_APPWIDGET_DISABLED")) {
		}
 
	}
 
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Every scheduled update re-reads the preferences, so option changes show at the next
		// update.
		updateWidget(context);
 
	}
 
 
}
