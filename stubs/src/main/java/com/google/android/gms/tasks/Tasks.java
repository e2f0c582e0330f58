// Stands in for Google Play services' Tasks: forResult and whenAll.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T value) {
        Task<T> task = new Task<>();
        task.complete(value, null);
        return task;
    }

    /** Completes once every task has; fails with the first failure among them. */
    public static Task<Void> whenAll(Task<?>... tasks) {
        Task<Void> all = new Task<>();
        int[] left = {tasks.length};
        if (tasks.length == 0) {
            all.complete(null, null);
        }
        for (Task<?> t : tasks) {
            t.addOnCompleteListener(Runnable::run, done -> {
                synchronized (left) {
                    if (--left[0] > 0) {
                        return;
                    }
                }
                Exception failure = null;
                for (Task<?> each : tasks) {
                    if (failure == null && each.getException() != null) {
                        failure = each.getException();
                    }
                }
                all.complete(null, failure);
            });
        }
        return all;
    }
}
