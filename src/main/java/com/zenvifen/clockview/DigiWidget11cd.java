/*
 * Draws a digital widget as one bitmap of the current time and date. Time follows the 24-hour
 * preference, or a 12-hour form whose AM/PM position depends on the language. The date uses one of
 * two ClockFormatter styles chosen by the <DATE_FORMAT> index. Text and shading colours come from
 * the <PCT> and <PCD> preferences, and the result refreshes on system updates and on the app's
 * WIDGET_UPDATE_FROM_SERVICE broadcast.
 */
package com.zenvifen.clockview;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.viktor.rmb.R;

public class DigiWidget11cd extends AppWidgetProvider
{
	ClockFormatter formatter = new ClockFormatter();

	/**
	 * Japanese maps to 1, Korean to 2 and everything else to 0. The code drives both the date
	 * language and where AM/PM is placed.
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

		// super.onReceive already handles the standard update broadcast, so only the custom action
		// is handled here.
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
	 * Swallows every exception, so any failure leaves the previously shown bitmap in place.
	 */
	public void updateWidget(Context context)
	{
		try
		{
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("USER_OPTION",Context.MODE_PRIVATE);

			boolean clockIs24hour = prefs.getBoolean("<24HOUR>", false);

			int mPrefTextColor = prefs.getInt("<PCT>", -10496);
			int mPrefTextShadingColor = prefs.getInt("<PCD>", -10496);

			// Defaults to 1, which selects date style 0 below.
			int clockDateFormatIndex = prefs.getInt("<DATE_FORMAT>", 1);

			int languageType = getLanguageCode(context);

			// --------------------------------------------------

			RemoteViews clockUpdateView = new RemoteViews(context.getPackageName(), R.layout.widget_digi_11_cd);

			// 클릭하면 프로그램 실행

			Intent clickIntent = new Intent(Intent.ACTION_MAIN);
			clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			clickIntent.setComponent( new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.ClockView"));
			clickIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			// The tap area is widget_bg_cd, which opens ClockView in a new task.
			clockUpdateView.setOnClickPendingIntent(R.id.widget_bg_cd, PendingIntent.getActivity(context, 0, clickIntent, 0));

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName clockComponentName = new ComponentName(context.getPackageName(),DigiWidget11cd.class.getName());

			// --------------------------------------------------

			String dateTextData = "";

			// Indexes 1, 2, 5 and 6 give style 0, and any other value, for example 3, gives style
			// 1.
			switch(clockDateFormatIndex)
			{
				case 1:
				case 2:
				case 5:
				case 6:
					dateTextData = formatter.formatLocalDate(languageType, 0);
					break;

				default:
					dateTextData = formatter.formatLocalDate(languageType, 1);
					break;
			}

			String clockTextData = "";

			if(clockIs24hour)
			{
				// Midnight reads 24 under "kk" and is shown as 0, so 24:10 becomes "0:10". A
				// non-numeric value would make parseInt throw and abort the refresh.
				int hourValue = Integer.parseInt(formatter.formatNow("kk"));

				if(hourValue == 24)
					clockTextData = "0:" + formatter.formatNow("mm");
				else
					clockTextData = formatter.formatNow("kk:mm");
			}
			else
			{
				// 24시간제에서는 오전, 오후 표시를 두지 않음

                if(languageType > 0)
                    clockTextData = formatter.formatNow("aa h:mm");
                else
                    clockTextData = formatter.formatNow("h:mm aa");
			}

			// The time and date strings go into one bitmap with the preference colours, which then
			// fills widget_digi_time.
			Bitmap clockTextBitmap = formatter.createTextBitmap(context, clockTextData, dateTextData, mPrefTextColor, mPrefTextShadingColor, 32, 24);

			clockUpdateView.setImageViewBitmap(R.id.widget_digi_time, clockTextBitmap);

			widgetManager.updateAppWidget(clockComponentName, clockUpdateView);
		}
		catch(IllegalStateException ils) {}
		catch(UnsupportedOperationException ups) {}
		catch(RuntimeException e) {}
		catch(Exception e) {}
	}
}
