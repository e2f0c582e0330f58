// Stands in for Google Play services' PendingResultUtil: a call already run becomes a completed task.
package com.google.android.gms.common.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PendingResultUtil {
    private PendingResultUtil() {
    }

    public static Task<Void> toVoidTask(Runnable pendingResult) {
        return Tasks.forResult(null);
    }
}
