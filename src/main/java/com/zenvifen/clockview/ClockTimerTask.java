package com.zenvifen.clockview;

import java.util.TimerTask;

/**
 * This class is runnable object for timer of the most outer timing loop of the clock service.<br>
 * 이 클래스는 시계 서비스의 최 외곽 타이밍 루프의 타이머를 위한 런어블 개체이다.<br>
 * <br>
 */

class ClockTimerTask extends TimerTask {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Constructor: create a new instance with the reference passed
    // 생성자: 바깥쪽 서비스에 대한 참조로 타이머 태스크 개체 인스턴스 만들기
    ClockTimerTask(ClockService srv) { service = srv; }

    /**
     * Override this method: run the time update of the service.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 서비스의 시간 갱신을 실행한다.<br>
     * <br>
     */
    @Override
    public void run() {
        // TimerTask.run executes on the Timer's own thread, not the main thread.
        service.startTimeUpdates();
    }

} // end of ClockTimerTask class
