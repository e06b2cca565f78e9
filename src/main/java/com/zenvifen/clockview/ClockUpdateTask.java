package com.zenvifen.clockview;

/**
 * This class is runnable object of the instance running<br>
 * the announcement routine to announce the time verbally.<br>
 * 이 클래스는 시간을 말로 알려주는 루틴을 실행하기 위한 런어블 객체의 클래스이다.<br>
 * <br>
 */

class ClockUpdateTask implements Runnable {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Create a new instance with reference to the main service
    // 시계 서비스의 참조로 이벤트 리스너 인스턴스 생성
    ClockUpdateTask(ClockService svc) { service = svc; }

    /**
     * Override this method: calls the main routine for announcing the time verbally.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 시간을 말로 알려주는 루틴의 주 루틴을 호출한다.<br>
     * <br>
     */
    @Override
    public void run() {
        // This announces with the context that ServiceTimeTickReceiver last stored in appContext.
        service.announceTime(service.appContext);
    }

} // end of ClockUpdateTask class
