/*
 * Handles the system minute-tick broadcast on behalf of ClockService, working only through the
 * service's fields. On each tick it saves the context and refreshes the status-bar clock text when
 * that display is active. It then compares a minute stamp with the last one seen. On a new minute
 * it posts tickRunnable, and when the talking service and a chime or alarm are on, it also posts
 * announceRunnable. lastMinuteStamp is the only thing that keeps this work to once per minute, so
 * it must be updated here and not elsewhere.
 */
package com.zenvifen.clockview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class takes care of processing of on-minute-tick event inside the clock service.<br>
 * <br>
 * 이 클래스는 서비스 내부에서 사용되는 1분틱 이벤트 처리를 담당하고 있다.<br>
 * <br>
 */

class ServiceTimeTickReceiver extends BroadcastReceiver {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Create a new instance with reference to the main service
    // 시계 서비스의 참조로 이벤트 리스너 인스턴스 생성
    ServiceTimeTickReceiver(ClockService srv) { service = srv; }

    /**
     * Override this method: refresh the clock corresponding to the 1-minute interval.<br>
     * When the minute has changed, post the update job, and if the talking service is on<br>
     * and any chime or alarm is enabled, post the announcement job also.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 1분 간격에 따라 시계를 새로고침한다.
     * 분이 바뀌면 갱신 작업을 요청하고, 말하는 서비스가 켜져 있고 시보나 알람이
     * 하나라도 켜져 있으면 시간 알림 작업도 요청한다.<br>
     * <br>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The context is stored before the action check. ClockRedrawTask and ClockUpdateTask read
        // appContext later.
        service.appContext = context;                   // Save context for the further processing in the timer handler
                                                        // 추가로 수행할 작업을 위해 콘텍스트를 저장해둔다
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                                                        // Process the refresh by a minute
                                                        // 1분 간격에 따른 갱신을 처리한다.
            if (service.floatingClock && service.floatingClockType == 2) // Update digital clock in the status bar
                                                        // 스테이터스 바에 표시되는 디지털 시계를 갱신한다.
                service.clockText.setText(service.getTimeText(false));

            // The "yyyyMMddkkmm" stamp names the current minute. Comparing it with lastMinuteStamp makes
            // the work below run once per minute.
            service.currentMinuteStamp = service.formatTime("yyyyMMddkkmm");
            // The stamp includes year, month and day, so the same hour and minute on another day
            // still counts as new. If lastMinuteStamp is null, equals returns false, so the first
            // tick always does the work. Two ticks inside minute 14:30 give equal stamps, and the
            // second is skipped. The first tick at 14:31 gives a new stamp, posts the jobs and
            // records 14:31.
            if (!service.currentMinuteStamp.equals(service.lastMinuteStamp)) {
                                                        // The minute has changed: post the update job
                                                        // 분이 바뀌었다: 갱신 작업을 요청한다.
                service.tickHandler.post(service.tickRunnable);

                // Check the alarm only if the application is currently running
                // desired service method, and the user wants some alarms
                //
                // 애플리케이션이 현재 실행되고 있고 필요한 서비스 메소드가 있으며
                // 사용자가 알람 기능을 원할 때만 알람을 체크한다.
                if (service.talkingService &&
                    (service.hourlyChime || service.alarm1Enabled || service.alarm2Enabled || service.alarm3Enabled)) {
                    // The announcement is posted only when the talking service is on and the
                    // hourly chime or at least one of the three alarms is enabled.
                    service.announceHandler.post(service.announceRunnable);
                }
                // The minute is recorded after both jobs are posted.
                service.lastMinuteStamp = service.currentMinuteStamp;
            }
        }
    }

} // end of ServiceTimeTickReceiver class
