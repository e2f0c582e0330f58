// Stands in for the Firebase app instance: the application context, its name, options and components.
package appcore;

import android.app.ActivityThread;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppInstance {
    private static AppInstance defaultInstance;

    /** The application context. */
    public final Context a;
    /** The app's name. */
    public final String b = "[DEFAULT]";
    /** The app's options. */
    public final Options c_3;
    /** The app's components. */
    public final Components d = new Components();

    private AppInstance(Context context) {
        a = context;
        c_3 = new Options(context.getPackageName());
    }

    public static synchronized AppInstance getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new AppInstance(ActivityThread.currentApplication());
        }
        return defaultInstance;
    }

    /** Checks that the app is still usable; this one is never deleted. */
    public void a() {
    }

    public static class Options {
        /** The project id. */
        public final String g;

        Options(String projectId) {
            g = projectId;
        }
    }

    /** One instance per component class, made with its (AppInstance) constructor. */
    public class Components {
        private final Map<Class<?>, Object> instances = new HashMap<>();

        public synchronized <T> T e(Class<T> type) {
            Object instance = instances.get(type);
            if (instance == null) {
                try {
                    instance = type.getConstructor(AppInstance.class).newInstance(AppInstance.this);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                instances.put(type, instance);
            }
            return type.cast(instance);
        }
    }
}
