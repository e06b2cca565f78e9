/*
 * Wraps the uncaught-exception handler passed in and drops only a TimeoutException raised on the
 * thread named "FinalizerWatchdogDaemon". Every other crash is forwarded unchanged. A null
 * defaultHandler makes forwarding throw NullPointerException.
 */
package com.zenvifen.clockview;

import java.util.concurrent.TimeoutException;

class TimeoutIgnoringExceptionHandler implements Thread.UncaughtExceptionHandler {
    final ClockView clockView;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    TimeoutIgnoringExceptionHandler(ClockView clockView, Thread.UncaughtExceptionHandler defaultHandler) {
        this.clockView = clockView;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Finalizer watchdog timeouts are swallowed; everything else goes to the previous handler
        if (!thread.getName().equals("FinalizerWatchdogDaemon") || !(ex instanceof TimeoutException)) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }
}
