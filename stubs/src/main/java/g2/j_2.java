// Stands in for the Cloud Functions step that fetches the caller's context before a call; the stand-in needs none.
package g2;

import tasks.Continuation;
import tasks.Task;
import tasks.Tasks;

public class j_2 implements Continuation<Void, Task<Object>> {
    public j_2(w6.f_2 functions, int step) {
    }

    @Override
    public Task<Object> then(Task<Void> task) {
        return Tasks.forResult(null);
    }
}
