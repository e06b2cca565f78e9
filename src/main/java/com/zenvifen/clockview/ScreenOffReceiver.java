package com.zenvifen.clockview;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

/**
 * This class is listener for 'Screen off' event from Android OS.<br>
 * When the screen is off, ClockView activity will be executed.<br>
 * <br>
 * 이 클래스는 안드로이드 OS에서 '화면 오프' 신호를 받아들이는 리시버이다. 화면이 꺼지면 시계 액티비티를 실행시킨다.<br>
 * <br>
 */

class ScreenOffReceiver extends BroadcastReceiver {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Create a new instance with reference to the main service
    // 시계 서비스의 참조로 이벤트 리스너 인스턴스 생성
    ScreenOffReceiver(ClockService srv) { service = srv; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver reacts only to ACTION_SCREEN_OFF.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            AudioManager audMan = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
            // The clock starts only in MODE_NORMAL, so calls and ringing are left alone. A null
            // AudioManager counts as normal.
            if ((audMan == null) || (audMan.getMode() == AudioManager.MODE_NORMAL)) {
                // isDeviceLocked needs API 22. Older versions skip the lock check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    PowerManager powMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                    KeyguardManager keyMgr = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (powMgr.isInteractive() && keyMgr.isDeviceLocked()) return;
                }
                Context sysContext = service.getApplicationContext();
                SharedPreferences servicePref = sysContext.getSharedPreferences(
                        "SERVICE_OPTION", Context.MODE_PRIVATE);
                // "<SERVICE_ON_RESUME>" set to true suppresses the launch. It defaults to false.
                if (!servicePref.getBoolean("<SERVICE_ON_RESUME>", false)) {
                    try {
                        ComponentName componentName = new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.ClockView");
                        Intent startIntent = service.createExplicitFromImplicitIntent(componentName);
                        // FLAG_ONE_SHOT allows one send. Exceptions from building or sending the
                        // intent are swallowed.
                        PendingIntent pi =
                                PendingIntent.getActivity(context, 0, startIntent,
                                PendingIntent.FLAG_ONE_SHOT);
                        pi.send();
                    } catch (Exception e) { }
                }
            }
        }
    }

} // end of ScreenOffReceiver class
