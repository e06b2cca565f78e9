package com.zenvifen.clockview;

/**
 * This class is runnable object which sends the update request<br>
 * for the clock widgets.<br>
 * 이 클래스는 시계 위젯에 갱신 요청을 보내는 런어블 클래스이다.<br>
 * <br>
 */

class ClockRedrawTask implements Runnable {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Create a new instance with reference to the main service
    // 시계 서비스의 참조로 이벤트 리스너 인스턴스 생성
    ClockRedrawTask(ClockService svc) { service = svc; }

    /**
     * Override this method: send the clock update request.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 시계 갱신 요청을 보낸다.<br>
     * <br>
     */
    @Override
    public void run() {
        // This uses the context that ServiceTimeTickReceiver last stored in appContext.
        service.sendWidgetUpdates(service.appContext);
    }

} // end of ClockRedrawTask class
