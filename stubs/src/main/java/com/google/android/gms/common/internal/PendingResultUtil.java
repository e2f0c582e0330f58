// Stands in for Google Play services' PendingResultUtil: a call already run becomes a completed task.
package com.google.android.gms.common.internal;

import tasks.Task;
import tasks.Tasks;

public final class PendingResultUtil {
    private PendingResultUtil() {
    }

    public static Task<Void> toVoidTask(Runnable pendingResult) {
        return Tasks.forResult(null);
    }
}
