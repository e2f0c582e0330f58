// Stands in for the Cloud Functions step that calls a named function with its data.
package h2;

import java.util.Map;

import tasks.Continuation;
import tasks.Task;

public class q_2 implements Continuation<Object, Task<w6.l_2>> {
    private final w6.f_2 functions;
    private final String name;
    private final Map<String, Object> data;

    public q_2(w6.f_2 functions, String name, Map<String, Object> data, w6.j_2 options) {
        this.functions = functions;
        this.name = name;
        this.data = data;
    }

    @Override
    public Task<w6.l_2> then(Task<Object> task) {
        return functions.call(name, data);
    }
}
