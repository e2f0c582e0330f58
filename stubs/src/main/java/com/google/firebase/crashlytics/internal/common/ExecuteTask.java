// Stands in for the Crashlytics client's task wrapper on its background worker.
package com.google.firebase.crashlytics.internal.common;

public class ExecuteTask implements Runnable {
    private final Runnable task;

    public ExecuteTask(CrashlyticsBackgroundWorker worker, Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
