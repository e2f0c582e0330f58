// Stands in for the Crashlytics client's record of a caught exception: recording it adds it to its controller's list.
package com.google.firebase.crashlytics.internal.common;

public class ExceptionEvent implements Runnable {
    private final CrashlyticsController controller;
    private final Throwable throwable;

    public ExceptionEvent(CrashlyticsController controller, long timestamp, Throwable throwable, Thread thread) {
        this.controller = controller;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        controller.recorded.add(throwable);
    }
}
