/*
 * Renders a digital widget as one bitmap that combines the current time with a battery line. The
 * time is in 24-hour form or in a 12-hour form whose AM/PM position depends on the language. The
 * battery line shows the charge percent, an arrow for charging or discharging, and the battery
 * temperature in the chosen unit. The helpers each read the sticky ACTION_BATTERY_CHANGED
 * broadcast on their own, so level, plug state and temperature are fetched separately on every
 * refresh. Text and shading colours come from the <PCT> and <PCD> preferences.
 */
package com.zenvifen.clockview;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.viktor.rmb.R;

public class DigiWidget11bcd extends AppWidgetProvider
{
	ClockFormatter formatter = new ClockFormatter();

	/**
	 * If no battery broadcast is stored, registerReceiver returns null and getIntExtra throws. The
	 * catches in updateWidget absorb this, and that refresh is skipped.
	 */
	private int getTemperature(Context context, boolean fahrenheit)
	{
		// A null receiver just returns the last sticky battery broadcast. The extra is in tenths
		// of a degree Celsius and is rounded to whole degrees, so 287 becomes 29.
		int temperature = Math.round(context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)).getIntExtra("temperature", 0)/10f);

		// Converts the Celsius value after it has been rounded, so 29 becomes round(84.2) = 84.
		if(fahrenheit)
			return (int)(Math.round((temperature * 1.8)+32));

		return temperature;
	}

	public static int getLanguageCode(Context context)
	{
		String displayLanguage = context.getResources().getConfiguration().locale.getLanguage();

        if(displayLanguage.equals("ja"))
            return 1;
        else if(displayLanguage.equals("ko"))
            return 2;

		return 0;
	}

    /**
     * Returns a fraction, so level 57 over scale 100 gives 0.57. The scale is held as a double so
     * the division is not integer division.
     */
    private double getBatteryLevel(Context context)
	{
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // -1.0 when the level or scale is not available

        if(level < 0 || scale <= 0.0)
            return -1.0;

        return (level / scale);
    }

	public boolean isCharging(Context context)
	{
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.getApplicationContext().registerReceiver(null, iFilter);

		int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// The -1 default for a missing extra matches none of these constants, so the method then
		// returns false.
		boolean pluggedWired = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;

		// Wireless charging counts only above JELLY_BEAN. On older versions only AC and USB count.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
		{
			boolean pluggedWireless = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

			if(pluggedWired || pluggedWireless)
				return true;
		}
		else if(pluggedWired)
			return true;

		return false;
	}

	@Override
	public void onReceive(Context context, final Intent intent)
	{
		super.onReceive(context, intent);

		String intentAction = intent.getAction();

		// This is the custom refresh action. The standard update broadcast reaches onUpdate
		// through super.onReceive.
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
	 * Every exception is swallowed, so any failure, such as a missing battery broadcast, leaves
	 * the previous image in place.
	 */
	public void updateWidget(Context context)
	{
		try
		{
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("USER_OPTION",Context.MODE_PRIVATE);

			// Missing keys fall back to the 12-hour clock, the default colours and Celsius.
			boolean clockIs24hour = prefs.getBoolean("<24HOUR>", false);
			int mPrefTextColor = prefs.getInt("<PCT>", -10496);
			int mPrefTextShadingColor = prefs.getInt("<PCD>", -10496);
			boolean temperatureInFahrenheit = prefs.getBoolean("<TEMPF>", false);

			int languageType = getLanguageCode(context);

			// --------------------------------------------------

			RemoteViews clockUpdateView = new RemoteViews(context.getPackageName(), R.layout.widget_digi_11_bcd);

			// 클릭하면 프로그램 실행

			Intent clickIntent = new Intent(Intent.ACTION_MAIN);
			clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			clickIntent.setComponent( new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.ClockView"));
			clickIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			// A tap on widget_bg opens the ClockView activity in a new task.
			clockUpdateView.setOnClickPendingIntent(R.id.widget_bg, PendingIntent.getActivity(context, 0, clickIntent, 0));

			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName clockComponentName = new ComponentName(context.getPackageName(),DigiWidget11bcd.class.getName());

			// --------------------------------------------------

			String hourText = "";

			if(clockIs24hour)
			{
				// The "kk" pattern counts hours from 1 to 24, so midnight reads 24 and is
				// rewritten as 0, turning 24:05 into "0:05". A non-numeric result would make
				// parseInt throw and abort the refresh.
				int hourValue = Integer.parseInt(formatter.formatNow("kk"));

				if(hourValue == 24)
					hourText = "0:" + formatter.formatNow("mm");
				else
					hourText = formatter.formatNow("kk:mm");
			}
			else
			{
				// 24시간제에서는 오전, 오후 표시를 두지 않음

				if(languageType > 0)
					hourText = formatter.formatNow("aa h:mm");
				else
					hourText = formatter.formatNow("h:mm aa");
			}

			// Rounds the fraction to a percent, so 0.57 gives 57. An unavailable level (-1.0)
			// comes out as -100.
			int batteryPercent = (int)Math.round(getBatteryLevel(context) * 100);

			String charging = "";
			String batteryText = "";

			// No arrow is shown at 100%. Below that, the up arrow means charging and the down
			// arrow means discharging.
			if(batteryPercent < 100)
			{
				if(isCharging(context))
					charging = "\u2191";
				else
					charging = "\u2193";
			}

			// Example output: "57%↑ㆍ29℃", or "57%↑ㆍ84℉" when Fahrenheit is chosen.
			if(temperatureInFahrenheit)
				batteryText = batteryPercent+"%"+charging+"\u318d"+getTemperature(context, true)+"\u2109";
			else
				batteryText = batteryPercent+"%"+charging+"\u318d"+getTemperature(context, false)+"\u2103";

			// Both strings are drawn into a single bitmap with the preference colours, and that
			// image replaces the widget_digi_time view's content.
			Bitmap clockTextBitmap = formatter.createTextBitmap(context, hourText, batteryText, mPrefTextColor, mPrefTextShadingColor, 32, 24);

			clockUpdateView.setImageViewBitmap(R.id.widget_digi_time, clockTextBitmap);

			widgetManager.updateAppWidget(clockComponentName, clockUpdateView);
		}
		catch(IllegalStateException ils) {}
		catch(UnsupportedOperationException ups) {}
		catch(RuntimeException e) {}
		catch(Exception e) {}
	}
}
