// Stands in for the Crashlytics client's task wrapper on its background worker.
package controller;

public class ExecuteTask implements Runnable {
    private final Runnable task;

    public ExecuteTask(BackgroundExecutor worker, Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
