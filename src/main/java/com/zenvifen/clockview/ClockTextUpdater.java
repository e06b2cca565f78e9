package com.zenvifen.clockview;

/**
 * This class is runnable object for running job of clock faceplate text update.<br>
 * <br>
 * 이 클래스는 시계 페이스 플레이트 텍스트 갱신 작업을 담당하는 런어블 개체이다.<br>
 * <br>
 */

class ClockTextUpdater implements Runnable {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Create a new instance with reference to the main service
    // 시계 서비스의 참조로 이벤트 리스너 인스턴스 생성
    ClockTextUpdater(ClockService srv) { service = srv; }

    /**
     * This updates a TextView, so it has to be posted to the thread that owns clockText. It passes
     * true, while the tick receiver passes false.
     */
    @Override
    public void run() {
        // Update the clock face
        // 시계 화면을 갱신한다.
        service.clockText.setText(service.getTimeText(true));
    }

} // end of ClockTextUpdater class
