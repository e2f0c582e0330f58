// Stands in for Google Play services' PendingResults: a call already run becomes a completed task.
package common;

import tasks.Task;
import tasks.Tasks;

public final class PendingResults {
    private PendingResults() {
    }

    public static Task<Void> toTask(Runnable doneCall) {
        return Tasks.forResult(null);
    }
}
