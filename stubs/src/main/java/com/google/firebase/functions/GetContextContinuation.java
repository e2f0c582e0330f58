// Stands in for the Cloud Functions step that fetches the caller's context before a call; the stand-in needs none.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GetContextContinuation implements Continuation<Void, Task<Object>> {
    public GetContextContinuation(FirebaseFunctions functions, int step) {
    }

    @Override
    public Task<Object> then(Task<Void> task) {
        return Tasks.forResult(null);
    }
}
