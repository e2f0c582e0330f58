// Stands in for the Crashlytics client's background worker: runs each task it is given at once.
package com.google.firebase.crashlytics.internal.common;

public class CrashlyticsBackgroundWorker {
    public void submit(Runnable task) {
        task.run();
    }
}
