// Stands in for Cloud Functions: keeps each call (name, data) in calls and answers a status string.
package w6;

import android.content.Context;

import appcore.AppInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tasks.Task;
import tasks.Tasks;

public class f_2 {
    /** The provider installation that every call waits on; here it is already done. */
    public static final Installation h = new Installation();
    /** Every call made, as {name, data}. */
    public static final List<Object[]> calls = new ArrayList<>();
    /** While true the functions cannot be reached and every call fails. */
    public static volatile boolean unreachable;


    public f_2(AppInstance app, Context context, String projectId, String region, Object contextProvider) {

    }

    public Task<l_2> call(String name, Map<String, Object> data) {
        Task<l_2> task = new Task<>();
        if (unreachable) {
            task.complete(null, new java.io.IOException("Cloud Functions unreachable"));
        } else {
            calls.add(new Object[]{name, data});
            task.complete(new l_2(name + " accepted: " + data.get("subject")), null);
        }
        return task;
    }

    public static final class Installation {
        public final Task<Void> a = Tasks.forResult(null);
    }
}
