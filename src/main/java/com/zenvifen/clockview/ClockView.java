/*
 * Sets up and runs the clock screen across the activity lifecycle. onCreate finds the views, gives
 * each button a listener object that holds this activity, restarts ClockService and posts the load
 * of the cached weather. onResume reads the options again every time, configures only the chosen
 * clock, starts the screen saver and registers the receivers. onPause undoes each of those steps,
 * and onDestroy cancels the weather tasks. The package-private fields are shared state that those
 * listeners, receivers, tasks and runnables read and write through the activity they are given.
 */
package com.zenvifen.clockview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The main screen: the clock of the current kind (1 analog, 2 digital, 3 hybrid) with a button bar,
 * the memo and bounce layers, the screen saver and the weather bar. Options are read from the
 * "USER_OPTION" preferences in onResume; the weather cache is read from "WEATHER_DATA".
 */
public class ClockView extends Activity {

	/**
	 * Helper for dp conversion, colour defaults, font asset paths and the keys that
	 * weatherReqTimes indexes.
	 */
	ClockFormatter tools = new ClockFormatter();

	RelativeLayout rootLayout;
	LinearLayout topLayout;
	Button infoButton;
	Button nightModeButton;
	Button colorButton;
	Button hotCornerButton;
	Button alarmButton;
	private Button screenSaverButton;
	private Button calendarButton;
	private View clockFrame;
	private MyAnalogClock analogClock;
	private MyDigiClock digiClock;
	private MyHybridClock hybridClock;
	private LinearLayout weatherLayout;
	private ImageView weatherIcon;
	private TextView weatherIconText;
	private TextView weatherBar;

	/**
	 * Both stay null until a layer is created; onDestroy clears them only when they are set.
	 */
	SignatureView quickMemoView = null;
	BounceView widgetView = null;
	int memoColor = 0xFFFFD700;

	/**
	 * While either layer is shown, onResume leaves the dim mode as it is.
	 */
	boolean memoShown = false;
	boolean hotCornerShown = false;
	boolean nightMode = false;
	boolean screenSaver = false;
	/**
	 * True while the buttons are shown. A tap flips it and ApplyDoubleTapRunnable applies it after
	 * timeoutMs, so a second tap within that time cancels the first.
	 */
	boolean doubleTapToggle = true;
	boolean showDoubleTapHint = false;
	long timeoutMs = 500;
	/**
	 * One pass of the screen saver in ms, scaled by the screen's aspect ratio.
	 */
	long scrollDuration = 10000;
	boolean showSeconds = false;
	boolean showWeatherIcon = false;
	private boolean useFahrenheit = false;
	int currentClock = 1;
	/**
	 * Reset to 0 on every onResume.
	 */
	int tickCounter = 0;
	/**
	 * Minutes after which keep-screen-on is cleared, 0 keeps the screen on.
	 */
	int screenOnMinutes = 0;

	/**
	 * The default handler from before onCreate, put back in onDestroy.
	 */
	private Thread.UncaughtExceptionHandler origHandler;
	private Thread.UncaughtExceptionHandler exceptionHandler;
	private Handler tapHandler = new Handler();
	private ApplyDoubleTapRunnable doubleTapRunnable = new ApplyDoubleTapRunnable(this);
	private TimeTickReceiver timeTickReceiver = new TimeTickReceiver(this);
	/**
	 * Guards against registering the tick receiver twice and against unregistering it when it is
	 * not registered, which throws IllegalArgumentException.
	 */
	private boolean timeTickRegistered = false;
	private LocationChangeReceiver locationReceiver = new LocationChangeReceiver(this);
	private boolean locationReceiverRegistered = false;

	// Weather state, written by WeatherTask, LocationWeatherTask and the receivers
	AsyncTask weatherTask;
	LocationWeatherTask locationTask;
	int weatherState = 0;
	String weatherName = "";
	int weatherIconCode = 0;
	String weatherIconStrC = "";
	String weatherIconStrF = "";
	String weatherBarStrC = "";
	String weatherBarStrF = "";
	String weatherReqTime = "";
	/**
	 * One request stamp per entry of tools.keyHashes, at the same index; an empty entry is a key
	 * not yet used.
	 */
	String[] weatherReqTimes = new String[10];
	String tickMinute = "";
	String lastTickMinute = "";
	long sunriseMs = 0;
	long sunsetMs = 0;
	/**
	 * These stay null until the cache or the location receiver fills them; requestWeather does
	 * nothing while either is null.
	 */
	String latitude = null;
	String longitude = null;
	boolean locationPending = false;
	boolean locationFixed = false;
	boolean serviceRestarted = false;
	/**
	 * Runs posted runnables on the thread that created the activity; onDestroy drops everything
	 * still queued.
	 */
	Handler weatherHandler = new Handler();
	UpdateWeatherIconRunnable weatherIconRunnable = new UpdateWeatherIconRunnable(this);

	/**
	 * Returns 1 for Japanese, 2 for Korean and 0 for anything else.
	 */
	public int getLanguageIndex() {
		String language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();
		// The locale language is a two-letter code, so "ja" gives 1, "ko" gives 2 and "en" gives
		// 0.
		return language.equals("ja") ? 1 : language.equals("ko") ? 2 : 0;
	}

	public float dpToPx(float dp) {
		return tools.dpToPx(this, dp);
	}

	public void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public void setKeepScreenOn(boolean keepon) {
		if (keepon)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Dims the window to a tenth of the brightness and switches the clock to its night colours, or
	 * gives the brightness back to the system.
	 */
	public void setDimMode(boolean dim) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = dim ? 0.1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(lp);
		// All three clocks get the flag, not only the one shown.
		analogClock.setOptions(dim);
		digiClock.setOptions(dim);
		hybridClock.setOptions(dim);
	}

	/**
	 * Restarts the timeout; when it ends ApplyDoubleTapRunnable applies doubleTapToggle as it is
	 * then, so show is only the state asked for at the time of the tap.
	 */
	public void startTimeout(boolean show, long delayMs) {
		// Removing before posting keeps at most one run pending, so a second tap within delayMs
		// replaces the first instead of adding to it.
		tapHandler.removeCallbacks(doubleTapRunnable);
		tapHandler.postDelayed(doubleTapRunnable, delayMs);
	}

	void showButtons(boolean show) {
		// GONE also frees the space these views take in the layout, unlike INVISIBLE.
		int visibility = show ? View.VISIBLE : View.GONE;
		topLayout.setVisibility(visibility);
		infoButton.setVisibility(visibility);
		nightModeButton.setVisibility(visibility);
	}

	void showWeatherBar(boolean show) {
		// Each time the bar is shown, it also gets the cached icon and text.
		weatherLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show)
			updateWeatherIcon();
	}

	public void refreshAnalogClock() {
		analogClock.updateTime();
	}

	public void refreshDigiClock() {
		digiClock.invalidateView();
	}

	public void refreshHybridClock() {
		hybridClock.updateTime();
	}

	boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no active network, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	boolean isLocationEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Either the network provider or the GPS provider is enough.
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Stamps are System.currentTimeMillis() as text; a missing or unreadable stamp counts as the
	 * epoch, so it is always old enough.
	 */
	private long stampMillis(String stamp) {
		try {
			return Long.parseLong(stamp);
		} catch (Exception e) {
			return 0;
		}
	}

	long minutesSince(String stamp) {
		// Whole minutes by integer division: a stamp 150000 ms old gives 2.
		return (System.currentTimeMillis() - stampMillis(stamp)) / 60000L;
	}

	/**
	 * GET on the base URL from "&lt;WEATHER_URL&gt;" with lat, lon and appid. The key is the one of
	 * tools.keyHashes asked least recently (never asked first); its stamp goes to weatherReqTimes
	 * and weatherReqTime. The reply, also an error reply, is parsed as JSON.
	 */
	JSONObject fetchWeatherJson(String lat, String lon) throws IOException, JSONException {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		// The option can point requests at another server; without it the built-in address is
		// used.
		String baseUrl = prefs.getString("<WEATHER_URL>", "https://api.openweathermap.org/data/2.5/weather");

		// Takes the first empty slot, or else the oldest stamp. With slots 500, 300 and an empty
		// third slot, slot 1 becomes the candidate at i = 1 and slot 2 wins at i = 2 through the
		// break.
		int key = 0;
		for (int i = 0; i < weatherReqTimes.length; i++) {
			if (weatherReqTimes[i] == null || weatherReqTimes[i].length() == 0) {
				key = i;
				break;
			}
			if (stampMillis(weatherReqTimes[i]) < stampMillis(weatherReqTimes[key]))
				key = i;
		}
		// The stamp is written before the request, so a failed request still counts as a use of
		// that key.
		weatherReqTime = String.valueOf(System.currentTimeMillis());
		weatherReqTimes[key] = weatherReqTime;

		// The coordinates arrive as text, so they are URL-encoded.
		URL url = new URL(baseUrl + "?lat=" + URLEncoder.encode(lat, "UTF-8") + "&lon="
				+ URLEncoder.encode(lon, "UTF-8") + "&appid=" + tools.keyHashes[key]);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// When a timeout runs out, SocketTimeoutException is thrown, an IOException that
			// reaches the caller.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Codes of 400 and above are read from the error stream, so an error body still
			// reaches the JSON parser; that stream can be null.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0)
					body.write(buffer, 0, n);
				in.close();
			}
			// An empty body, as when no stream came back, makes the JSONObject constructor throw
			// JSONException.
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			// The connection is released whether parsing succeeds or throws.
			conn.disconnect();
		}
	}

	/**
	 * Reads back what the weather tasks saved, so the last weather shows before any fetch.
	 */
	void loadWeatherData() {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("WEATHER_DATA", Context.MODE_PRIVATE);
		weatherIconCode = pref.getInt("<WEATHER_ICON_CODE>", 0);
		sunriseMs = pref.getLong("<SUNRISE_UTC_MSEC>", 0);
		sunsetMs = pref.getLong("<SUNSET_UTC_MSEC>", 0);
		weatherName = pref.getString("<WEATHER_NAME_STR>", "");
		weatherReqTime = pref.getString("<WEATHER_REQ_TIME_STR>", "");
		for (int i = 0; i < weatherReqTimes.length; i++)
			weatherReqTimes[i] = pref.getString("<WEATHER_REQ_TIME_STR" + i + ">", "");
		weatherIconStrC = pref.getString("<WEATHER_ICON_STR_C>", "");
		weatherIconStrF = pref.getString("<WEATHER_ICON_STR_F>", "");
		weatherBarStrC = pref.getString("<WEATHER_BAR_STR_C>", "");
		weatherBarStrF = pref.getString("<WEATHER_BAR_STR_F>", "");
		// The current value is the default, so coordinates already held survive a cache that has
		// none.
		latitude = pref.getString("<LATITUDE_STR>", latitude);
		longitude = pref.getString("<LONGITUDE_STR>", longitude);
		// Called last so the view shows the values just loaded.
		updateWeatherIcon();
	}

	/**
	 * Shows the icon for weatherIconCode with the temperature in C or F and the weather bar.
	 */
	void updateWeatherIcon() {
		// Code 0 means nothing is cached, and the view keeps what it already shows.
		if (!showWeatherIcon || weatherIconCode <= 0)
			return;
		// Code 3 looks up the drawable named weather_3; getIdentifier gives 0 when none exists,
		// and the old image stays.
		int iconId = getResources().getIdentifier("weather_" + weatherIconCode, "drawable", getPackageName());
		if (iconId != 0)
			weatherIcon.setImageResource(iconId);
		weatherIconText.setText(useFahrenheit ? weatherIconStrF : weatherIconStrC);
		weatherBar.setText(useFahrenheit ? weatherBarStrF : weatherBarStrC);
	}

	/**
	 * Asks for fresh weather for the last known place. State 0 lets the result spin alarmButton
	 * and show toasts.
	 */
	private void requestWeather() {
		// Without coordinates or a network nothing runs, and weatherState keeps its value.
		if (latitude == null || longitude == null || !isNetworkConnected())
			return;
		weatherState = 0;
		// With location on, LocationWeatherTask is used; otherwise WeatherTask gets the same
		// stored coordinates.
		if (isLocationEnabled()) {
			locationTask = new LocationWeatherTask(this);
			locationTask.execute(new String[]{latitude, longitude});
		} else {
			weatherTask = new WeatherTask(this);
			weatherTask.execute(new String[]{latitude, longitude});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Watchdog timeouts of the finalizer are ignored, as ClockService does. The handler wraps
		// the one installed before, so it needs one.
		origHandler = Thread.getDefaultUncaughtExceptionHandler();
		// With no default handler nothing is installed and exceptionHandler stays null, which
		// onDestroy checks before restoring.
		if (origHandler != null) {
			exceptionHandler = new TimeoutIgnoringExceptionHandler(this, origHandler);
			Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		}

		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clock_view);

		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		topLayout = (LinearLayout) findViewById(R.id.top_layout);
		infoButton = (Button) findViewById(R.id.info_button);
		nightModeButton = (Button) findViewById(R.id.night_mode_button);
		colorButton = (Button) findViewById(R.id.color_button);
		hotCornerButton = (Button) findViewById(R.id.hot_corner_button);
		alarmButton = (Button) findViewById(R.id.alarm_button);
		screenSaverButton = (Button) findViewById(R.id.screen_saver_button);
		calendarButton = (Button) findViewById(R.id.calendar_button);
		clockFrame = findViewById(R.id.clock_frame);
		analogClock = (MyAnalogClock) findViewById(R.id.analog_clock);
		digiClock = (MyDigiClock) findViewById(R.id.digi_clock);
		hybridClock = (MyHybridClock) findViewById(R.id.hybrid_clock);
		weatherLayout = (LinearLayout) findViewById(R.id.weather_layout);
		weatherIcon = (ImageView) findViewById(R.id.weather_icon);
		weatherIconText = (TextView) findViewById(R.id.weather_icon_text);
		weatherBar = (TextView) findViewById(R.id.weather_bar);

		infoButton.setOnClickListener(new OpenUserSettingsListener(this));
		alarmButton.setOnClickListener(new OpenTalkingClockListener(this));
		nightModeButton.setOnClickListener(new ToggleNightModeListener(this));
		colorButton.setOnClickListener(new ToggleOverlayListener(this));
		hotCornerButton.setOnClickListener(new ToggleSecondOverlayListener(this));
		screenSaverButton.setOnClickListener(new ToggleScreenSaverListener(this));
		calendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ClockView.this, CalendarPopup.class));
			}
		});
		// A tap goes to ToggleDoubleTapListener, and a long press goes to LongPressHintListener,
		// which shows a toast.
		clockFrame.setOnClickListener(new ToggleDoubleTapListener(this));
		clockFrame.setOnLongClickListener(new LongPressHintListener(this));
		weatherIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the icon asks for fresh weather at once.
				requestWeather();
			}
		});

		// Start the clock service, as BootStartUpReceiver does. A running service is stopped first,
		// so it reads the settings again and keeps a single floating clock.
		try {
			Intent startIntent = new Intent(getApplicationContext(), ClockService.class);
			getApplicationContext().stopService(startIntent);
			// From Android O on, startForegroundService is the start call used; failures to start
			// are swallowed so the screen still opens.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				getApplicationContext().startForegroundService(startIntent);
			else
				getApplicationContext().startService(startIntent);
		} catch (IllegalStateException ils) {
		} catch (RuntimeException e) {
		}

		// Show the cached weather first.
		weatherHandler.post(new LoadWeatherDataRunnable(this));
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences prefs = getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		// Missing options fall back to the analog clock, style 2 and the default colours.
		currentClock = prefs.getInt("<CURRENT_CLOCK>", 1);
		int clockType = prefs.getInt("<CLOCKTYPE>", 2);
		int hourColor = prefs.getInt("<HOUR_COLOR>", tools.colorAmber);
		int minuteColor = prefs.getInt("<MINUTE_COLOR>", tools.colorDeepBlue);
		int fontIndex = prefs.getInt("<DFONT>", 1);
		int dateFormat = prefs.getInt("<DATE_FORMAT>", 1);
		boolean use24Hour = prefs.getBoolean("<24HOUR>", false);
		useFahrenheit = prefs.getBoolean("<TEMPF>", false);
		showSeconds = prefs.getBoolean("<SHOW_SECONDS>", false);
		showWeatherIcon = prefs.getBoolean("<WEATHER_INFO>", false);
		screenOnMinutes = prefs.getInt("<SCREEN_ON_MINUTES>", 0);
		nightMode = prefs.getBoolean("<NM>", false);
		screenSaver = prefs.getBoolean("<SCREEN_SAVER>", false);

		// While in front, autorun must not start the clock again over itself.
		SharedPreferences.Editor serviceEditor = getApplicationContext().getSharedPreferences("SERVICE_OPTION", Context.MODE_PRIVATE).edit();
		serviceEditor.putBoolean("<SERVICE_ON_RESUME>", true);
		// commit writes at once; onPause writes false the same way.
		serviceEditor.commit();

		tickCounter = 0;
		// The screen stays on while the activity is in front; onPause clears the flag.
		setKeepScreenOn(true);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int languageIndex = getLanguageIndex();

		// Only the clock of the current kind is shown. Its thread runs only with seconds; without
		// them the minute tick redraws it.
		stopClocks();
		analogClock.setVisibility(currentClock == 1 ? View.VISIBLE : View.GONE);
		digiClock.setVisibility(currentClock == 2 ? View.VISIBLE : View.GONE);
		hybridClock.setVisibility(currentClock == 3 ? View.VISIBLE : View.GONE);
		switch (currentClock) {
			case 2:
				Typeface font = Typeface.DEFAULT;
				try {
					// fontIndex counts from 1; a missing asset or an index out of range throws a
					// RuntimeException and the default typeface stays.
					font = Typeface.createFromAsset(getAssets(), tools.fontPaths[fontIndex - 1]);
				} catch (RuntimeException e) {
				}
				// The same defaults as SetTimeZoneActivity.
				String[] zones = {"America/Los_Angeles", "Asia/Seoul", "Europe/London"};
				String[] cities = {"LA", "Seoul", "London"};
				// Only slot 0 is shown by default, and a hidden slot passes empty strings, so with
				// the defaults the lines are LA and then two empty ones.
				for (int i = 0; i < 3; i++) {
					boolean shown = prefs.getBoolean("<TZSHOW" + i + ">", i == 0);
					zones[i] = shown ? prefs.getString("<TZID" + i + ">", zones[i]) : "";
					cities[i] = shown ? prefs.getString("<TZCN" + i + ">", cities[i]) : "";
				}
				digiClock.setDisplayOptions(font, true, showSeconds, use24Hour, true, true, false,
						useFahrenheit, dateFormat, languageIndex);
				digiClock.setLayout(true, false, 0, 80, dm.widthPixels, dm.heightPixels);
				digiClock.setLines(zones, cities);
				if (showSeconds)
					digiClock.start();
				else
					refreshDigiClock();
				break;
			case 3:
				hybridClock.setDisplayOptions(true, clockType, true, showSeconds, use24Hour,
						prefs.getBoolean("<TZSHOW0>", true), true, false, useFahrenheit, dateFormat, languageIndex);
				hybridClock.setCity(prefs.getString("<TZID0>", "America/Los_Angeles"), prefs.getString("<TZCN0>", "LA"));
				hybridClock.setHandColors(hourColor, minuteColor);
				// The hybrid clock may take 90% of each screen side, and the analog clock 80%.
				hybridClock.setSize(dm.widthPixels * 0.9f, dm.heightPixels * 0.9f);
				if (showSeconds)
					hybridClock.start();
				else
					refreshHybridClock();
				break;
			default:
				// Styles 2 and 4 fill the dial and use the hand colours.
				analogClock.configure(clockType == 2 || clockType == 4, clockType, showSeconds);
				analogClock.setHandColors(hourColor, minuteColor);
				analogClock.setSize(dm.widthPixels * 0.8f, dm.heightPixels * 0.8f);
				if (showSeconds)
					analogClock.start();
				else
					refreshAnalogClock();
				break;
		}

		// While the memo or the second overlay is up, dimming is left untouched.
		if (!memoShown && !hotCornerShown)
			setDimMode(nightMode);

		// The screen saver moves the clock up and down the screen.
		clockFrame.clearAnimation();
		if (screenSaver) {
			// The x offset stays 0 while y runs from 30% of the parent's height above its place to
			// 30% below.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_PARENT, 0.3f);
			// The height-to-width ratio scales one pass: 2400 high by 1080 wide gives 2.22 ×
			// 10000, about 22222 ms, and the same screen in landscape gives 4500 ms.
			animation.setDuration((long) ((float) dm.heightPixels / dm.widthPixels * scrollDuration));
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(Animation.REVERSE);
			animation.setAnimationListener(new AnimationDurationListener(this, animation));
			clockFrame.startAnimation(animation);
		}

		if (!timeTickRegistered) {
			// Time ticks arrive once a minute and reach only receivers registered in code; the
			// application context is used both here and to unregister.
			getApplicationContext().registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
			timeTickRegistered = true;
		}

		if (showWeatherIcon) {
			// The receiver and MyLocationService start together, and only when the weather option
			// is on; onPause stops both.
			if (!locationReceiverRegistered) {
				getApplicationContext().registerReceiver(locationReceiver,
						new IntentFilter("com.zenvifen.clockview.MYLOCATION_CHANGED"));
				locationReceiverRegistered = true;
				try {
					startService(new Intent(getApplicationContext(), MyLocationService.class));
				} catch (RuntimeException e) {
				}
			}
		}
		// Posted so the weather view is updated after this pass through onResume.
		weatherHandler.post(new ApplyWeatherIconRunnable(this));
	}

	private void stopClocks() {
		analogClock.stop();
		digiClock.stop();
		hybridClock.stop();
	}

	@Override
	protected void onPause() {
		stopClocks();
		// A pending double-tap run is dropped, so it cannot apply after the screen leaves the
		// front.
		tapHandler.removeCallbacks(doubleTapRunnable);
		clockFrame.clearAnimation();

		if (timeTickRegistered) {
			getApplicationContext().unregisterReceiver(timeTickReceiver);
			timeTickRegistered = false;
		}
		if (locationReceiverRegistered) {
			getApplicationContext().unregisterReceiver(locationReceiver);
			locationReceiverRegistered = false;
			// The service is stopped only when it was started along with the receiver.
			stopService(new Intent(getApplicationContext(), MyLocationService.class));
		}

		SharedPreferences.Editor serviceEditor = getApplicationContext().getSharedPreferences("SERVICE_OPTION", Context.MODE_PRIVATE).edit();
		serviceEditor.putBoolean("<SERVICE_ON_RESUME>", false);
		serviceEditor.commit();

		setKeepScreenOn(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopClocks();
		// A null token removes every pending callback and message, so no weather runnable runs on
		// a destroyed screen.
		weatherHandler.removeCallbacksAndMessages(null);
		// cancel(true) also interrupts a task that is already running.
		if (weatherTask != null)
			weatherTask.cancel(true);
		if (locationTask != null)
			locationTask.cancel(true);
		if (quickMemoView != null)
			quickMemoView.clear();
		if (widgetView != null)
			widgetView.clear();

		// The handler holds this screen; it is taken back unless another was installed over it.
		if (exceptionHandler != null && Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler)
			Thread.setDefaultUncaughtExceptionHandler(origHandler);

		ViewCleaner.releaseView(getWindow().getDecorView());

		super.onDestroy();
	}
}
