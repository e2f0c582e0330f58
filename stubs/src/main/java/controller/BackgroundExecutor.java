// Stands in for the Crashlytics client's background worker: runs each task it is given at once.
package controller;

public class BackgroundExecutor {
    public void submit(Runnable task) {
        task.run();
    }
}
