package com.zenvifen.clockview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;

/**
 * This class is listener for the touch events in the clock service.<br>
 * 이 클래스는 시계 서비스 내부의 터치 이벤트 청취를 위한 클래스이다.<br>
 * <br>
 */

class ClockTouchListener implements View.OnTouchListener {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    // Create a new instance with reference to the main service
    // 시계 서비스의 참조로 이벤트 리스너 인스턴스 생성
    ClockTouchListener(ClockService srv) { service = srv; }

    /**
     * Override this method: do like moving the view on the current screen<br>
     * if the user tried to move the view. But the view can be moved only if it's on<br>
     * the floating mode. If it's in the non-floating mode, do nothing on the event.<br>
     * <br>
     * 이 메소드를 오버라이드한다: 사용자가 뷰를 이동시키려 할 때 현재 화면의 뷰 이동.
     * 단 이 기능은 플로팅 모드일 때만 이동 가능하다. 비 플로팅 모드면 아무 것도 하지 않는다.<br>
     * <br>
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int deltaX;
        int deltaY;

        // When the clock is not floating, touches still return true, so they are consumed without
        // moving anything.
        if (service.floatingClock) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // maxWindowX equal to -1 means the screen bounds have not been computed yet,
                    // so they are computed on the first touch.
                    if (service.maxWindowX == -1)
                        service.computeScreenBounds();

                    // Raw coordinates are relative to the screen, so moving the window does not
                    // shift the finger deltas.
                    service.touchStartX = event.getRawX();
                    service.touchStartY = event.getRawY();
                    service.windowStartX = service.params.x;
                    service.windowStartY = service.params.y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The new position is the window's start position plus the finger's movement.
                    // A window at x 100 dragged from 300 to 340 moves to x 140.
                    deltaX = (int)(event.getRawX() - service.touchStartX);
                    deltaY = (int)(event.getRawY() - service.touchStartY);
                    service.params.x = deltaX + service.windowStartX;
                    service.params.y = deltaY + service.windowStartY;
                    // The position is clamped before updateViewLayout, which keeps the window
                    // inside the computed bounds.
                    service.clampWindowPosition();

                    // Types 0 and 1 move the analog view. Other types move the text clock.
                    if (service.floatingClockType < 2)
                        service.windowManager.updateViewLayout(
                                service.analog, service.params);
                    else
                        service.windowManager.updateViewLayout(
                                service.clockText, service.params);
                    break;
            }
            // The position is saved on every touch event, including down, not only when the finger
            // lifts.
            Context sysContext = service.getApplicationContext();
            SharedPreferences userPref = sysContext.getSharedPreferences(
                    "USER_OPTION", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userPref.edit();
            editor.putInt("<TCPARAX>", service.params.x);
            editor.putInt("<TCPARAY>", service.params.y);
            editor.commit();
        }
        // Returning true keeps the move events coming after ACTION_DOWN.
        return true;
    }

} // end of ClockTouchListener class
