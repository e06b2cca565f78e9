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
 * This class is listener for 'Power Connected' event from Android OS.<br>
 * When the power connected, ClockView activity will be executed.
 * 이 클래스는 안드로이드 OS에서 '전원 접속' 신호를 받아들이는 리시버이다. 전원이 접속되면
 * 시계 액티비티를 실행시킨다.<br>
 * <br>
 */

class PowerConnectedReceiver extends BroadcastReceiver {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Create a new instance with reference to the main service
    // 시계 서비스의 참조로 이벤트 리스너 인스턴스 생성
    PowerConnectedReceiver(ClockService srv) { service = srv; }

    /**
     * Override this method: execute ClockView when power connected.<br>
     * 이 메소드를 오버라이드한다: 전원이 연결되면 시계 앱을 실행한다.<br>
     * <br>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver reacts only to ACTION_POWER_CONNECTED.
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            AudioManager audMan = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
            // The clock starts only in MODE_NORMAL, that is, not during a call or ringing. A null
            // AudioManager counts as normal.
            if ((audMan == null) || (audMan.getMode() == AudioManager.MODE_NORMAL)) {
                // isDeviceLocked needs API 22. On older versions the lock-screen check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    PowerManager powMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                    KeyguardManager keyMgr = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                    // When the screen is on and the device is locked, the clock is not started.
                    if (powMgr.isInteractive() && keyMgr.isDeviceLocked()) return;
                }
                Context sysContext = service.getApplicationContext();
                SharedPreferences servicePref = sysContext.getSharedPreferences(
                        "SERVICE_OPTION", Context.MODE_PRIVATE);
                // "<SERVICE_ON_RESUME>" set to true suppresses the launch. A missing key launches
                // the clock.
                if (!servicePref.getBoolean("<SERVICE_ON_RESUME>", false)) {
                    try {
                        ComponentName componentName = new ComponentName("com.zenvifen.clockview", "com.zenvifen.clockview.ClockView");
                        Intent startIntent = service.createExplicitFromImplicitIntent(componentName);
                        // With FLAG_ONE_SHOT this PendingIntent can be sent only once. Request
                        // code 0 is used.
                        PendingIntent pi =
                                PendingIntent.getActivity(context, 0, startIntent,
                                PendingIntent.FLAG_ONE_SHOT);
                        // Any failure to send is swallowed, so a launch that fails leaves no
                        // trace.
                        pi.send();
                    } catch (Exception e) { }
                }
            }
        }
    }

} // end of PowerConnectedReceiver class
