/*
 * Runs a started Android service that can keep a small clock above other apps, listens for
 * power-connected, screen-off and time-tick broadcasts, and speaks voice alarms and an hourly
 * chime. onStartCommand reads the USER_OPTION preferences into fields, registers each receiver at
 * most once through its registered flag, removes any overlay and timer left by an earlier start,
 * and then adds an AnalogClock or a TextView window through the WindowManager. The receivers,
 * redraw and update tasks, touch listener, timer task and TTS listener are all built with a
 * reference to this service. announceTime works out from the current minute and the stored days
 * and times whether an alarm or a chime is due, then plays a sound, speaks and may launch a popup.
 * onDestroy undoes the receivers, posted runnables, overlay, media player and TTS engine in that
 * order.
 */
package com.zenvifen.clockview;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AnalogClock;
import android.widget.TextView;

import com.viktor.rmb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

//////////////////////////////////////////////////////////////////////////////////
// - Floating clock support
// - PowerConnected autorun support
// - ScreenOff autorun support
// - Hourly chime and user-defined voice alarms
//////////////////////////////////////////////////////////////////////////////////

public class ClockService extends Service {
	// Voice Alarm
	public TextToSpeech tts;
	/**
	 * announceTime speaks only while this is true; onStartCommand does not load it from the
	 * settings.
	 */
	public boolean talkingEnabled = false;
	/**
	 * Loaded from <TALKING_SERVICE>; when it is true and at least one of the chime or alarm flags
	 * is set, onStartCommand rebuilds the TTS engine.
	 */
	public boolean talkingService = false;
	/**
	 * When false, announceTime leaves hourDays all false and skips the chime branch, so alarms can
	 * still fire.
	 */
	public boolean hourlyChime = true;
	/**
	 * The three alarm flags are reloaded from <TKMSG1> to <TKMSG3> on every start command, and
	 * announceTime clears the flag of a non-repeating alarm once it has fired.
	 */
	public boolean alarm1Enabled = false;
	public boolean alarm2Enabled = false;
	public boolean alarm3Enabled = false;
	/**
	 * Holds the getLanguageType code: 1 and 2 for Japanese and Korean, 0 for any other language;
	 * any value above 0 puts the morning or evening word before the number.
	 */
	private int languageType = 0;
	/**
	 * Only one player is kept: playAlarmSound stops and releases the old one before it creates the
	 * next.
	 */
	private MediaPlayer mediaPlayer = null;
	
	// Auto run
	private boolean autoRunOnPlug = true;
	/**
	 * When true, onStartCommand registers screenOffReceiver for ACTION_SCREEN_OFF.
	 */
	private boolean autoRunOnPower = false;
	boolean floatingClock = false;
	/**
	 * Values below 2 pick the analog clock; 3 picks the time meter driven by startTimer; any other
	 * value shows the digital clock text.
	 */
	int floatingClockType = 1;
	/**
	 * onStartCommand overwrites this with a default of 0 and then turns any value below 1 into 50,
	 * so the 64 here only holds until the first start command.
	 */
	private int floatingClockSize = 64;
	
	// Minute stamps of the last handled and the current time tick
	String lastMinuteStamp = "";
	String currentMinuteStamp = "";
	
	// Etc
	private boolean powerReceiverRegistered = false;
	/**
	 * These flags ensure each receiver is registered at most once per service instance and
	 * unregistered in onDestroy only if it was registered, since unregistering an unknown receiver
	 * throws IllegalArgumentException.
	 */
	private boolean screenOffReceiverRegistered = false;
	private boolean timeTickReceiverRegistered = false;
	Context appContext;

	// Touch positions for moving the floating clock
	float touchStartX;
	float touchStartY;
	int windowStartX;
	int windowStartY;

	// Window manager
	WindowManager.LayoutParams params;
	/**
	 * Set only in the floating-clock branch of onStartCommand, so it stays null when no overlay
	 * was requested; onDestroy checks for that.
	 */
	WindowManager windowManager;

	// Analog clock (floating window)
	AnalogClock analog;

	// Digital clock text (floating window)
	TextView clockText = null;
	/**
	 * Largest top-left position that still keeps the whole window on screen; both stay -1 until
	 * computeScreenBounds runs, and with -1 clampWindowPosition would first set x to -1 and then
	 * raise it to 0.
	 */
	int maxWindowX = -1;
	private int maxWindowY = -1;

	// Handler and Runnable for the time meter
	Handler timerHandler = null;
	/**
	 * timerTask and timer are created only by startTimer, for the time meter (type 3).
	 */
	TimerTask timerTask;
	Timer timer;
	Runnable timerRunnable = null;

	// Broadcast receivers
	private BroadcastReceiver powerReceiver = new PowerConnectedReceiver(this);
	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
	private BroadcastReceiver timeTickReceiver = new ServiceTimeTickReceiver(this);

	// 1. Handler and runnable for clock redraw
	final Handler tickHandler = new Handler();
	/**
	 * onDestroy removes any pending posts of this runnable from tickHandler.
	 */
	final Runnable tickRunnable = new ClockRedrawTask(this);

	// 2. Common Handler and Runnable for Text-To-Speech and Digital Clock
	final Handler announceHandler = new Handler();
	/**
	 * onDestroy removes any pending posts of this runnable from announceHandler.
	 */
	final Runnable announceRunnable = new ClockUpdateTask(this);

	// Touch listener for the floating clock
	private View.OnTouchListener touchListener = new ClockTouchListener(this);

	/**
	 * Builds a MAIN/LAUNCHER intent aimed at the given component; FLAG_ACTIVITY_NEW_TASK is needed
	 * because an activity started from a Service context has no task to join.
	 */
	Intent createExplicitFromImplicitIntent(ComponentName componentName) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setComponent(componentName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	// android.os.Build.VERSION_CODES.O = 26
	private void showForegroundNotification() {
		String msg = getString(R.string.service_msg);
		int iconNo = getApplicationInfo().icon;
		Intent notificationIntent = new Intent();
		notificationIntent.setClass(getApplicationContext(), ClockView.class);
		int pendingIntentFlag = 0;
		
		// Tapping the notification opens ClockView through this PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlag);
		String channelId = "com.zenvifen.clockview";
		String channelDesc = "ClockService";
		// IMPORTANCE_MIN keeps the notification out of the status bar; creating a channel whose id
		// already exists does not fail, so a repeated onCreate can run this again.
		NotificationChannel chan = new NotificationChannel(channelId, channelDesc, NotificationManager.IMPORTANCE_MIN);
		
		chan.setDescription("Clock Service");
		chan.setLightColor(Color.BLUE);
		// The channel is hidden on the lock screen and has no sound, light or vibration.
		chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
		chan.setSound(null, null);
		chan.enableLights(false);
		chan.enableVibration(false);
		
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (manager != null) {
			manager.createNotificationChannel(chan);
		}
		
		// Notification.Builder(Context, String) exists only from API 26, which is why onCreate
		// calls this method only on Android 8.0 and higher.
		Notification.Builder notificationBuilder = new Notification.Builder(this, channelId);
		
		Notification notification = notificationBuilder.setOngoing(true).setContentText(msg)
			.setSmallIcon(iconNo).setAutoCancel(true).setContentIntent(contentIntent)
			.setCategory(Notification.CATEGORY_SERVICE).build();
		
		// Promotes the service to the foreground with this ongoing notification; the integer id
		// identifies the notification to the system.
		startForeground(621, notification);
	}

	private void startTimer() {
		// The Handler binds to the looper of the thread calling this. The Timer runs the task on
		// its own thread, first immediately and then every 1000 ms. The Timer is kept so that its
		// thread ends with the task.
		timerHandler = new Handler();
		// The task object and the Timer are both kept in fields so that onDestroy can cancel them
		// and let the timer thread end.
		timerTask = new ClockTimerTask(this);
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Posts a new ClockTextUpdater to timerHandler, so startTimer must have run first; otherwise
	 * timerHandler is null and the post throws NullPointerException.
	 */
	final void startTimeUpdates() {
		// 1-2. Start time text update - common
		timerRunnable = new ClockTextUpdater(this);
		timerHandler.post(timerRunnable);
	}

	/**
	 * Subtracts the size of the shown window from the display size, e.g. a 1080-pixel-wide screen
	 * with a 200-pixel analog view gives maxWindowX 880; windowManager and the view that matches
	 * floatingClockType must be non-null, and a view not yet laid out reports 0, which leaves the
	 * full screen size as the bound.
	 */
	final void computeScreenBounds() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dMetrics);
		
		if (floatingClockType < 2) {
			// 1. Analog clock
			maxWindowX = dMetrics.widthPixels - analog.getWidth();
			maxWindowY = dMetrics.heightPixels - analog.getHeight();
		} else {
			// 2. Digital clock or Time meter
			maxWindowX = dMetrics.widthPixels - this.clockText.getWidth();
			maxWindowY = dMetrics.heightPixels - this.clockText.getHeight();
		}
	}

	/**
	 * The upper bounds are applied before the lower ones, so when the window is larger than the
	 * screen and the bound is negative, the position ends at 0; e.g. x 1000 with maxWindowX 880
	 * becomes 880, and x -20 becomes 0.
	 */
	final void clampWindowPosition() {
		if (params.x > maxWindowX) {
			params.x = maxWindowX;
		}

		if (params.y > maxWindowY)
			params.y = maxWindowY;

		if (params.x < 0)
			params.x = 0;

		if (params.y < 0)
			params.y = 0;
	}

	public int getLanguageType() {
		// Reads the language of the application's current configuration on every call, so a change
		// of system language is picked up the next time.
		Configuration systemConfig = this.getApplicationContext().getResources().getConfiguration();
		Locale systemLocale = systemConfig.locale;
		String language = systemLocale.getLanguage();

		if (language.equals("ja")) {
			return 1;
		} else if (language.equals("ko")) {
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * A new SimpleDateFormat is made for every call with the default locale and the current time,
	 * so no formatter is shared between threads.
	 */
	public String formatTime(String pattern) {
		Locale locale = Locale.getDefault();
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
		return sdf.format(new Date());
	}

	// 1. h:mm:ss or 2. h:mm
	public String getTimeText(boolean monitor) {
		// The pattern letter h gives a 1 to 12 hour with no AM/PM marker, so 13:05:09 becomes
		// "1:05:09" with monitor true and "1:05" with it false.
		StringBuffer sb = new StringBuffer();
		
		if (monitor) {
			sb.append(formatTime("h:mm:ss"));
		} else {
			sb.append(formatTime("h:mm"));
		}

		return sb.toString();
	}

	// Update widgets from service.
	public void sendWidgetUpdates(Context context) {
		// Explicit intent specifying the class for the update broadcast.
		Intent intent = null;
		
		// 1. Analog clock 2 x 2
		intent = new Intent(getApplicationContext(), AnalogWidget22td.class);
		// Each of the eight intents carries the same action; the component class set in the
		// constructor picks the single widget receiver, and the broadcast goes out through the
		// context passed in.
		intent.setAction("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE");
		context.sendBroadcast(intent);
		
		intent = new Intent(getApplicationContext(), AnalogWidget22wd.class);
		intent.setAction("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE");
		context.sendBroadcast(intent);

		// 2. Digital clock 1 x 1
		intent = new Intent(getApplicationContext(), DigiWidget11bcd.class);
		intent.setAction("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE");
		context.sendBroadcast(intent);
		
		intent = new Intent(getApplicationContext(), DigiWidget11bwd.class);
		intent.setAction("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE");
		context.sendBroadcast(intent);
		
		intent = new Intent(getApplicationContext(), DigiWidget11cd.class);
		intent.setAction("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE");
		context.sendBroadcast(intent);
		
		intent = new Intent(getApplicationContext(), DigiWidget11wd.class);
		intent.setAction("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE");
		context.sendBroadcast(intent);
		
		// 3. Digital clock 2 x 2
		intent = new Intent(getApplicationContext(), DigiWidget22cd.class);
		intent.setAction("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE");
		context.sendBroadcast(intent);
		
		intent = new Intent(getApplicationContext(), DigiWidget22wd.class);
		intent.setAction("com.zenvifen.clockview.WIDGET_UPDATE_FROM_SERVICE");
		context.sendBroadcast(intent);
	}

	/**
	 * Errors are swallowed so that a missing or unplayable sound never stops announceTime from
	 * speaking or launching the popup.
	 */
	public void playAlarmSound() {
		try {
			if (this.mediaPlayer != null) {
				this.mediaPlayer.stop();
				this.mediaPlayer.release();
			}

			// MediaPlayer.create returns null when the resource cannot be prepared, which the
			// check below handles by playing nothing.
			this.mediaPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.alarm);
			
			if (this.mediaPlayer != null) {
				this.mediaPlayer.setLooping(false);
				this.mediaPlayer.start();
			}
		} catch (UnsupportedOperationException uoe) {
		} catch (IllegalStateException ise) {
		} catch (RuntimeException re) {
		} catch (Exception ex) {
		}
	}

	// Speaks a voice alarm or the hourly chime for the current minute.
	public void announceTime(Context context) {
		try {
			// 0 means nothing is due; 1 to 3 name the alarm that fires this minute.
			int msgIndex = 0;
			SharedPreferences settings = this.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
			
			boolean doNotSpeakingHourly = settings.getBoolean("<TKHOURNO>", false);
			boolean alarm1Repeat = settings.getBoolean("<TKMSG1RPT>", false);
			boolean alarm2Repeat = settings.getBoolean("<TKMSG2RPT>", false);
			boolean alarm3Repeat = settings.getBoolean("<TKMSG3RPT>", false);
			
			// Eight slots so that the index matches Calendar.DAY_OF_WEEK, where 1 is Sunday and 7
			// is Saturday; slot 0 is not used.
			boolean hourDays[] = { false, false, false, false, false, false, false, false };
			boolean alarm1Days[] = { false, false, false, false, false, false, false, false };
			boolean alarm2Days[] = { false, false, false, false, false, false, false, false };
			boolean alarm3Days[] = { false, false, false, false, false, false, false, false };

			if (this.hourlyChime) {
				hourDays[1] = settings.getBoolean("<HDAY_1>", false);
				// By default the chime runs Monday to Friday (2 to 6) and is off on Sunday and
				// Saturday.
				hourDays[2] = settings.getBoolean("<HDAY_2>", true);
				hourDays[3] = settings.getBoolean("<HDAY_3>", true);
				hourDays[4] = settings.getBoolean("<HDAY_4>", true);
				hourDays[5] = settings.getBoolean("<HDAY_5>", true);
				hourDays[6] = settings.getBoolean("<HDAY_6>", true);
				hourDays[7] = settings.getBoolean("<HDAY_7>", false);
			}
			
			// DateFormat = SUNDAY to SATURDAY
			if (this.alarm1Enabled) {
				// Alarm days default to false, so a repeating alarm with no stored days does not
				// fire on any day.
				alarm1Days[1] = settings.getBoolean("<ADAY1_1>", false);
				alarm1Days[2] = settings.getBoolean("<ADAY1_2>", false);
				alarm1Days[3] = settings.getBoolean("<ADAY1_3>", false);
				alarm1Days[4] = settings.getBoolean("<ADAY1_4>", false);
				alarm1Days[5] = settings.getBoolean("<ADAY1_5>", false);
				alarm1Days[6] = settings.getBoolean("<ADAY1_6>", false);
				alarm1Days[7] = settings.getBoolean("<ADAY1_7>", false);
			}
			
			// DateFormat = SUNDAY to SATURDAY
			if (this.alarm2Enabled) {
				alarm2Days[1] = settings.getBoolean("<ADAY2_1>", false);
				alarm2Days[2] = settings.getBoolean("<ADAY2_2>", false);
				alarm2Days[3] = settings.getBoolean("<ADAY2_3>", false);
				alarm2Days[4] = settings.getBoolean("<ADAY2_4>", false);
				alarm2Days[5] = settings.getBoolean("<ADAY2_5>", false);
				alarm2Days[6] = settings.getBoolean("<ADAY2_6>", false);
				alarm2Days[7] = settings.getBoolean("<ADAY2_7>", false);
			}
			
			// DateFormat = SUNDAY to SATURDAY
			if (this.alarm3Enabled) {
				alarm3Days[1] = settings.getBoolean("<ADAY3_1>", false);
				alarm3Days[2] = settings.getBoolean("<ADAY3_2>", false);
				alarm3Days[3] = settings.getBoolean("<ADAY3_3>", false);
				alarm3Days[4] = settings.getBoolean("<ADAY3_4>", false);
				alarm3Days[5] = settings.getBoolean("<ADAY3_5>", false);
				alarm3Days[6] = settings.getBoolean("<ADAY3_6>", false);
				alarm3Days[7] = settings.getBoolean("<ADAY3_7>", false);
			}
			
			// Quiet time defaults to 22:30 until hour 6; only the start minute is read, the end
			// has no minute setting.
			int donotSpeakStartHour = settings.getInt("<TKHOURNOSTARTHOUR>", 22);
			int donotSpeakStartMinute = settings.getInt("<TKHOURNOSTARTMIN>", 30);
			int donotSpeakEndHour = settings.getInt("<TKHOURNOENDHOUR>", 6);
			// Alarm times default to 6:00, 12:00 and 18:00.
			int hours1 = settings.getInt("<THOUR1>", 6);
			int minutes1 = settings.getInt("<TMIN1>", 0);
			int hours2 = settings.getInt("<THOUR2>", 12);
			int minutes2 = settings.getInt("<TMIN2>", 0);
			int hours3 = settings.getInt("<THOUR3>", 18);
			int minutes3 = settings.getInt("<TMIN3>", 0);
			
			Calendar c = Calendar.getInstance();
			int hours = c.get(Calendar.HOUR_OF_DAY);
			int minutes = c.get(Calendar.MINUTE);
			int currentDay = c.get(Calendar.DAY_OF_WEEK);
			
			// The else-if chain lets at most one alarm fire per minute, checked in the order 1, 2,
			// 3; if alarm 1 matches the time but not the day, alarms 2 and 3 are not tried. A
			// non-repeating alarm fires on any day at its time.
			if (this.alarm1Enabled && hours == hours1 && minutes == minutes1) {
				msgIndex = 1;

				if (alarm1Repeat) {
					if (alarm1Days[currentDay]) {
						msgIndex = 1;
					} else {
						msgIndex = 0;
					}
				}
			} else if (this.alarm2Enabled && hours == hours2 && minutes == minutes2) {
				msgIndex = 2;
				
				if (alarm2Repeat) {
					if (alarm2Days[currentDay]) {
						msgIndex = 2;
					} else {
						msgIndex = 0;
					}
				}
			} else if (this.alarm3Enabled && hours == hours3 && minutes == minutes3) {
				msgIndex = 3;

				if (alarm3Repeat) {
					if (alarm3Days[currentDay]) {
						msgIndex = 3;
					} else {
						msgIndex = 0;
					}
				}
			} else {
				msgIndex = 0;
			}

			// hourDays[0] is 0.
			boolean speakingDue = false;
			
			// An alarm that fires takes the place of the hourly chime for that minute.
			if (msgIndex > 0) {
				speakingDue = true;
				// Play a sound like as an alarm
				playAlarmSound();

				StringBuffer hourBuffer = new StringBuffer();
				// The language is looked up again here so the phrase follows the current system
				// language.
				this.languageType = this.getLanguageType();
				
				// Minutes are appended as plain integers, so with languageType 0 a time of 0:05
				// becomes "12:5 " followed by the morning word, and 0:00 becomes "12 " and the
				// morning word.
				if (hours == 0) {
					if (this.languageType > 0) {
						if (minutes == 0) {
							hourBuffer.append(getString(R.string.HourMorning)).append(" ").append("12").append(getString(R.string.hourUnit));
						} else {
							hourBuffer.append(getString(R.string.HourMorning)).append(" ").append("12").append(getString(R.string.hourUnit)).append(minutes).append(getString(R.string.minuteUnit));
						}
					} else {
						if (minutes == 0) {
							hourBuffer.append("12").append(" ").append(getString(R.string.HourMorning));
						} else {
							hourBuffer.append("12").append(":").append(minutes).append(" ").append(getString(R.string.HourMorning));
						}
					}
				} else if (hours > 0 && hours < 12) {
					if (this.languageType > 0) {
						if (minutes == 0) {
							hourBuffer.append(getString(R.string.HourMorning)).append(" ").append(hours).append(getString(R.string.hourUnit));
						} else {
							hourBuffer.append(getString(R.string.HourMorning)).append(" ").append(hours).append(getString(R.string.hourUnit)).append(minutes).append(getString(R.string.minuteUnit));
						}
					} else {
						if (minutes == 0) {
							hourBuffer.append(hours).append(" ").append(getString(R.string.HourMorning));
						} else {
							hourBuffer.append(hours).append(":").append(minutes).append(" ").append(getString(R.string.HourMorning));
						}
					}
				} else if (hours == 12) {
					if (this.languageType > 0) {
						if (minutes == 0) {
							hourBuffer.append(getString(R.string.HourEvening)).append(" ").append("12").append(getString(R.string.hourUnit));
						} else {
							hourBuffer.append(getString(R.string.HourEvening)).append(" ").append("12").append(getString(R.string.hourUnit)).append(minutes).append(getString(R.string.minuteUnit));
						}
					} else {
						if (minutes == 0) {
							hourBuffer.append("12").append(" ").append(getString(R.string.HourEvening));
						} else {
							hourBuffer.append("12").append(":").append(minutes).append(" ").append(getString(R.string.HourEvening));
						}
					}
				} else {
					// Hours 13 to 23 become 1 to 11; e.g. 14:30 with languageType above 0 gives
					// the evening word, " 2", the hour unit, "30" and the minute unit.
					hours = hours - 12;
					
					if (this.languageType > 0) {
						if (minutes == 0) {
							hourBuffer.append(getString(R.string.HourEvening)).append(" ").append(hours).append(getString(R.string.hourUnit));
						} else {
							hourBuffer.append(getString(R.string.HourEvening)).append(" ").append(hours).append(getString(R.string.hourUnit)).append(minutes).append(getString(R.string.minuteUnit));
						}
					} else {
						if (minutes == 0) {
							hourBuffer.append(hours).append(" ").append(getString(R.string.HourEvening));
						} else {
							hourBuffer.append(hours).append(":").append(minutes).append(" ").append(getString(R.string.HourEvening));
						}
					}
				}

				StringBuffer alarmBuffer = new StringBuffer();
				
				// The fired alarm's index is written and committed synchronously before the popup
				// is launched further below.
				SharedPreferences.Editor ed = this.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE).edit();
				ed.putInt("<VoiceAlarmMsgIdx>", msgIndex);
				ed.commit();
				
				switch (msgIndex) {
				case 1: {
					alarmBuffer.append(settings.getString("<TMSG1>", ""));
					
					// A non-repeating alarm is turned off after it fires once, in the stored
					// settings and in the field alarm1Enabled (likewise for 2 and 3).
					if (!alarm1Repeat) {
						// The same editor is reused and committed again, so the stored flag and
						// the field alarm1Enabled both switch off.
						ed.putBoolean("<TKMSG1>", false);
						ed.commit();
						this.alarm1Enabled = false;
					}
					break;
				}
				case 2: {
					alarmBuffer.append(settings.getString("<TMSG2>", ""));
					
					if (!alarm2Repeat) {
						ed.putBoolean("<TKMSG2>", false);
						ed.commit();
						this.alarm2Enabled = false;
					}
					break;
				}
				case 3: {
					alarmBuffer.append(settings.getString("<TMSG3>", ""));
					
					if (!alarm3Repeat) {
						ed.putBoolean("<TKMSG3>", false);
						ed.commit();
						this.alarm3Enabled = false;
					}
					break;
				}
				default:
					break;
				}
				
				if (this.talkingEnabled) {
					StringBuffer wordBuffer = new StringBuffer();
					
					// The spoken text is the time phrase, a comma and the stored alarm message,
					// which is empty if no message was saved.
					wordBuffer.append(hourBuffer).append(", ").append(alarmBuffer);
					
					// The four-argument speak with an utterance id exists from API 21; older
					// systems use the three-argument form.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						this.tts.speak(wordBuffer.toString(), TextToSpeech.QUEUE_FLUSH, null, null);
					} else {
						this.tts.speak(wordBuffer.toString(), TextToSpeech.QUEUE_FLUSH, null);
					}
				}
				
				// Show VoiceAlarmPopup with SERVICE_ON_RESUME option.
				boolean startServiceOnResume = false;
				
				SharedPreferences serviceSettings = this.getApplicationContext().getSharedPreferences("SERVICE_OPTION", Context.MODE_PRIVATE);
				startServiceOnResume = serviceSettings.getBoolean("<SERVICE_ON_RESUME>", false);

				Intent launchPopupIntent = createExplicitFromImplicitIntent(new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.VoiceAlarmPopup"));
				
				if (startServiceOnResume) {
					// FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as a user
					// action, so the activity being paused does not receive onUserLeaveHint.
					launchPopupIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				}
				
				// The one-shot PendingIntent is sent at once, and a failure to send, such as a
				// canceled intent, is ignored so the alarm sound and speech still stand.
				PendingIntent pi = PendingIntent.getActivity(context, 0, launchPopupIntent, PendingIntent.FLAG_ONE_SHOT);

				try {
					pi.send();
				} catch (Exception e) {
				}
			} else if (this.hourlyChime) {
				// The chime is due only at minute 0 of an hour on a day marked in hourDays.
				if (minutes == 0 && hourDays[currentDay]) {
					speakingDue = true;
				}

				if (speakingDue) {
					// Hour + 1, MM>0
					if (donotSpeakStartMinute > 0) {
						// A start with minutes rounds up to the next hour, so the default 22:30
						// becomes 23 and the 22:00 chime is still spoken.
						donotSpeakStartHour += 1;
					}

					boolean acceptHourlySpeaking = true;
					
					if (doNotSpeakingHourly) {
						// Start hour before end hour - No speaking in the range.
						if (donotSpeakStartHour < donotSpeakEndHour) {
							// Both ends are inclusive: with start 1 and end 5, the chimes at 1:00
							// through 5:00 are silent.
							if (hours >= donotSpeakStartHour && hours <= donotSpeakEndHour) {
								acceptHourlySpeaking = false;
							}
						} else {
							// Range over midnight, e.g. 22:30 to 05:59 - No speaking in the range.
							if ((hours >= donotSpeakStartHour && hours >= donotSpeakEndHour)
									|| (hours <= donotSpeakStartHour && hours <= donotSpeakEndHour)) {
								// With the default start 23 (after rounding) and end 6, hour 23
								// and hours 0 to 6 are silent while 7 to 22 speak; equal start and
								// end hours also reach this branch, and then every hour is silent.
								acceptHourlySpeaking = false;
							}
						}
					}

					// The alarm sound plays for an accepted chime even when speech is off; only
					// the spoken phrase depends on talkingEnabled.
					if (acceptHourlySpeaking) {
						// Play a sound like as an alarm
						playAlarmSound();

						if (this.talkingEnabled) {
							StringBuffer hourBuffer = new StringBuffer();
							this.languageType = this.getLanguageType();
							
							// With languageType 0 the exact-hour word comes first, e.g. 15:00
							// gives the exact-hour word, " 3 " and the evening word; above 0 the
							// period word comes first and the exact-hour word last.
							if (hours == 0) {
								if (this.languageType > 0) {
									hourBuffer.append(getString(R.string.HourMorning)).append(" ").append("12").append(getString(R.string.hourUnit)).append(" ").append(getString(R.string.exactHourUnit));
								} else {
									hourBuffer.append(getString(R.string.exactHourUnit)).append(" ").append("12").append(" ").append(getString(R.string.HourMorning));
								}
							} else if (hours > 0 && hours < 12) {
								if (this.languageType > 0) {
									hourBuffer.append(getString(R.string.HourMorning)).append(" ").append(hours).append(getString(R.string.hourUnit)).append(" ").append(getString(R.string.exactHourUnit));
								} else {
									hourBuffer.append(getString(R.string.exactHourUnit)).append(" ").append(hours).append(" ").append(getString(R.string.HourMorning));
								}
							} else if (hours == 12) {
								if (this.languageType > 0) {
									hourBuffer.append(getString(R.string.HourEvening)).append(" ").append("12").append(getString(R.string.hourUnit)).append(" ").append(getString(R.string.exactHourUnit));
								} else {
									hourBuffer.append(getString(R.string.exactHourUnit)).append(" ").append("12").append(" ").append(getString(R.string.HourEvening));
								}
							} else {
								// hours - 12 > 0
								hours = hours - 12;
								if (this.languageType > 0) {
									hourBuffer.append(getString(R.string.HourEvening)).append(" ").append(hours).append(getString(R.string.hourUnit)).append(" ").append(getString(R.string.exactHourUnit));
								} else {
									hourBuffer.append(getString(R.string.exactHourUnit)).append(" ").append(hours).append(" ").append(getString(R.string.HourEvening));
								}
							}

							if (this.talkingEnabled) {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									this.tts.speak(hourBuffer.toString(), TextToSpeech.QUEUE_FLUSH, null, null);
								} else {
									this.tts.speak(hourBuffer.toString(), TextToSpeech.QUEUE_FLUSH, null);
								}
							}
						}
					}
				}
			}
		} catch (NullPointerException npe) {
		} catch (UnsupportedOperationException uoe) {
		} catch (RuntimeException re) {
		} catch (Exception ex) {
		}
	}
	
	public void initTextToSpeech() {
		try {
			// The TextToSpeech constructor returns before the engine is ready;
			// ClockTtsInitListener is told the outcome later, so tts can be non-null while still
			// starting up.
			this.tts = new TextToSpeech(this, new ClockTtsInitListener(this));
		} catch (UnsupportedOperationException uoe) {
		} catch (IllegalStateException ise) {
		} catch (IllegalArgumentException iae) {
		} catch (OutOfMemoryError oome) {
		} catch (NullPointerException npe) {
		} catch (RuntimeException re) {
		} catch (Exception ex) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	// Called when the device orientation is chagned.
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);

		// A rotation changes the display size, so the bounds are recomputed and the window pulled
		// back on screen; updateViewLayout is called only for an attached view, since it throws
		// IllegalArgumentException for a view the WindowManager does not hold.
		if (floatingClock) {
			computeScreenBounds();
			clampWindowPosition();
			View clockWindow = floatingClockType < 2 ? analog : clockText;
			if (clockWindow != null && clockWindow.getParent() != null) {
				windowManager.updateViewLayout(clockWindow, params);
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Replaces the process-wide default uncaught-exception handler, passing the new one this
		// service and the handler it replaces.
		Thread.UncaughtExceptionHandler origHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new FinalizerTimeoutHandler(this, origHandler));

		// Show foreground notification for Android 8.0 and higher.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// On Android 8.0 and higher a service started with startForegroundService must call
			// startForeground soon after starting, so this runs as early as onCreate.
			showForegroundNotification();
		}
	}

	@Override
	public void onDestroy() {
		// Unregister broadcast receivers.
		if (powerReceiverRegistered && powerReceiver != null) {
			// Receivers are unregistered through the application context because that is the
			// context they were registered with in onStartCommand.
			getApplicationContext().unregisterReceiver(powerReceiver);
		}
		
		if (screenOffReceiverRegistered && screenOffReceiver != null) {
			getApplicationContext().unregisterReceiver(screenOffReceiver);
		}
		
		if (this.timeTickReceiverRegistered && this.timeTickReceiver != null) {
			getApplicationContext().unregisterReceiver(timeTickReceiver);
		}

		// Remove post runnables.
		if (tickHandler != null && tickRunnable != null) {
			tickHandler.removeCallbacks(tickRunnable);
		}
		
		if (announceHandler != null && announceRunnable != null) {
			announceHandler.removeCallbacks(announceRunnable);
		}

		// Remove analog or digital clock from window manager.
		if (floatingClock && windowManager != null) {
			// The view removed depends on floatingClockType as last read in onStartCommand, which
			// also decided which view was created.
			if (floatingClockType < 2) {
				// A window that could not be added (no overlay permission) has no parent.
				if (analog != null && analog.getParent() != null) {
					windowManager.removeView(analog);
					analog = null;
				}
			} else {
				if (floatingClockType == 3) {
					if (timerTask != null) {
						// Cancelling both the task and the Timer stops the schedule and lets the
						// timer thread end.
						timerTask.cancel();
						timer.cancel();
						timerTask = null;
					}
					
					if (timerHandler != null) {
						if (timerRunnable != null) {
							// A pending ClockTextUpdater post is removed so it cannot run after
							// the service is gone.
							timerHandler.removeCallbacks(timerRunnable);
							timerRunnable = null;
						}
						timerHandler = null;
					}
				}
				if (clockText != null && clockText.getParent() != null) {
					windowManager.removeView(clockText);
				}
				// The reference is cleared even when the view was never attached.
				clockText = null;
			}
		}

		// Release media player resources.
		if (mediaPlayer != null) {
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
		}

		// Delete TextToSpeech instance.
		if (tts != null) {
			// shutdown releases the speech engine held by this service.
			tts.shutdown();
			tts = null;
		}

		// Call the superclass onDestroy().
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read user settings
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE);
		// The settings are read again on every start command, so a restart picks up changed
		// options.
		autoRunOnPlug = settings.getBoolean("<AUTORUN_PLUG>", true);
		autoRunOnPower = settings.getBoolean("<AUTORUN_POWER>", false);
		floatingClock = settings.getBoolean("<FLOATING_CLOCK>", false);
		floatingClockType = settings.getInt("<FLOATING_CLOCK_TYPE>", 1);
		floatingClockSize = settings.getInt("<FLOATING_CLOCK_SIZE>", 0);
		
		if (floatingClockSize < 1) {
			floatingClockSize = 50;
		}

		talkingService = settings.getBoolean("<TALKING_SERVICE>", false);
		hourlyChime = settings.getBoolean("<TKHOUR>", true);
		alarm1Enabled = settings.getBoolean("<TKMSG1>", false);
		alarm2Enabled = settings.getBoolean("<TKMSG2>", false);
		alarm3Enabled = settings.getBoolean("<TKMSG3>", false);

		// Register PowerConnectedReceiver for AutoRun On Plug function.
		if (autoRunOnPlug && !powerReceiverRegistered) {
			// Registered at most once per service instance; later start commands see the flag and
			// skip this.
			getApplicationContext().registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
			powerReceiverRegistered = true;
		}

		// Register ScreenOffReceiver for AutoRun On Power function.
		if (autoRunOnPower && !screenOffReceiverRegistered) {
			getApplicationContext().registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			screenOffReceiverRegistered = true;
		}

		/////////////////////////////////////////////////////////////////////
		// If floating clock flag is true,
		///////////////////////////////////////////////////////////////////// 
		// 1. Create a new screen psoition parameters.
		// 2. Add a touch listener.
		// 3. Add the calculated view to the windowManager.
		/////////////////////////////////////////////////////////////////////
		// The clock window and time meter of an earlier start command are removed first.
		if (analog != null && analog.getParent() != null) {
			// windowManager is set before any addView, so whenever a view still has a parent the
			// field is non-null here.
			windowManager.removeView(analog);
		}
		if (clockText != null && clockText.getParent() != null) {
			windowManager.removeView(clockText);
		}
		if (timer != null) {
			// Cancels the time meter of an earlier start so that two timers never drive the same
			// text.
			timer.cancel();
		}

		if (floatingClock) {
			try {
				// Set up LayoutParams, add View
				try {
					// From API 26 an overlay must use TYPE_APPLICATION_OVERLAY instead of
					// TYPE_PHONE; without overlay permission addView throws a RuntimeException,
					// which the outer catch ignores, leaving the view without a parent.
					// FLAG_NOT_FOCUSABLE lets key input go to the windows below.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						// API LEVEL: 26.0 or higher
						params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

						// Top-left gravity makes params.x and params.y offsets from the screen's
						// top-left corner, which is what clampWindowPosition assumes.
						params.gravity = Gravity.TOP | Gravity.LEFT;
						
						// Restore the saved window position
						params.x = settings.getInt("<TCPARAX>", 0);
						// The saved position is applied as is; it is clamped only later, in
						// onConfigurationChanged.
						params.y = settings.getInt("<TCPARAY>", 0);

						// Get a reference to the WindowManager
						windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
					} else {
						// API LEVEL: Lower than 26.0
						params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.TYPE_PHONE,
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

						params.gravity = Gravity.TOP | Gravity.LEFT;

						// Restore the saved window position
						params.x = settings.getInt("<TCPARAX>", 0);
						params.y = settings.getInt("<TCPARAY>", 0);

						// Get a reference to the WindowManager
						windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
					}

					// Add a clock view to params.
					// Set default digital clock text size.
					if (floatingClockType < 2) {
						// Initiailze analog clock.
						analog = new AnalogClock(this);
						
						// The side length is 40 dp plus 90 percent of the size setting, e.g. size
						// 50 gives 85 dp and size 100 gives 130 dp, turned into pixels for the
						// current density.
						float newAnalogSize = 40 + (floatingClockSize * 90.0f) / 100;
						int sizeInPixel = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 
								newAnalogSize,
								getResources().getDisplayMetrics());
						// The height uses the same value as the width, so the analog window is
						// square.
						int heightInPixel = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 
								newAnalogSize,
								getResources().getDisplayMetrics());
						params.width = sizeInPixel;
						params.height = heightInPixel;

						// Set touch event listener
						analog.setOnTouchListener(this.touchListener);

						// Add a small analog clock to window manager.
						windowManager.addView(analog, params);

						// This is analog clock drawing.
						analog.postInvalidate();
					} else {
						// Initiailze digital clock.
						clockText = new TextView(this);

						// Set digital clock backgroud color to 'Transparent'.
						clockText.setBackgroundColor(Color.TRANSPARENT);

						// Set touch event listener
						clockText.setOnTouchListener(this.touchListener);

						// Add a small digital clock to window manager.
						windowManager.addView(clockText, params);

						// Get default font for floating digital clock
						Typeface font = Typeface.DEFAULT;
						// The typeface and size are set after addView, so the view lays itself out
						// again with the new text metrics.
						clockText.setTypeface(font);

						// Set text appearance.
						float newDigiSize = 16 + (floatingClockSize * 72.0f) / 100;
						// The text size is 16 sp plus 72 percent of the size setting, e.g. size 50
						// gives 52 sp.
						clockText.setTextSize(TypedValue.COMPLEX_UNIT_SP, newDigiSize);
						clockText.setTextColor(0xffe6eeef);

						// Show time digits.
						if (floatingClockType == 3) {
							// It is time meter.
							startTimer();
						} else {
							// It is digital clock.
							clockText.setText(getTimeText(false));
						}
					}
				} catch (UnsupportedOperationException uoe) {
				} catch (IllegalStateException ise) {
				}
			} catch (IllegalArgumentException iae) {
			} catch (OutOfMemoryError oome) {
			} catch (NullPointerException npe) {
			} catch (RuntimeException re) {
			} catch (Exception ex) {
			}
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		// Register the time tick receiver.
		///////////////////////////////////////////////////////////////////////////////////////////
		if (!this.timeTickReceiverRegistered) {
			// ACTION_TIME_TICK reaches only receivers registered at runtime, so this one is
			// registered here, once, whether or not a floating clock is shown.
			getApplicationContext().registerReceiver(this.timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
			this.timeTickReceiverRegistered = true;
		}

		///////////////////////////////////////////////////////////////////////////////////////////
		// Restart Text-To-Speech when a voice option is on.
		///////////////////////////////////////////////////////////////////////////////////////////
		if (talkingService && (hourlyChime || alarm1Enabled || alarm2Enabled || alarm3Enabled)) {
			if (tts != null) {
				// The old engine is shut down before a new one is made, so only one TTS instance
				// is held at a time.
				tts.shutdown();
				tts = null;
			}
			
			initTextToSpeech();
		}

		// The Service default returns START_STICKY for apps targeting API 5 or later, so the
		// system may restart the service with a null intent after killing it.
		return super.onStartCommand(intent, flags, startId);
	}
}
