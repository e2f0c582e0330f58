/*
 * Reports crashes and custom keys to the shared FirebaseCrashlytics instance. The static key
 * setters accept only the key constants declared here and throw IllegalStateException for anything
 * else. logException builds an ExceptionEvent itself and queues it on the Crashlytics background
 * worker. setUserIdentifier changes the stored user id only when the sanitized value differs from
 * the current one, and only then queues a task to persist it.
 */
package com.fenvevo.base.analytics.reporting;

import strings.StringHelpers;

import android.util.Log;

import javax.inject.Inject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsBackgroundWorker;
import com.google.firebase.crashlytics.internal.common.CrashlyticsController;
import com.google.firebase.crashlytics.internal.common.ExceptionEvent;
import com.google.firebase.crashlytics.internal.common.ExecuteTask;
import com.google.firebase.crashlytics.internal.metadata.KeysMap;
import com.google.firebase.crashlytics.internal.metadata.UserIdPersistTask;
import com.google.firebase.crashlytics.internal.metadata.UserMetadata;

import logging.SdkLog;

/**
 * CrashTracker backed by the shared FirebaseCrashlytics. Custom keys are restricted to the
 * constants declared here.
 */
public class CrashlyticsHelper implements CrashTracker {

    /**
     * Int-valued key, accepted only by setCustomKeyIntValue.
     */
    public static final String CUSTOM_KEY_COUNT = "count";

    public static final String CUSTOM_KEY_RESULT_COUNT = "result_count";

    /**
     * The only key that setCustomKeyBooleanValue accepts.
     */
    public static final String CUSTOM_KEY_IS_CANCELLED = "is_cancelled";

    @Inject
    public CrashlyticsHelper() {
        // EMPTY
    }

    /**
     * The value is sent as its string form, so true is stored as "true". Switching on a null key
     * throws NullPointerException before any case is tried.
     */
    public static void setCustomKeyBooleanValue(String key, boolean value) {
        String sanitizedKey = key;
        switch (sanitizedKey) {
            case CUSTOM_KEY_IS_CANCELLED: {
                SdkLog.debug(
                        "Sending Crashlytics custom key: " + key + " with value: " + value);
                FirebaseCrashlytics.getInstance().core.setCustomKey(key, Boolean.toString(value));
                break;
            }

            // Any other key throws here, including the int keys count and result_count.
            default: {
                throw new IllegalStateException(StringHelpers.concat(
                        "Invalid Crashlytics custom key with boolean value: ", key,
                        ". Do NOT add another key without public discussion, there is a limit of 64 keys and they cannot be deleted").toString());
            }
        }
    }

    /**
     * For example, ("result_count", 5) stores "5", while ("is_cancelled", 1) falls to the default
     * case and throws.
     */
    public static void setCustomKeyIntValue(String key, int value) {
        String sanitizedKey = key;
        switch (sanitizedKey) {
            case CUSTOM_KEY_COUNT:
            case CUSTOM_KEY_RESULT_COUNT: {
                SdkLog.debug(
                        "Sending Crashlytics custom key: " + key + " with value: " + value);
                FirebaseCrashlytics.getInstance().core.setCustomKey(key, Integer.toString(value));
                break;
            }

            default: {
                throw new IllegalStateException(StringHelpers.concat(
                        "Invalid Crashlytics custom key with int value: ", key,
                        ". Do NOT add another key without public discussion, there is a limit of 64 keys and they cannot be deleted").toString());
            }
        }
    }

    @Override
    public void logException(Throwable t) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // A null throwable is only logged as a warning, and nothing is sent to Crashlytics.
        if (t == null) {
            Log.w("FirebaseCrashlytics", "A null value was passed to recordException. Ignoring.", null);
        } else {
            CrashlyticsController controller = crashlytics.core.controller;
            // The thread and time are taken now, on the caller's side, so the event names the
            // thread that reported it rather than the worker thread.
            Thread thread = Thread.currentThread();
            long currentTimeMillis = System.currentTimeMillis();
            CrashlyticsBackgroundWorker worker = controller.backgroundWorker;
            ExceptionEvent event = new ExceptionEvent(controller, currentTimeMillis, t, thread);
            // Submission is asynchronous: the method returns before the event is processed.
            worker.submit(new ExecuteTask(worker, event));
        }
    }

    @Override
    public void setUserIdentifier(String identifier) {
        UserMetadata metadata = FirebaseCrashlytics.getInstance().core.controller.userMetadata;
        // The comparison below uses this sanitized form, so two raw ids that sanitize to the same
        // string count as unchanged.
        String sanitizedId = KeysMap.sanitizeString(identifier, UserMetadata.MAX_ATTRIBUTE_SIZE);
        // Locking on userId makes the read-compare-set one step for other code that locks the same
        // object.
        synchronized (metadata.userId) {
            // only persist when the identifier actually changed
            String reference = metadata.userId.getReference();
            // Equality here is null-safe: a null id against a null reference counts as unchanged,
            // and the method returns without queuing a persist task.
            if (sanitizedId == null ? reference == null : sanitizedId.equals(reference)) {
                return;
            }
            metadata.userId.set(sanitizedId, true);
        }
        // This is queued outside the lock and runs on the metadata's background worker.
        metadata.backgroundWorker.submit(new UserIdPersistTask(metadata, 0));
    }
}
