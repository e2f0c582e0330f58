// Stands in for Cloud Functions: keeps each call (name, data) in calls and answers a status string.
package com.google.firebase.functions;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseFunctions {
    /** The provider installation that every call waits on; here it is already done. */
    public static final TaskCompletionSource<Void> providerInstalled = new TaskCompletionSource<>();
    /** Every call made, as {name, data}. */
    public static final List<Object[]> calls = new ArrayList<>();
    /** While true the functions cannot be reached and every call fails. */
    public static volatile boolean unreachable;

    static {
        providerInstalled.setResult(null);
    }

    public FirebaseFunctions(FirebaseApp app, Context context, String projectId, String region, Object contextProvider) {

    }

    public Task<HttpsCallableResult> call(String name, Map<String, Object> data) {
        Task<HttpsCallableResult> task = new Task<>();
        if (unreachable) {
            task.complete(null, new java.io.IOException("Cloud Functions unreachable"));
        } else {
            calls.add(new Object[]{name, data});
            task.complete(new HttpsCallableResult(name + " accepted: " + data.get("subject")), null);
        }
        return task;
    }
}
