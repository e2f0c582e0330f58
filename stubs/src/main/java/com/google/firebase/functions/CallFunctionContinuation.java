// Stands in for the Cloud Functions step that calls a named function with its data.
package com.google.firebase.functions;

import java.util.Map;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class CallFunctionContinuation implements Continuation<Object, Task<HttpsCallableResult>> {
    private final FirebaseFunctions functions;
    private final String name;
    private final Map<String, Object> data;

    public CallFunctionContinuation(FirebaseFunctions functions, String name, Map<String, Object> data, HttpsCallOptions options) {
        this.functions = functions;
        this.name = name;
        this.data = data;
    }

    @Override
    public Task<HttpsCallableResult> then(Task<Object> task) {
        return functions.call(name, data);
    }
}
