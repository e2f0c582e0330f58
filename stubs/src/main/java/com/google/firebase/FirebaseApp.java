// Stands in for the Firebase app instance: the application context, its name, options and components.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static FirebaseApp defaultInstance;

    private final Context applicationContext;
    private final String name = "[DEFAULT]";
    private final FirebaseOptions options;
    /** One instance per component class, made with its (FirebaseApp) constructor. */
    private final Map<Class<?>, Object> components = new HashMap<>();

    private FirebaseApp(Context context) {
        applicationContext = context;
        options = new FirebaseOptions(context.getPackageName());
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultInstance == null) {
            defaultInstance = new FirebaseApp(ActivityThread.currentApplication());
        }
        return defaultInstance;
    }

    /** Checks that the app is still usable; this one is never deleted. */
    public void checkNotDeleted() {
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getName() {
        return name;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /** The app's component of this class. */
    public synchronized <T> T get(Class<T> type) {
        Object instance = components.get(type);
        if (instance == null) {
            try {
                instance = type.getConstructor(FirebaseApp.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            components.put(type, instance);
        }
        return type.cast(instance);
    }
}
