/*
 * Keeps the date line of a second analog home-screen widget current. On each system update or
 * custom WIDGET_UPDATE_FROM_SERVICE broadcast, updateWidget reads the date-format preference and
 * builds the date in the device language through ClockFormatter. It then sets a tap on the
 * widget_bg_22wd view to launch ClockView and publishes the views for all instances of this
 * provider. There is no state beyond the preferences it reads.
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

import com.viktor.rmb.R;

public class AnalogWidget22wd extends AppWidgetProvider
{
	ClockFormatter formatter = new ClockFormatter();

	/**
	 * Language codes are Japanese 1, Korean 2 and 0 for anything else. Here the code only affects
	 * the date text.
	 */
	public static int getLanguageCode(Context context)
	{
		String displayLanguage = context.getResources().getConfiguration().locale.getLanguage();

		if(displayLanguage.equals("ja"))
			return 1;
		else if(displayLanguage.equals("ko"))
			return 2;

		return 0;
	}

	@Override
	public void onReceive(Context context, final Intent intent)
	{
		super.onReceive(context, intent);

		String intentAction = intent.getAction();

		// This is the app-specific trigger. The standard update broadcast reaches onUpdate through
		// super.onReceive instead.
		if(intentAction.equals("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE"))
			updateWidget(context);
		else if(intentAction.equals("ACTION_APPWIDGET_DISABLED"))
		{
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		updateWidget(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }

	/**
	 * All exceptions are caught and ignored, so any failed step skips the whole refresh and the
	 * old content stays on screen.
	 */
	public void updateWidget(Context context)
	{
		try
		{
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("USER_OPTION",Context.MODE_PRIVATE);

			// A missing preference reads as 1, so a fresh install gets date style 0.
			int clockDateFormatIndex = prefs.getInt("<DATE_FORMAT>", 1);

            ClockFormatter formatter = new ClockFormatter();

            int languageType = getLanguageCode(context);

            RemoteViews clockUpdateView = new RemoteViews(context.getPackageName(), R.layout.widget_analog_22wd);

			// 클릭하면 프로그램 실행

			Intent clickIntent = new Intent(Intent.ACTION_MAIN);
			clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			clickIntent.setComponent( new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.ClockView"));
			clickIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			// The tap target is widget_bg_22wd, so touching the background opens the app in a new
			// task.
			clockUpdateView.setOnClickPendingIntent(R.id.widget_bg_22wd, PendingIntent.getActivity(context, 0, clickIntent, 0));

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Using the provider's ComponentName updates all placed copies of this widget
            // together.
            ComponentName clockComponentName = new ComponentName(context.getPackageName(),AnalogWidget22wd.class.getName());
            String textData = "";

            // Stored indexes 1, 2, 5 and 6 give style 0 and all others give style 1. For example,
            // 6 gives style 0 and 7 gives style 1.
            switch(clockDateFormatIndex)
            {
                case 1:
                case 2:
                case 5:
                case 6:
                    textData = formatter.formatLocalDate(languageType, 0);
                    break;

                default:
                    textData = formatter.formatLocalDate(languageType, 1);
                    break;
            }
            clockUpdateView.setTextViewText(R.id.analog_widget_date, textData);

			widgetManager.updateAppWidget(clockComponentName, clockUpdateView);
		}
		catch(IllegalStateException ils) {}
		catch(UnsupportedOperationException ups) {}
		catch(RuntimeException e) {}
		catch(Exception e) {}
	}
}
