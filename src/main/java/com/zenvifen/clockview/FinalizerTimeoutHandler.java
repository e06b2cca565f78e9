package com.zenvifen.clockview;

import java.util.concurrent.TimeoutException;

/**
 * This class is to keep the finalizer watchdog timeout
 * from being passed on to the default handler.
 * 이 클래스는 파이널라이저 워치독 타임아웃 예외를 기본 핸들러에
 * 넘기지 않게 하기 위해 사용한다.
 * <br>
 */

class FinalizerTimeoutHandler implements Thread.UncaughtExceptionHandler {
    // A reference to the main service
    // 바깥 서비스에 대한 참조
    final ClockService service;
    /**
     * The handler that receives every exception not dropped here.
     */
    private final Thread.UncaughtExceptionHandler delegate;

    FinalizerTimeoutHandler(ClockService srv, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        service = srv;
        delegate = uncaughtExceptionHandler;
    }

    @Override
    public void uncaughtException (Thread t, Throwable e) {
        // Only a TimeoutException on the FinalizerWatchdogDaemon thread is dropped. Everything
        // else goes on to delegate.
        if (!t.getName().equals("FinalizerWatchdogDaemon") ||
            !(e instanceof TimeoutException)) {
            delegate.uncaughtException(t, e);
        }
    }

} // end of FinalizerTimeoutHandler class
